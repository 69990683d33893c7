/*
 * Tracks the versions of the config db, phone book, roaming db and roaming SDK, plus the last
 * update and last check times, through one lazily created instance. The config db, roaming db and
 * SDK getters prefer a saved value and fall back to a built-in default kept in static fields. The
 * roaming db getter also tries manifest meta-data before that default. The phone book getter reads
 * the phone book database record instead. Setters save a version's string form, which the getters
 * parse back with Version.parseVersion.
 */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPbInfo;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * a class for storing version of modules
 * including:
 * version of phone book
 * version of roaming config db
 * version of roaming db
 * version of roaming sdk
 */
public class ACNModules extends ACNConfigFile {
    private static final String TAG = ACNModules.class.getSimpleName();
    
    /**
     * Keys for saved values. The four version keys also name the modules in the XML that
     * loadModuleVersions reads, and the roaming db key doubles as the manifest meta-data name.
     */
    static final private String KEY_CONFIG_DB_VERSION = "ConfigDbVersion";
    static final private String KEY_PHONEBOOK_VERSION = "PhoneBookVersion";
    static final private String KEY_ROAMING_DB_VERSION = "RoamingDbVersion";
    static final private String KEY_ROAMING_SDK_VERSION = "RoamingSdkVersion";
    static final private String KEY_LAST_UPDATE_TIME = "LastUpdateTime";
    static final private String KEY_LAST_CHECK_UPDATE_TIME = "LastCheckUpdateTime";


	/**
	 * These defaults are static and not final, so loadModuleVersions can replace them for every
	 * caller; getters return them when nothing is saved.
	 */
	private static        Version BUILTIN_CONFIG_DB_VERSION = new Version(1, 0);
	private static        Version BUILTIN_PHONEBOOK_VERSION = new Version(1, 5, 0);
	private static        Version BUILTIN_ROAMING_DB_VERSION = new Version(1, 0, 3);
	private static        Version BUILTIN_ROAMING_SDK_VERSION = new Version(2, 4, 4);
	
    private static ACNModules instance;

	/**
	 * Private so that the only instance comes from getInstance; the name "Modules" is handed to
	 * the ACNConfigFile constructor.
	 */
	private ACNModules(Context context) {
		super(context, "Modules");

    }

