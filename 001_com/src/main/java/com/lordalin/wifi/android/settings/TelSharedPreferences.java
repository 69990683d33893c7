/*
 * Preferences that add a "started from settings" flag and override the language and locale
 * defaults.
 */
package com.lordalin.wifi.android.settings;

import com.ixtetor.wifi.android.settings.ACNSharedPreferences;

public class TelSharedPreferences extends ACNSharedPreferences{

    public static String KEY_START_FROM_SETTINGS = "start_from_setting";

    public void saveStartFromSettings(boolean isFromSettings){
        // commit() writes synchronously, so the value is on disk when this returns.
        mPreferences.edit().putBoolean(KEY_START_FROM_SETTINGS, isFromSettings).commit();
    }

    public boolean getStartFromSettings(){
        return mPreferences.getBoolean(KEY_START_FROM_SETTINGS, false);
    }

    @Override
    public String getLanguageMode() {
        // With no stored value, the language mode defaults to "es".
        return mPreferences.getString("language_mode", "es");
    }
    @Override
    public String getLocale() {
        // With no stored value, the locale defaults to "0".
        String selectedLocale = mPreferences.getString("locale", "0");
        return selectedLocale;
    }
}
