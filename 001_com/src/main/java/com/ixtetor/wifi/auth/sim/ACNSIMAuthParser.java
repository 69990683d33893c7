/*
 * Turns auth messages into request bodies and server replies back into messages. encode joins the
 * fields into a URL-encoded form string, encrypts it with Triple DES in CBC mode with PKCS5
 * padding, Base64-encodes the ciphertext and URL-encodes the result. decode reverses the Base64
 * and Triple DES steps and parses the plaintext as XML, and the inner handler turns its elements
 * into message fields. The key and IV strings are fixed at construction and reused for every call.
 * A failure on either path comes back as null.
 */
package com.ixtetor.wifi.auth.sim;

import org.apache.commons.codec.binary.Base64;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ACNSIMAuthParser {
	private final static String TAG = ACNSIMAuthParser.class.getSimpleName();
	/**
	 * Both strings are turned into bytes with the platform default charset on every call. The IV
	 * must come to 8 bytes, the DES block size, or cipher init throws.
	 */
	private String mDesKey;
	private String mDesIv;

	public ACNSIMAuthParser(String desKey, String desIv) {
		mDesKey = desKey;
		mDesIv = desIv;
	}

	/**
	 * Values are URL-encoded but keys are not, e.g. IMSI with value "1 2" becomes "IMSI=1+2"
	 * before encryption.
	 */
	public String encode(ACNSIMAuthMsg msg) {
	    Map<String, String> msgFields = msg.getAllFields();
	    String plainText = "";
	    Iterator it = msgFields.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry pairs = (Map.Entry)it.next();
	    	plainText += pairs.getKey();
	    	plainText += "=";
			try {
				plainText += URLEncoder.encode((String) pairs.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ACNLog.d(TAG, e.toString());
			}
	    	if (it.hasNext()) {
		    plainText += "&";
	    	}
	    }
	    
	    ACNLog.d(TAG, "Plain Text Message length:" + plainText.length());	
    
	    // Returns null when encryption fails, which postMsg turns into -1.
	    return do_encrypt(plainText);
	}

	public String do_encrypt(String plainText) {
		byte[] byteAfter3DES;
		try {
			byteAfter3DES = des3_encrypt(plainText);
		} catch (Exception e) {
			e.printStackTrace();
			ACNLog.d(TAG, "Failed to do 3DES encrypt");
			return null;
		}

		ACNLog.d(TAG, "After 3des encrypt, length = " + byteAfter3DES.length);
		Base64 base64 = new Base64();
		String encodedMsg = base64.encodeToString(byteAfter3DES);
		ACNLog.d(TAG, "Encoded message:" + encodedMsg);

		// This check only logs; the text is passed on either way.
		if (encodedMsg.contains("\n"))
			ACNLog.d(TAG, "Encoded message contains new line");

		ACNLog.d(TAG, "After Base 64 encrypt, length = " + encodedMsg.length());

		try {
			// URL-encoding turns Base64's +, / and = into %2B, %2F and %3D, so the text survives
			// form decoding as the value of q.
			encodedMsg = URLEncoder.encode(encodedMsg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ACNLog.d(TAG, "URL encode error");
			e.printStackTrace();
			encodedMsg = null;
		}

		return encodedMsg;
	}

	/**
	 * Expects plain Base64 with no URL-encoding applied, and returns the decrypted text or null if
	 * decryption throws.
	 */
	public String decode2XML(String encoded) {
		String desDEDDecodedStr;
		byte[] base64DecodedBytes;

		Base64 base64 = new Base64();
		base64DecodedBytes = base64.decode(encoded);
		if (base64DecodedBytes == null) {
			desDEDDecodedStr = null;
		} else {
			try {
				desDEDDecodedStr = des3_decrypt(base64DecodedBytes);
			} catch (Exception e) {
				e.printStackTrace();
				ACNLog.d(TAG, "Failed to do 3DES decrypt");
				desDEDDecodedStr = null;
			}
		}

		return desDEDDecodedStr;
	}

	public ACNSIMAuthMsg decode(String encoded) {
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();

		// If this is null, the StringReader constructor below throws, and the catch returns null
		// for the whole message.
		String desDEDDecodedStr = decode2XML(encoded);
		try {
			/* Transform to msg */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // else SAX may leave localName empty, as the JDK's parser does
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities; parsers lacking these features go on as before */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// The handler writes straight into msg, so a parse error partway through still
			// discards the partly filled message.
			ACNSIMAuthXMLHandler simXMLHandler = new ACNSIMAuthXMLHandler(msg);
			xr.setContentHandler(simXMLHandler);
			xr.parse(new InputSource(new StringReader(desDEDDecodedStr)));
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}

		return msg;
	}

	private byte[] des3_encrypt(String message) throws Exception {
		byte[] codedkey = mDesKey.getBytes();

		SecretKey key = new SecretKeySpec(codedkey, "DESede");

		IvParameterSpec iv = new IvParameterSpec(mDesIv.getBytes());

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		// Encryption uses the platform default charset, and des3_decrypt decodes with the same
		// default.
		byte[] plainTextBytes = message.getBytes();
		byte[] cipherText = cipher.doFinal(plainTextBytes);

		return cipherText;
	}

	private String des3_decrypt(byte[] message) throws Exception {
		byte[] codedkey = mDesKey.getBytes();

		SecretKey key = new SecretKeySpec(codedkey, "DESede");

		IvParameterSpec iv = new IvParameterSpec(mDesIv.getBytes());

		Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		decipher.init(Cipher.DECRYPT_MODE, key, iv);

		byte[] plainText = decipher.doFinal(message);

		return new String(plainText);
	}

	/**
	 * Stores each element's text under its local name and never uses the name checked in
	 * startElement as a key. Nesting is flattened and only leaf text is kept, e.g.
	 * <X><ResponseCode>0</ResponseCode></X> gives ResponseCode=0. Because setValue is write-once,
	 * the first of any repeated element wins.
	 */
	class ACNSIMAuthXMLHandler extends DefaultHandler {

		ACNSIMAuthMsg msg;

		public ACNSIMAuthXMLHandler(ACNSIMAuthMsg msg) {
			this.msg = msg;
		}

		String currentValue = null;

		String currentKey = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// Clearing here drops whitespace seen between tags, so a leaf gets only its own text.
			currentValue = null;
			if (!localName.equals("IxtetorSIMAuthParam")) {
				currentKey = localName;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// currentKey is null after any end tag, so closing a parent after its children stores
			// nothing. An empty leaf stores a null value.
			if (currentKey != null) {
				if (currentKey != null)
					msg.setValue(currentKey, currentValue);
			}
			currentKey = null;
			currentValue = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String chunk = new String(ch, start, length);
			// SAX may split one text node across several calls, so chunks are concatenated until
			// the end tag.
			currentValue = (currentValue == null) ? chunk : currentValue + chunk;
		}

	}
}