    /**
     * Builds the instance on first call from the context held by
     * IxtetorWifiRoaming.sharedInstance(). The second null check inside the lock keeps two racing
     * threads from each creating one.
     */
    public static ACNModules getInstance() {
        if (instance == null) {
            synchronized (ACNModules.class) {
                if (instance == null) {
                    instance = new ACNModules(IxtetorWifiRoaming.sharedInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * get meatdata of package application, which tagged by Tag
     *
     * @param Tag
     * @return if failed, the return value is ""
     */
    public String getPackageMetaData(String Tag) {
        String value = "";
        try {
            Context context = IxtetorWifiRoaming.sharedInstance().getContext();
            PackageManager localPackageManager = context.getPackageManager();
            // GET_META_DATA is needed so that metaData is filled from the manifest's meta-data
            // entries.
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and then value stays "".
            Bundle localBundle = localApplicationInfo.metaData;
            if (localBundle != null) {
                // Bundle.getString gives null for an absent key, so the caller tests the result
                // with TextUtils.isEmpty, which treats null and "" alike.
                value = localBundle.getString(Tag);
            }

        } catch (PackageManager.NameNotFoundException e) {
            ACNLog.e(TAG, "getPackageMetaData" + e);
            return value;
        }
        return value;
    }



    /**
     * parse module versions from xml
     *
     * @param xmlParser
     */
    private void loadModuleVersions(XmlPullParser xmlParser) {
        if (xmlParser == null) {
            ACNLog.e(TAG, "null xmlParser");
            return;
        }
        
        try {
            int parserEvent = xmlParser.getEventType();
            // Walks every parser event up to END_DOCUMENT but acts only on start tags named
            // "string". Example: a string element whose first attribute is RoamingDbVersion and
            // whose text is 1.0.4 sets BUILTIN_ROAMING_DB_VERSION to 1.0.4.
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = xmlParser.getName();
                    if ("string".equals(tag)) {
                        // The module is taken from the first attribute by position, whatever that
                        // attribute is called.
                        String module = xmlParser.getAttributeValue(0);
                        // nextText leaves the parser on the matching end tag, so the next() below
                        // moves on past this element.
                        String versionStr = xmlParser.nextText();
                        Version version = Version.parseVersion(versionStr);
                        // Module names that match none of the four keys are skipped.
                        if (KEY_CONFIG_DB_VERSION.equals(module)) {
                            BUILTIN_CONFIG_DB_VERSION = version;
                        } else if (KEY_PHONEBOOK_VERSION.equals(module)) {
                        	BUILTIN_PHONEBOOK_VERSION = version;
                        } else if (KEY_ROAMING_DB_VERSION.equals(module)) {
                        	BUILTIN_ROAMING_DB_VERSION = version;
                        } else if (KEY_ROAMING_SDK_VERSION.equals(module)) {
                        	BUILTIN_ROAMING_SDK_VERSION = version;
                        }
                    }
                }
                parserEvent = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            ACNLog.e(TAG, "module version PullParser"+ e);
        } catch (IOException e) {
            ACNLog.e(TAG, "read module version:" + e);
        }

        return;
    }

    
    public Version getConfigDbVersion() {
        // A value saved by setConfigDbVersion overrides the built-in one from then on.
        String str = super.getValue(KEY_CONFIG_DB_VERSION);
    	if (TextUtils.isEmpty(str)) {
    	    //not saved yet, use the built-in value
    	    return BUILTIN_CONFIG_DB_VERSION;
    	} else {
    		return Version.parseVersion(str);
    	}
    		
    }
    
    public Version getPhoneBookVersion() {
    	// When a phone book record exists, its version wins even over a value saved with
    	// setPhoneBookVersion.
    	ACNPbInfo pbInfo = ACNPhoneBookDb.getInstance().getPhoneBookInfo();
    	if (pbInfo != null) {
    		return Version.parseVersion(pbInfo.getPbVersion());
    	} else {
		    return BUILTIN_PHONEBOOK_VERSION;
    	}
    }

    /**
     * get version of roaming db, including built in and meta data
     * 
     * @return RoamingDbVersion
     */
    public Version getRoamingDbVersion() {
        // Lookup order is saved value, then manifest meta-data, then the built-in default, so a
        // saved value overrides the manifest.
        String str = super.getValue(KEY_ROAMING_DB_VERSION);
        if (TextUtils.isEmpty(str)) {
            str = getPackageMetaData(KEY_ROAMING_DB_VERSION);
            if (TextUtils.isEmpty(str)) {
                // not saved yet, use the built-in value
                return BUILTIN_ROAMING_DB_VERSION;
            }
        }

        // A malformed string, for example "7" with only one field, makes parseVersion throw
        // VersionFormatException.
        return Version.parseVersion(str);
    }
    
    public Version getRoamingSdkVersion() {
    	String str = super.getValue(KEY_ROAMING_SDK_VERSION);
    	if (TextUtils.isEmpty(str)) {
    	    //not saved yet, use the built-in value
    	    return BUILTIN_ROAMING_SDK_VERSION;
    	} else {
    	    return Version.parseVersion(str);
    	}
    }
    
    public void setConfigDbVersion(Version version) {
        // toString keeps the field count, so Version(1, 0, 3) is saved as "1.0.3" and parses back
        // to three fields. The version must not be null.
        super.setValue(KEY_CONFIG_DB_VERSION, version.toString());
    }
    
    public void setPhoneBookVersion(Version version){
        super.setValue(KEY_PHONEBOOK_VERSION, version.toString());
    }

    public void setRoamingDbVersion(Version version){
        super.setValue(KEY_ROAMING_DB_VERSION, version.toString());
    }
    public void setRoamingSdkVersion(Version version){
        super.setValue(KEY_ROAMING_SDK_VERSION, version.toString());
    }
    /**
     * Saved as given, with no format check.
     */
    public void setLastUpdateTime(String updateTime) {
		super.setValue(KEY_LAST_UPDATE_TIME, updateTime);
	}
    /**
     * Returns whatever getValue holds, with no default applied.
     */
    public String getLastUpdateTime() {
		return super.getValue(KEY_LAST_UPDATE_TIME);
	}
    
    public void setLastCheckUpdateTime(String updateTime) {
		super.setValue(KEY_LAST_CHECK_UPDATE_TIME, updateTime);
	}
    
    public String getLastCheckUpdateTime() {
		return super.getValue(KEY_LAST_CHECK_UPDATE_TIME);
	}
}
