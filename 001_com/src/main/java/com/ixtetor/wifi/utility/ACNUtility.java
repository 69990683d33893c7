/*
 * Static helpers for IPv4 and MAC formatting, Android display and package queries, Wi-Fi signal
 * bucketing, file MD5 hashing, dates written and parsed with one fixed pattern, and 3DES-CBC
 * encryption carried as Base64 text. The pfea pair derives a key and IV from a token in the same
 * way on both sides and hands them to the 3DES methods, so decrypting needs the token used to
 * encrypt. Most failures are logged through ACNLog and reported as null, -1, 0 or an empty string;
 * only isSameDay throws, on null input.
 */
package com.ixtetor.wifi.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ACNUtility {

    private static final String TAG="ACNUtility";

    /**
     * Shared by getCurrentTime, toDateLong, toDate and fromDate, so a string written by one parses
     * in the others; Z writes a numeric offset such as +0800, and milliseconds are not kept.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * Bounds in dBm for calculateSignalLevel: at or below MIN_RSSI is level 0, at or above
     * MAX_RSSI is the top level.
     */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;
	
	public static String intToIp(int i) {

        // The lowest byte becomes the first octet: 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
        // after each shift keeps every octet in 0..255 even when the sign bit is set.
        return new StringBuilder().append( (i & 0xFF) ).append( "." ).append( ((i >> 8) & 0xFF) ).append( "." ).append( ((i >> 16) & 0xFF) ).append( "." ).append( (i >> 24 ) & 0xFF ).toString();
    }

    public static DisplayMetrics getDisplayMetrics(Context context){
    	DisplayMetrics metric = new DisplayMetrics();
    	((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
    	return metric;
    }

    /**
     * Falls back to 0 when the package manager has no entry for this package name.
     */
    public static int getPackageVersionCode(Context context){
    	int versionCode = 0;
    	try{
    		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		if(info != null){
    			ACNLog.i(TAG, "PackageVersionCode:" + info.versionCode);
    			versionCode = info.versionCode;
   			}
    	}catch(PackageManager.NameNotFoundException e){
    		ACNLog.d(TAG, "getPackageVersionCode" + e);
    	}
    	return versionCode;
    }

    public static String getPackageVersionName(Context context){
    	String versionName = "";

    	try{
    		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		if(info != null){
    			versionName = info.versionName;
    		}
    	}catch(PackageManager.NameNotFoundException e){
    		ACNLog.d(TAG, "getPackageVersionName" + e);
    	}
    	return versionName;
    }

    /**
     * Check if a string is null or of zero length.
     * 
     * @param input String to be checked
     * @return true if input.length() == 0 or is null, false otherwise
     */
    public static boolean isStringEmptyOrNull(String input) {
        return (null == input) || (0 == input.length());
	}
	
	/**
	 * A new SimpleDateFormat is built per call, since that class is not thread-safe; the time is
	 * written in the default time zone.
	 */
	public static String getCurrentTime(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns epoch milliseconds, or -1 when the text does not match TIME_FORMAT.
	 */
	public static long toDateLong(String dateString){
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		java.util.Date date;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			ACNLog.e(TAG, "Error date format");
			return -1;
		}
		return date.getTime();
	}
	
	
	/**
	 * Null or empty text or token gives null; otherwise the result is whatever
	 * encryptUse3DESBase64 returns, including null on failure.
	 */
	public static String pfeaEncrypt(String cleanText, String safetoken){
		String cipherInBase64 = null;
		String dumpResult;
		if(TextUtils.isEmpty(cleanText) || TextUtils.isEmpty(safetoken))
			return null;
		Base64 base64Encode = new Base64();

		try {
			// The token is Base64-encoded and stripped of line breaks so the key material is plain
			// ASCII.
			dumpResult = base64Encode.encodeToString(safetoken.getBytes("UTF-8"));
			dumpResult = dumpResult.replace("\n", "");
			dumpResult = dumpResult.replace("\r", "");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset; pfeaDecrypt uses the same fallback,
			// which keeps both sides deriving the same key.
			ACNLog.w(TAG, "Get bytes cannot recognize UTF-8");
			dumpResult = base64Encode.encodeToString(safetoken.getBytes());
			dumpResult = dumpResult.replace("\n", "");
			dumpResult = dumpResult.replace("\r", "");
		}	
		String filler = "0123456789ABCDEF12345678";		
		// The filler guarantees at least 24 characters even for a one-character token. Example:
		// token "abc" encodes to "YWJj", giving key "YWJj0123456789ABCDEF1234" and IV "YWJj0123".
		dumpResult = new StringBuilder().append(dumpResult).append(filler).toString();			
		String des3_key = dumpResult;			
		// 24 ASCII characters give a 24-byte 3DES key; the 8-character IV matches the DES block
		// size and equals the key's first 8 characters.
		des3_key = des3_key.substring(0, 24);			
		String des3_iv = dumpResult;			
		des3_iv = des3_iv.substring(0, 8);
		cipherInBase64 = encryptUse3DESBase64(cleanText, des3_key, des3_iv);

		return cipherInBase64;
	}

	/**
	 * Derives key and IV exactly as pfeaEncrypt does, then decrypts; returns null for empty input
	 * or when decryption fails.
	 */
	public static String pfeaDecrypt(String cipherInBase64, String safetoken){
		String dumpResult;
		if(TextUtils.isEmpty(cipherInBase64) || TextUtils.isEmpty(safetoken))
			return null;
		Base64 base64Encode = new Base64();
		try {
			dumpResult = base64Encode.encodeToString(safetoken.getBytes("UTF-8"));
			dumpResult = dumpResult.replace("\n", "");
			dumpResult = dumpResult.replace("\r", "");
		} catch (UnsupportedEncodingException e) {
			dumpResult = base64Encode.encodeToString(safetoken.getBytes());
			dumpResult = dumpResult.replace("\n", "");
			dumpResult = dumpResult.replace("\r", "");			
		}
		String filler = "0123456789ABCDEF12345678";		
		dumpResult = new StringBuilder().append(dumpResult).append(filler).toString();
		String des3_key = dumpResult;
		des3_key = des3_key.substring(0, 24);
		String des3_iv = dumpResult;
		des3_iv = des3_iv.substring(0, 8);
		cipherInBase64 = decrypteUseBase643DES(cipherInBase64, des3_key, des3_iv);
		
		return cipherInBase64;	
	}


	/**
	*  Encrypts the text with 3DES (CBC, PKCS5 padding) and encodes the result in Base64.
	*  
	*  @param plainText             text to encrypt
	*  @param keyStr                3DES key
	*  @param ivStr                 initialization vector
	*  @return String               string with encode64 encode
	*/
	public static String encryptUse3DESBase64(String plainText,
			String keyStr, String ivStr) {

		// if input is not valid, return is a null string
		String encryptedTextInBase64 = null;
		
		// Any null argument yields null, logged at DEBUG; an empty plainText still encrypts, to
		// one padded block.
		if (null == plainText){
			ACNLog.d(TAG, "plainText is null");
			return encryptedTextInBase64;
			}
		
		if (null == keyStr){
			ACNLog.d(TAG, "keyStr is null");
			return encryptedTextInBase64;
			}
		
		if (null == ivStr){
			ACNLog.d(TAG, "ivStr is null");
			return encryptedTextInBase64;
			}
		
		byte[] encypedBytesIn3DES;
		/* Try to encrypt plainText by 3DES*/
		try {
			/* Encryption intput parameters */
			byte[] keyBytes = keyStr.getBytes();
			// Key and IV bytes come from the platform default charset; init rejects an unsuitable
			// key or an IV that isn't 8 bytes, and that exception is caught below and turned into
			// null.
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());

			/* Initialize cipher */
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			/* encryption */		
			byte[] plainTextBytes = plainText.getBytes();
			// PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 bytes of
			// cipher text, and exactly 8 bytes give 16.
			encypedBytesIn3DES = cipher.doFinal(plainTextBytes);
			
		} catch (Exception e) {
			ACNLog.d(TAG, "Failed to do 3DES encrypt:" + e);
			return encryptedTextInBase64;
		}
		
		Base64 base64 = new Base64();
		// Line breaks are removed so the result is a single line.
		encryptedTextInBase64 = base64.encodeToString(encypedBytesIn3DES);
		encryptedTextInBase64 = encryptedTextInBase64.replace("\n", "");
		encryptedTextInBase64 = encryptedTextInBase64.replace("\r", "");
		

		return encryptedTextInBase64;
		
	}
	
	
	public static String decrypteUseBase643DES(String encodedBase64EncryptedText, 
			String keyStr, String ivStr){
		
		String desDEDDecodedStr = null;
		
		if (null == encodedBase64EncryptedText){
			ACNLog.d(TAG, "secretText is null");
			return desDEDDecodedStr;
			}
		
		if (null == keyStr){
			ACNLog.d(TAG, "keyStr is null");
			return desDEDDecodedStr;
			}
		
		if (null == ivStr){
			ACNLog.d(TAG, "ivStr is null");
			return desDEDDecodedStr;
			}
		
		/* Decode Base64 */
		byte[] base64DecodedBytes = Base64.decodeBase64(encodedBase64EncryptedText.getBytes());
		
		// The input was decoded from its default-charset bytes, and the decoder skips characters
		// outside the Base64 alphabet instead of rejecting them.
		if(base64DecodedBytes == null){
			return desDEDDecodedStr;
		}else{
			try{ 
				
				/* Decryption intput parameters */
				byte[] keyBytes = keyStr.getBytes();
				SecretKey key = new SecretKeySpec(keyBytes, "DESede");
				IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
				/* Initialize cipher */
				Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				// With a key other than the one used to encrypt, doFinal usually fails the padding
				// check, but it can also return garbled text.
				decipher.init(Cipher.DECRYPT_MODE, key, iv);

				/* Decryption */
				byte[] plainBytes = decipher.doFinal(base64DecodedBytes);
				// Decoded with the platform default charset, matching the getBytes() in
				// encryptUse3DESBase64.
				desDEDDecodedStr = new String(plainBytes);
				
			}catch(Exception e){
			
				ACNLog.d(TAG, "Failed to do 3DES decrypt");
				ACNLog.d(TAG, e);	
			}
			
		}

		return desDEDDecodedStr;
		
	}
	
	/**
	 * Returns the MD5 as hex text, or null if the file cannot be opened or read.
	 */
	public static String getMd5HexFromFile(String localFilePath) {

		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(localFilePath));
		} catch (FileNotFoundException e2) {
			ACNLog.e(TAG, e2);
			return null;
		}

		String localFileMD5 = null;
		try {
			localFileMD5 = DigestUtils.md5Hex(fis);
		} catch (IOException e1) {
			ACNLog.e(TAG, e1);
		}

		try {
			// The stream is closed whether or not hashing succeeded; a close failure is ignored
			// because the digest is already computed.
			fis.close();
		} catch (IOException e) {
			// ignored
		}
		
		return localFileMD5;
	}
	
	public static String getFileNameFromPath(String filePath) {
		// Keeps the text after the last forward or back slash: "/sdcard/a/b.apk" gives "b.apk".
		return FilenameUtils.getName(filePath);
	}
	
	public static String trimMAC(String dirtyMAC) {
		
		if(TextUtils.isEmpty(dirtyMAC))
			return null;
		// "aa:bb-cc" gives "AABBCC"; null or empty input gives null.
		return dirtyMAC.replace(":", "")
					   .replace("-", "")
					   .toUpperCase();
	}
	
	
	public static int calculateSignalLevel(int rssi, int numLevels) {
		
		if (rssi <= MIN_RSSI) {
			return 0;
		} else if (rssi >= MAX_RSSI) {
			return numLevels - 1;
		} else {
			// numLevels must be from 2 to 46 so partitionSize is at least 1. With 5 levels,
			// partitionSize is 45 / 4 = 11, and rssi -70 gives (-70 + 100) / 11 = 2.
			int partitionSize = (MAX_RSSI - MIN_RSSI) / (numLevels - 1);
			return (rssi - MIN_RSSI) / partitionSize;
		}
	}
	
	/**
	 * Checks if two dates are on the same day ignoring time.</p>
	 * 28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
	 * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
	 * </p>
	 * 
	 * @param date1 the first date, not altered, not null.
	 * @param date2 the second date, not altered, not null.
	 * @return true if they represent the same day.
	 * @throws IllegalArgumentException if either date is <code>null</code>.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		// Both dates are placed in Calendars of the default time zone, so "same day" is judged by
		// the device's local date.
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * Checks if two calendars represent the same day ignoring time.</p>
	 * 28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
	 * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
	 * </p>
	 * 
	 * @param cal1 the first calendar, not altered, not null.
	 * @param cal2 the second calendar, not altered, not null.
	 * @return true if they represent the same day.
	 * @throws IllegalArgumentException if either calendar is <code>null</code>.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Each calendar is read in its own time zone; the era check keeps BC and AD years apart.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	public static Date toDate(String dateString){
		java.util.Date date;		
		
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		try {
			// Returns null instead of throwing when the text does not match TIME_FORMAT.
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			ACNLog.e(TAG, "Error date format");
			date =null;
		}
		return date;
	}
	
	/**
	 * @param date : date
	 * @return String format date
	 */
	public static String fromDate(Date date){
		// Null gives null; feeding the result to toDate gives back the same instant with
		// milliseconds dropped.
		String timeString;
		if(date == null)
			return null;
		
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		timeString = sdf.format(date); 
		
		return timeString;
	}
}
