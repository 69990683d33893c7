/*
 * Turns the stored language value into a Locale in toLocale, which is the single mapping used both
 * when reading the current language and when applying a new one. getLocale reads the preference on
 * every call, so a change takes effect immediately. getLocaleInIxtetorFormat reduces any Locale to
 * one of three codes, and getFileFolderName uses the same code as a folder name.
 */
package com.ixtetor.wifi.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;

import java.util.Locale;

/**
 * The app's language, chosen in the settings and kept in the preferences: "0" follows the system,
 * "3" is simplified Chinese, "4" traditional Chinese, another language code (such as "es") that
 * language, anything else English.
 */
public class LocaleUtils {

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH_HANS = "zh-Hans";
    public static final String LANGUAGE_ZH_HANT = "zh-Hant";

    /**
     * The flavour's preferences, so its defaults apply.
     */
    public static ACNSharedPreferences mSharedPreference = IxtetorWifiApplication.getRawApplication()
            .getSharedPreferencesClass();

    private static Locale toLocale(String value) {
        // An empty or null value also follows the system language.
        if (TextUtils.isEmpty(value) || "0".equals(value)) {
            return Resources.getSystem().getConfiguration().locale;
        } else if ("3".equals(value)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("4".equals(value)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (value.matches("[a-zA-Z]{2,3}")) {
            return new Locale(value);
        }
        return Locale.ENGLISH;
    }

    public static Locale getLocale() {
        return toLocale(mSharedPreference.getLocale());
    }

    /**
     * Applies the chosen language to the resources, and stores it as the language mode, which the
     * phone book lookups read.
     */
    public static void setLocale(Resources resources, String value) {
        // The value is stored before it is applied. The Configuration taken from resources is
        // changed in place and then pushed back with updateConfiguration.
        mSharedPreference.setLanguageMode(value);
        Configuration config = resources.getConfiguration();
        config.locale = toLocale(value);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The language as the servers and downloaded content name it: "zh-Hant" for Chinese in
     * Taiwan, "zh-Hans" for other Chinese, else "en".
     */
    public static String getLocaleInIxtetorFormat() {
        Locale locale = getLocale();
        // Locale.TRADITIONAL_CHINESE is zh_TW and gives "zh-Hant", while Locale.SIMPLIFIED_CHINESE
        // is zh_CN and gives "zh-Hans". A system locale such as zh_HK also gives "zh-Hans", and
        // "es" gives "en".
        if ("zh".equals(locale.getLanguage())) {
            return "TW".equals(locale.getCountry()) ? LANGUAGE_ZH_HANT : LANGUAGE_ZH_HANS;
        }
        return LANGUAGE_EN;
    }

    /**
     * The folder of the downloaded banners and news in the current language.
     */
    public static String getFileFolderName() {
        // Folder names are therefore only "en", "zh-Hans" or "zh-Hant".
        return getLocaleInIxtetorFormat();
    }
}
