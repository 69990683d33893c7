/*
 * Carries one settings row: an id and three boolean flags, all false until set. It also has shared
 * strings for the item types, the option labels and the tab name.
 */
package com.ixtetor.wifi.android.data;

public class ACNSettingsData {
	
	private int settingId;
	private boolean settingStart,settingShowAP,settingRunBack;
	/**
	 * These strings are public static but not final, so a reassignment anywhere changes them for
	 * all callers.
	 */
	public static String ItemText = "TEXT";
	public static String ItemCheck = "CHECK";
	public static String TextSA = "Start with Android";
	public static String TextSC = "Only show customer's AP";
	public static String TextRB = "Run it back when exit";
	public static String TabName = "Setting";
	
	public int getSettingId() {
		return settingId;
	}

	public void setSettingId(int settingId) {
		this.settingId = settingId;
	}

	public boolean getSettingStart() {
		return settingStart;
	}

	public void setSettingStart(boolean settingStart) {
		this.settingStart = settingStart;
	}
	
	public boolean getSettingShowAP() {
		return settingShowAP;
	}

	public void setSettingShowAP(boolean settingShowAP) {
		this.settingShowAP = settingShowAP;
	}

	public boolean getSettingRunBack() {
		return settingRunBack;
	}

	public void setSettingRunBack(boolean settingRunBack) {
		this.settingRunBack = settingRunBack;
	}
}
