/*
 * Stores one temporary account in private SharedPreferences, its user name and password each
 * DESede-encrypted and Base64-encoded next to a save timestamp, and turns it into WISPr login
 * credentials. Reads go through getTempAccount, which treats a record older than the configured
 * validity hours, or one that cannot be read, as absent. Each credential builder adds a two-digit
 * prefix, six random digits and a realm from ACNConfigDb to the stored user name, and the same
 * digits to the password. saveTempAccount and clearTempAccount return 0 when the preference commit
 * succeeds and -1 otherwise.
 */
package com.ixtetor.wifi.auth.sim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetor.wifi.auth.ACNAccountInfo;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import org.apache.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ACNTempAccountManager 
{
    private static final String SHARED_PREFERENCE_TEMP_ACCOUNT = "shared_preference_temp_account";  
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String SAVE_TIME = "save time";   
    /**
     * Encryption and decryption share this key and the IV below, so changing either makes every
     * stored record fail to decrypt and read back as null.
     */
    private static final String DES_DED_KEY="<DESEDE_KEY_PLACEHOLDER>";
    /**
     * The IV must encode to exactly 8 bytes, the DESede block size, or Cipher.init throws and the
     * field becomes null.
     */
    private static final String DES_DED_IV="AICNET_I";
    private static final String TAG = "ACNTempAccountManager";
    
    /**
     * Overwrites any earlier record and stamps it with the current time, which restarts the
     * validity window checked by isAcctExpired.
     */
    public int saveTempAccount(ACNAccountInfo acct)
    {
        ACNLog.d(TAG,"Enter save temp account");
        SharedPreferences TempAccountPref = IxtetorWifiRoaming.sharedInstance()
                .getContext().getSharedPreferences(SHARED_PREFERENCE_TEMP_ACCOUNT, Context.MODE_PRIVATE);
        
        long saveTime = new Date().getTime();
        ACNLog.d(TAG,"Save:"+acct.getUserName());
        String encryptedName = encryptAccountField(acct.getUserName());
        String encryptedPass = encryptAccountField(acct.getPassword());   
        ACNLog.d(TAG,"After encryption, Username length:"+encryptedName.length()+" Password length:"+encryptedPass.length());
        boolean result = TempAccountPref.edit().putString(USERNAME, encryptedName).putString(PASSWORD, encryptedPass).putLong(SAVE_TIME, saveTime).commit();
        return !result ? -1 : 0;
    }
    
    /**
     * Returns null when the record is expired, when either stored field is empty, or when both
     * fields fail to decrypt; if only one fails, the account is returned with that field null.
     */
    private ACNAccountInfo getTempAccount()
    {
        ACNAccountInfo mAccountData = null;
        ACNLog.d(TAG,"Enter get temp account");
        SharedPreferences TempAccountPref = IxtetorWifiRoaming.sharedInstance()
                .getContext().getSharedPreferences(SHARED_PREFERENCE_TEMP_ACCOUNT, Context.MODE_PRIVATE);
        
        if (isAcctExpired(TempAccountPref))
        {
        	return null;
        }

        String encryptedName = TempAccountPref.getString(USERNAME, "");
        String encryptedPassword = TempAccountPref.getString(PASSWORD, "");
        if (ACNUtility.isStringEmptyOrNull(encryptedName))
        {
            ACNLog.d(TAG,"User name from temp account file is null");
        }
        else if (ACNUtility.isStringEmptyOrNull(encryptedPassword))
        {
            ACNLog.d(TAG,"Password from temp account file is null");
        }
        else
        {
            ACNLog.d(TAG,"Before decryption, Username length:"+encryptedName.length()+" Password length:"+encryptedPassword.length());
            String username = decryptAccountField(encryptedName);
            String userpass =decryptAccountField(encryptedPassword);
            if (username == null && userpass == null)
            {
                ACNLog.d(TAG,"After decrypt acct is null"); 
            }
            else
            {
                ACNLog.d(TAG,"After decrypte:"+username); 
                mAccountData = new ACNAccountInfo();
                mAccountData.setUserName(username);
                mAccountData.setPassword(userpass);
            }
        }
        
        return mAccountData;
    }

    public int clearTempAccount()
    {
        SharedPreferences TempAccountPref = IxtetorWifiRoaming.sharedInstance()
                .getContext().getSharedPreferences(SHARED_PREFERENCE_TEMP_ACCOUNT, Context.MODE_PRIVATE);
        
        // Empty fields and a save time of 0 leave a record that getTempAccount reads as expired or
        // empty, so no account is returned.
        boolean result = TempAccountPref.edit().putString(USERNAME, "").putString(PASSWORD, "").putLong(SAVE_TIME, 0).commit();;
        return !result ? -1 : 0;
    }
    
    /**
     * Makes a fresh random user name and password, each a SecureRandom long written in base 36
     * (digits and lowercase letters), without storing them.
     */
    private ACNAccountInfo getFirstInitialWISPrAccount() 
    {
        Random random = new SecureRandom();
        
        String name = Long.toString(Math.abs(random.nextLong()), 36);
        String password = Long.toString(Math.abs(random.nextLong()), 36);
        ACNAccountInfo accountInfo = new ACNAccountInfo();
        accountInfo.setUserName(name);
        accountInfo.setPassword(password);
        return accountInfo;
    }
    
    /**
     * Returns the Base64 text of the CBC ciphertext, or null when the input is null or any cipher
     * step throws; the plaintext uses the platform default charset, matching new String in
     * decryptAccountField.
     */
    private String encryptAccountField(String accountField) 
    {
    	String encoded = null;
    	if (accountField != null)
    	{
	        try
	        {
	        	byte[] key = DES_DED_KEY.getBytes("UTF-8");		
				
				SecretKey deskey = new SecretKeySpec(key, "DESede");
				IvParameterSpec salt = new IvParameterSpec(DES_DED_IV.getBytes());
		
				// Instantiate the cipher
				Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, deskey,salt);
				byte[] plainTextBytes = accountField.getBytes(); 				 		
				byte[] cipherText = cipher.doFinal(plainTextBytes);
				ACNLog.d(TAG,"cipherText length:"+cipherText.length);
				Base64 base64 = new Base64();

				encoded=base64.encodeToString(cipherText);
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        	ACNLog.d(TAG,"Failed to encrypt:"+e.toString());
	        }
    	}
		return encoded;        
    }
    
    private String decryptAccountField(String accountField) 
    {
    	String decrypted = null;
    	if (accountField != null)
    	{
    		try
    		{
				Base64 base64 = new Base64();
				byte [] base64DecodedBytes = base64.decode(accountField);
				byte[] key = DES_DED_KEY.getBytes("UTF-8");
	        
				SecretKey deskey = new SecretKeySpec(key, "DESede");
				IvParameterSpec salt = new IvParameterSpec(DES_DED_IV.getBytes());
				
				// Instantiate the cipher
				Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				decipher.init(Cipher.DECRYPT_MODE, deskey,salt);
	
				// doFinal throws on bad padding, for example when the stored text was not produced
				// with the same key and IV, and the catch turns that into null.
				byte [] plainText = decipher.doFinal(base64DecodedBytes);
				decrypted = new String(plainText);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			ACNLog.d(TAG,"Failed to decrypt:"+e.toString());
    		}
    	}
    	return decrypted;   
    }
    
    private boolean isAcctExpired(SharedPreferences TempAccountPref) 
    {        
        // A missing or cleared save time of 0 makes the elapsed hours count from the epoch, which
        // marks the record expired unless the validity setting is that large.
        long saveTime = TempAccountPref.getLong(SAVE_TIME, 0);
        long currentTime = new Date().getTime();
        boolean expired = false;
        ACNLog.d(TAG,"Temp account save time(millisecond):" + saveTime);
        ACNLog.d(TAG,"Current time(millisecond):" + currentTime);        
        // Elapsed time is truncated to whole hours, so 5,400,000 ms (90 minutes) gives 1, and
        // expiry needs strictly more than the setting: with 24 the account lasts until 25 hours
        // have passed.
        int hour = (int) ((currentTime - saveTime) / 3600 / 1000);
        ACNLog.d(TAG,"Account exist "+ hour +"hours");
        if (hour > ACNAppProfile.getTempAccountValidityHours()) 
        {
            ACNLog.d(TAG,"Temp account expired.");
            expired = true;
        }
        return expired;
    }    
   
    public ACNAccountInfo getNonWhiteListFirstWISPrAccount() 
    {        
        ACNAccountInfo tmpAccount = getTempAccount();
        
        if (tmpAccount == null) 
        {
    
            tmpAccount = getFirstInitialWISPrAccount();
                    
        } 
        String randstr = generateRandString();
        String firstRealm = ACNConfigDb.getInstance().getValueForKey("SIMRealm1");
        String name = "10" + randstr + tmpAccount.getUserName() + firstRealm;
        String password = randstr + tmpAccount.getPassword();
        tmpAccount.setPassword(password);
        tmpAccount.setUserName(name);
        return tmpAccount;
    }
    
    /**
     * Builds six decimal digits one at a time, so leading zeros are kept, for example "048213".
     */
    private String generateRandString()
    {
        Random random = new Random();
        String randstr = "";
        for (int i = 0; i < 6; i++) 
        {
            randstr += random.nextInt(10);
        }
        return randstr;
    }
    
    /**
     * Returns null without a stored account; otherwise works like the first builder with prefix 11
     * and the SIMRealm2 realm.
     */
    public ACNAccountInfo getNonWhiteListSecondWISPrAccount() 
    {
        ACNAccountInfo tmpAccount = getTempAccount();
        
        if (tmpAccount == null) 
        {
             return null;
        } 
        String randstr = generateRandString();
        
        String realm = ACNConfigDb.getInstance().getValueForKey("SIMRealm2");
        String name = "11" + randstr + tmpAccount.getUserName() + realm;
        String password = randstr + tmpAccount.getPassword();
        tmpAccount.setPassword(password);
        tmpAccount.setUserName(name);
        return tmpAccount;

    }
    
    /**
     * Same as the second builder except for the prefix 01; it also uses SIMRealm2.
     */
    public ACNAccountInfo getWhiteListWISPrAccount() 
    {
        ACNAccountInfo tmpAccount = getTempAccount();
        
        if (tmpAccount == null) 
        {
             return null;        
        } 
        String randstr = generateRandString();
        
        String realm = ACNConfigDb.getInstance().getValueForKey("SIMRealm2");
        String name = "01" + randstr + tmpAccount.getUserName() + realm;
        String password = randstr + tmpAccount.getPassword();
        tmpAccount.setPassword(password);
        tmpAccount.setUserName(name);
        return tmpAccount;       
    }
}
