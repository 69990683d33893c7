/*
 * Builds the rows of a settings screen in five sections (account, upgrade, notification, other and
 * settings) and adds them to a UITableView. For each section an init method fills a list of
 * integer codes once, mostly from ConfigDb keys whose value must read "false" for the row to show.
 * The matching add...Items method then walks that list and calls one builder per code. Each
 * builder takes its text from resources and its current values from the shared preferences, then
 * adds one BasicItem. Callers run initXList before addXItems for a section, because the add
 * methods only read the list and draw nothing while it is empty.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared helper for the whole process. The code lists are public fields on it, so a section's
 * codes are computed once and reused by every later screen unless a caller clears them.
 */
public class SettingsHelper {
    
    /**
     * Log tag, used only by createAccount.
     */
    private static String TAG = "InitSetting";
    
    /**
     * Store read by every isShow check. Each check goes back to it, so nothing is cached here
     * except the code lists.
     */
    protected ACNConfigDb configDb = ACNConfigDb.getInstance();
    
    /**
     * Both fields are taken from the application when getInstance first builds the helper, so the
     * application must already hold its context and preferences by then.
     */
    public Context mContext = IxtetorWifiApplication.getContext();
    public ACNSharedPreferences mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
    
    /**
     * Codes per section. Each number picks a builder in the matching add...Items switch, and the
     * order of a list is the order its rows are drawn.
     */
    public List<Integer> accountList = new ArrayList<Integer>();
    public List<Integer> upgradeList = new ArrayList<Integer>();
    
    /**
     * Holds codes 7 to 10. createSettings adds code 16 when any of these four checks would show.
     */
    public List<Integer> notificationList = new ArrayList<Integer>();
    public List<Integer> otherList = new ArrayList<Integer>();
    public List<Integer> settingsList = new ArrayList<Integer>();
    
    /**
     * Set once by getInstance and kept in this static field from then on.
     */
    static SettingsHelper instance;
    
    public static SettingsHelper getInstance(){
        
        // Checked first without the lock so later calls skip synchronizing, then checked again
        // inside it so two threads that both pass the first check still build only one helper.
        if(instance == null){
            
            synchronized (SettingsHelper.class) {
                
                if(instance == null){
                    
                    instance = new SettingsHelper();
                }
            }
        }
        
        return instance;
    }
   
    /**
     * Returns the cached list when it has entries, otherwise builds it. An empty result, such as
     * app type 1 with no data plan, is rebuilt on every call, which stays empty and so does no
     * harm.
     */
    public List<Integer> initAccountList(){
        
        if(accountList.size() > 0){
            return accountList;
        }else{
            createAccount();
            
            return accountList;
        }    
        
    }
    
    /**
     * Appends codes directly. Called outside initAccountList on a list that is already filled, it
     * adds duplicates, and each duplicate code draws its row again.
     */
    public void createAccount() {
        
        //sim card don't support user account preference
        if(ACNAppProfile.getAppType() == 1){
            ACNLog.d(TAG, "sim type is no preferences");
        }else{
            accountList.add(0);
        }   
        
        // isShowDataPlan is fixed at false, so code 19 is not added here. addAccountItems has no
        // case for 19 and would pass over it through default.
        if(isShowDataPlan()){
            accountList.add(19);
        }
    }
    
    public void addAccountItems(UITableView tableView){
        
        // Only code 0 draws a row. Any other code in the list falls through to default.
        for(int i = 0; i < accountList.size(); i++){
            int listPosition = accountList.get(i);
            
            switch (listPosition) {
            
            case 0:
                addAccountItem(tableView);
                break;
                
            default:
                break;
            }
        } 
    }

    /**
     * Account row with icon, title and a summary that shows the signed-in name when there is one.
     */
    public void addAccountItem(UITableView tableView) {
        int accountIcon = R.drawable.ic_settings_account;
        String accountTitle = mContext.getString(R.string.settings_account_title);
        String username = mPreferences.getUserName();
        String accountSummary = "";
        // A null or empty user name falls back to the generic account summary. Otherwise the name
        // is read again from preferences rather than reusing the local variable.
        if(TextUtils.isEmpty(username)){
            accountSummary = mContext.getString(R.string.settings_account_summary);
        }else{
            accountSummary = mPreferences.getUserName();
        }
        
        BasicItem accountItem = new BasicItem(accountIcon, accountTitle, accountSummary);
        tableView.addBasicItem(accountItem);
    }
    
    /**
     * Same caching rule as initAccountList: filled once, and rebuilt only while empty.
     */
    public List<Integer> initUpgradeList(){
        
        if(upgradeList.size() > 0){
            
            return upgradeList;
        }else{
            
            createUpgrade();
            
            return upgradeList;
        }
    }
    
    /**
     * Appends codes 1 to 4 in this fixed order, which is the order addUpgradeItems draws them. For
     * example, if only the restore and duration keys read "false", the list is [2, 4].
     */
    public void createUpgrade() {
        
        if(isShowUpdate()){
            upgradeList.add(1);
        }
        
        if(isShowRestore()){
            upgradeList.add(2);
        }
        
        if(isShowQuerySupportNetworks()){
            upgradeList.add(3);
        }
        
        if(isShowUpdateDuration()){
            upgradeList.add(4);
        }
    }
    
    /**
     * Each isShow check is true only when the config value equals "false" ignoring case. "FALSE"
     * therefore shows the row, while "true", any other text or a missing key hides it, because
     * equalsIgnoreCase returns false for null.
     */
    public boolean isShowUpdate(){
        
        String update = configDb.getValueForKey("IsHideUpgrade");
        
        return "false".equalsIgnoreCase(update);
    }
    
    public boolean isShowRestore(){
        
        String restore = configDb.getValueForKey("IsHideUpgradeRestore");
        
        return "false".equalsIgnoreCase(restore);
    }
    
    public boolean isShowQuerySupportNetworks(){
        
        String querySupportNetworks = configDb.getValueForKey("IsHideQuerySupportedNetworks");
        
        return "false".equalsIgnoreCase(querySupportNetworks);
    }
    
    public boolean isShowUpdateDuration(){
        
        String updateDuration = configDb.getValueForKey("IsHideUpgradeDuration");
        
        return "false".equalsIgnoreCase(updateDuration);
    }
    
    /**
     * Constant false with no config key behind it.
     */
    public boolean isShowDataPlan(){
        return false;
    }
    
    /**
     * Maps each stored code back to its builder. Rows follow the list order, not the order of the
     * cases.
     */
    public void addUpgradeItems(UITableView tableView){
        
        for(int i = 0; i < upgradeList.size(); i++){
            
            int listPosition = upgradeList.get(i);
            
            switch (listPosition) {
            
            case 1:
                addUpdateItem(tableView);
                break;
                
            case 2:
                addRestoreItem(tableView);
                break;
            
            case 3:
                addQuerySupportNetworkItem(tableView);
                break;
                
            case 4:
                addUpgradeDurationItem(tableView);
                break;
                
            default:
                break;
            }
        } 
    }
    
    /**
     * Update row whose summary reports when the last update ran.
     */
    public void addUpdateItem(UITableView tableView){
        
        int updateIcon = R.drawable.ic_settings_upgrade_hotspot;
        String updateTitle = mContext.getString(R.string.settings_upgrade_upgrade);
        String updateSummary = "";
        String lastUpdateDateStr = ACNModules.getInstance().getLastUpdateTime();
        
        // A null or empty time gives the no-history text. Otherwise the time string goes into the
        // last-update template as it is, without parsing.
        if(!TextUtils.isEmpty(lastUpdateDateStr)){
            
            String upgradeHotspotDirectoryInfo = mContext.getString(R.string.f_settings_upgrade_last_time, lastUpdateDateStr);
            updateSummary = upgradeHotspotDirectoryInfo;
        }else{
            
            updateSummary = mContext.getString(R.string.settings_upgrade_no_history);
        }        
        
        BasicItem updateItem = new BasicItem(updateIcon, updateTitle, updateSummary);
        tableView.addBasicItem(updateItem);
    }
    
    /**
     * Title-only row, with no icon or summary.
     */
    public void addRestoreItem(UITableView tableView){
        
        String restoreTitle = mContext.getString(R.string.settings_upgrade_restore);
        
        BasicItem restoreItem = new BasicItem(restoreTitle);
        tableView.addBasicItem(restoreItem);
    }
    
    /**
     * Icon and title only. Its text never depends on preferences.
     */
    public void addQuerySupportNetworkItem(UITableView tableView){
        
        int querySupportNetworkIcon = R.drawable.ic_settings_query;
        String querySupportNetworkTitle = mContext.getString(R.string.settings_upgrade_query_hotspot_information);
        
        BasicItem querySupportNetworkItem = new BasicItem(querySupportNetworkIcon, querySupportNetworkTitle);
        tableView.addBasicItem(querySupportNetworkItem);
    }
    
    public void addUpgradeDurationItem(UITableView tableView){
        
        int updateDurationIcon = R.drawable.ic_settings_query;
        String updateDurationTitle = mContext.getString(R.string.settings_upgrade_check_new_version);
        String updateDurationSummary = "";
        // Interval 0 reads as "never check" and 1 as "every day". Any other value, such as 7 or a
        // negative number, is passed to the formatted summary unchanged, so 7 fills the template
        // with 7.
        int updateInterval = mPreferences.getUpdateInterval();
        
        if(updateInterval == 0){
            
            updateDurationSummary = mContext.getString(R.string.settings_upgrade_never_check);
        }else if(1 == updateInterval){
            
            updateDurationSummary = mContext.getString(R.string.settings_upgrade_check_every_day);
        }else{
            
            String checkForUpgradeInfo = mContext.getString(R.string.f_settings_upgrade_check_summary, updateInterval);
            updateDurationSummary = checkForUpgradeInfo;
        }
        
        BasicItem updateDurationItem = new BasicItem(updateDurationIcon, updateDurationTitle, updateDurationSummary);
        tableView.addBasicItem(updateDurationItem);
    }
    
    /**
     * Same caching rule as the other init methods.
     */
    public List<Integer> initNotificationList(){
        
        if(notificationList.size() > 0){
            return notificationList;
        }else{
            
            createNotification();
            
            return notificationList;
        }    
        
    }
    
    /**
     * Appends codes 7 to 10 in fixed order. createSettings runs the same four checks for code 16,
     * so the notification entry appears exactly when this list would be non-empty, as long as the
     * config does not change between the two calls.
     */
    public void createNotification() {
        
        if(isShowOnlineDurationAlert()){
            notificationList.add(7);
        }
        
        if(isShowOnlineDurationAlertProfile()){
            notificationList.add(8);
        }
        
        if(isShowWifiRoaming()){
            notificationList.add(9);
        }
        
        if(isShowMobileNetwork()){
            notificationList.add(10);
        }
    }
    
    /**
     * Codes 7 to 10 each draw one row; any other code is skipped by default.
     */
    public void addNotificationItems(UITableView tableView){
        
        for(int i = 0; i < notificationList.size(); i++){
            int listPosition = notificationList.get(i);
            
            switch (listPosition) {
            
            case 7:
                addOnlineDurationAlertItem(tableView);
                break;
                
            case 8:
                addOnlineDurationAlertProfileItem(tableView);
                break;
            
            case 9:
                addWifiRoamingItem(tableView);
                break;
                
            case 10:
                addMobileNetworkItem(tableView);
                break;
                
            default:
                break;
            }
        } 
    }
    
    /**
     * Alert row whose summary depends on the stored alert setting.
     */
    public void addOnlineDurationAlertItem(UITableView tableView){
        
        int onlineDurationAlertIcon = R.drawable.ic_settings_notice_online_duration;
        String onlineDurationAlertTitle = mContext.getString(R.string.settings_online_duration_alert);
        String onlineDurationAlertSummary = "";
        int alertSetting = mPreferences.getAlertSetting();
        
        //never notify
        if(alertSetting == 0){
            onlineDurationAlertSummary = mContext.getString(R.string.settings_alert_never_alert);
        }else{
            // Any nonzero setting, negatives included, fills the alert template. For example, 30
            // gives the template with 30.
            String summary = mContext.getString(R.string.f_settings_alert_summary, alertSetting);
            onlineDurationAlertSummary = summary;
        }
        
        BasicItem onlineDurationAlertItem = new BasicItem(onlineDurationAlertIcon, onlineDurationAlertTitle, onlineDurationAlertSummary);
        tableView.addBasicItem(onlineDurationAlertItem);
    }
    
    /**
     * Alert profile row; its summary names the stored alert mode.
     */
    public void addOnlineDurationAlertProfileItem(UITableView tableView){
        
        int onlineDurationAlertProfileIcon = R.drawable.ic_settings_notice_online_duration;
        String onlineDurationAlertProfileTitle = mContext.getString(R.string.settings_alert_profile);
        String onlineDurationAlertProfileSummary ="";
        int alertMode = mPreferences.getAlertMode();
        
        // Modes 1 to 4 select vibrate, sound, sound and vibrate, or silent. Any other mode leaves
        // the summary as the empty string set above, and that empty text goes into the item.
        if(1 == alertMode){
            onlineDurationAlertProfileSummary = mContext.getString(R.string.settings_alert_vibrate);
        }else if(2 == alertMode){
            onlineDurationAlertProfileSummary = mContext.getString(R.string.settings_alert_sound);
        }else if(3 == alertMode){
            onlineDurationAlertProfileSummary = mContext.getString(R.string.settings_alert_sond_and_vibrate);
        }else if(4 == alertMode){
            onlineDurationAlertProfileSummary = mContext.getString(R.string.settings_alert_silent);
        }
        
        BasicItem onlineDurationAlertProfileItem = new BasicItem(onlineDurationAlertProfileIcon, onlineDurationAlertProfileTitle, onlineDurationAlertProfileSummary);
        tableView.addBasicItem(onlineDurationAlertProfileItem);
    }
    
    /**
     * Roaming row with a checkbox drawable picked from the stored remember-me flag.
     */
    public void addWifiRoamingItem(UITableView tableView){
        
        int wifiRoamingIcon = R.drawable.ic_settings_notice_wifi_roaming;
        String wifiRoamingTitle = mContext.getString(R.string.settings_remember_wifi);
        String wifiRoamingSummary = mContext.getString(R.string.settings_remember_wifi_summary);
        // Starts at the off drawable and is then replaced in both branches below, so only
        // getRememberMe decides the final value.
        int wifiRoamingCheckboxDrawable = R.drawable.cb_common_off;
        
        if(mPreferences.getRememberMe()){
            
            wifiRoamingCheckboxDrawable = R.drawable.cb_common_off;
        }else{
            
            wifiRoamingCheckboxDrawable = R.drawable.cb_common_on;
        }
        
        BasicItem wifiRoamingItem = new BasicItem(wifiRoamingIcon, wifiRoamingTitle, wifiRoamingSummary, wifiRoamingCheckboxDrawable);
        tableView.addBasicItem(wifiRoamingItem);
    }
    
    /**
     * Mobile-network row with a checkbox drawable taken from the stored 3G flag.
     */
    public void addMobileNetworkItem(UITableView tableView){
        
        int mobileNetworkIcon = R.drawable.ic_settings_notice_mobile_data;
        String mobileNetworkTitle = mContext.getString(R.string.settings_remember_3g);
        String mobileNetworkSummary = mContext.getString(R.string.settings_remember_3g_summary);
        int mobileNetworkCheckboxDrawable = R.drawable.cb_common_off;
        
        boolean rememberMeUse3GFlag = mPreferences.getRememberMeUse3G();
        
        // True gives the on drawable and false the off one, so the initial off value is always
        // overwritten.
        if(rememberMeUse3GFlag ){
            
            mobileNetworkCheckboxDrawable = R.drawable.cb_common_on;
        }else{
            mobileNetworkCheckboxDrawable = R.drawable.cb_common_off;
        }
        
        BasicItem mobileNetworkItem = new BasicItem(mobileNetworkIcon, mobileNetworkTitle, mobileNetworkSummary, mobileNetworkCheckboxDrawable);
        tableView.addBasicItem(mobileNetworkItem);
    }
       
    /**
     * Same caching rule as the other init methods.
     */
    public List<Integer> initOtherList(){
        
        if(otherList.size() > 0){
            return otherList;
        }else{
            
            createOther();
            
            return otherList;
        }    
        
    }
    
    /**
     * Codes are appended out of numeric order: locale (17) first, then log (11), recommend (12),
     * history (15), help (14) and about (13). addOtherItems draws them in list order, so the
     * screen order is set here and not by the numbers.
     */
    public void createOther() {
        
        if(isShowLocaleSetting()){
            
            otherList.add(17);
        }
        
        if(isShowUploadLog()){
            
            otherList.add(11);
        }
        
        if(isShowRecommend()){
            
            otherList.add(12);
        }
        
        if(isShowHistory()){
            
            otherList.add(15);
        }
        
        if(isShowHelp()){
            
            otherList.add(14);
        }
        
        if(isShowAbout()){
            
            otherList.add(13);
        }          
    }
    
    public boolean isShowUploadLog(){
        
        String uploadLog = configDb.getValueForKey("IsHideUploadLog");
        
        return "false".equalsIgnoreCase(uploadLog);
    }
    
    public boolean isShowRecommend(){
        
        String recommond = configDb.getValueForKey("IsHideRecommend");
        
        return "false".equalsIgnoreCase(recommond);
    }
    
    public boolean isShowAbout(){
        
        String about = configDb.getValueForKey("IsHideAbout");
        
        return "false".equalsIgnoreCase(about);
    }
    
    public boolean isShowLocaleSetting(){
        
        String locale = configDb.getValueForKey("IsHideLocale");
        
        return "false".equalsIgnoreCase(locale);
    }
    
    public boolean isShowHelp(){
        
        String isShowHelp = configDb.getValueForKey("IsHideHelp");
        
        return "false".equalsIgnoreCase(isShowHelp);
    }
    
    public boolean isShowHistory(){
        
         String isShowHistory = configDb.getValueForKey("IsHideHistory");
         
         return "false".equalsIgnoreCase(isShowHistory);
    }
    
    /**
     * Only codes 11 to 15 and 17 draw rows here. Any other code, such as 16, falls through to
     * default.
     */
    public void addOtherItems(UITableView tableView){
        
        for(int i = 0; i < otherList.size(); i++){
            int listPosition = otherList.get(i);
            
            switch (listPosition) {
            
            case 11:
                addUpdateLogItem(tableView);
                break;
                
            case 12:
                addRecommandItem(tableView);
                break;
            
            case 13:
                addAboutItem(tableView);
                break;
                
            case 14:
                addHelpItem(tableView);
                break;
                
            case 15:
                addHistoryItem(tableView);
                break;
               
            case 17:
                addLocaleSettingItem(tableView);
                break;
                
            default:
                break;
            }
        } 
    }
    
    /**
     * Locale row; its summary comes from getLocalSummary.
     */
    public void addLocaleSettingItem(UITableView tableView){
        
        int localeSettingIcon = R.drawable.ic_settings_language;
        String localeSettingTitle = mContext.getString(R.string.settings_settings_locale_setting);
        String localeSettingSummary = getLocalSummary();
        
        BasicItem localeSettingItem = new BasicItem(localeSettingIcon, localeSettingTitle, localeSettingSummary);
        tableView.addBasicItem(localeSettingItem);
    }
    
    /**
     * The stored strings "1" to "4" select a language name. Null, empty or any other value gives
     * the generic language summary. Calling equals on the literal keeps a null preference from
     * throwing.
     */
    public String getLocalSummary(){
        
        String summary = "";
        String localValue = mPreferences.getLocale();
        
        if("1".equals(localValue)){
            
            summary = mContext.getString(R.string.settings_language_english);
        }else if("2".equals(localValue)){
            
            summary = mContext.getString(R.string.settings_language_chinese_tw);
        }else if("3".equals(localValue)){
            
            summary = mContext.getString(R.string.settings_language_chinese_cn);
        }else if("4".equals(localValue)){
            
            summary = mContext.getString(R.string.settings_language_chinese_tw);
        }else{
            
            summary = mContext.getString(R.string.settings_language_summary);
        }
        
        return summary;
    }
    
    /**
     * Built only from resources, with no preference read, so its text does not change with
     * settings.
     */
    public void addUpdateLogItem(UITableView tableView){
        
        int updateLogIcon = R.drawable.ic_settings_email_log;
        String updateLogTitle = mContext.getString(R.string.settings_settings_log);
        String updateLogSummary = mContext.getString(R.string.settings_log_summary);
        
        BasicItem updateLogItem = new BasicItem(updateLogIcon, updateLogTitle, updateLogSummary);
        tableView.addBasicItem(updateLogItem);
    }
    
    /**
     * Share row whose summary shows the stored recommend channel.
     */
    public void addRecommandItem(UITableView tableView){
        
        int recommandIcon = R.drawable.ic_settings_share;
        String recommandTitle = mContext.getString(R.string.settings_recommend_share);
        String recommandSummary = "";
        String recommendValue = mPreferences.getRecommend();
        
        // Only the exact string "1" selects email. Null or any other value, such as "2", shows the
        // SMS text.
        if("1".equals(recommendValue)){
            
            recommandSummary = mContext.getString(R.string.main_recommend_email);
        }else{
            
            recommandSummary = mContext.getString(R.string.main_recommend_sms);
        }
        
        BasicItem recommandItem = new BasicItem(recommandIcon, recommandTitle, recommandSummary);
        tableView.addBasicItem(recommandItem);
    }
    
    /**
     * History, about and help rows below carry an icon and title only, with no summary or
     * checkbox.
     */
    public void addHistoryItem(UITableView tableView){
        
        int historyIcon = R.drawable.ic_settings_history;
        String historyTitle = mContext.getString(R.string.settings_history);
        
        BasicItem historyItem = new BasicItem(historyIcon, historyTitle);
        tableView.addBasicItem(historyItem);
    }
    
    public void addAboutItem(UITableView tableView){
        
        int aboutIcon = R.drawable.ic_settings_about;
        String aboutTitle = mContext.getString(R.string.settings_category_about);
        
        BasicItem aboutItem = new BasicItem(aboutIcon, aboutTitle);
        tableView.addBasicItem(aboutItem);
    }
    
    public void addHelpItem(UITableView tableView){
        
        int helpIcon = R.drawable.ic_settings_help;
        String helpTitle = mContext.getString(R.string.settings_help);
        
        BasicItem helpItem = new BasicItem(helpIcon, helpTitle);
        tableView.addBasicItem(helpItem);
    }
    
    /**
     * Same caching rule as the other init methods.
     */
    public List<Integer> initSettingsList(){
        
        if(settingsList.size() > 0){
            return settingsList;
        }else{
            
            createSettings();
            
            return settingsList;
        }    
        
    }
    
    /**
     * Appends codes in the order 5, 6, 16, 18, which is the row order. Code 16 is a single entry
     * that stands for the whole notification group.
     */
    public void createSettings() {
        
        if(isShowAutoStart()){
            
            settingsList.add(5);
        }
        
        if(isShowAutoLogin()){
            
            settingsList.add(6);
        }
        
        // Repeats the four checks from createNotification, so up to four more config lookups run.
        // The || short-circuit stops at the first check that shows.
        if(isShowOnlineDurationAlert() || isShowOnlineDurationAlertProfile() || isShowWifiRoaming() || isShowMobileNetwork()){
            
            settingsList.add(16);
        }
                
        if(isShowNews()){
            
            settingsList.add(18);
        }
    }
    
    /**
     * Only codes 5, 6, 16 and 18 draw rows; other codes are skipped by default.
     */
    public void addSettingsItems(UITableView tableView){
        
        for(int i = 0; i < settingsList.size(); i++){
            int listPosition = settingsList.get(i);
            
            switch (listPosition) {
            
            case 5:
                addAutoStartupItem(tableView);
                break;
                
            case 6:
                addAutoLoginItem(tableView);
                break;
            
            case 16:
                addNotificationItem(tableView);
                break;
                
            case 18:
                addNewsItem(tableView);
                break;
                
            default:
                break;
            }
        } 
    }
    
    /**
     * Same "false"-means-show rule as the other isShow checks. The four notification checks below
     * also feed createSettings.
     */
    public boolean isShowAutoStart(){
        
        String autoStart = configDb.getValueForKey("IsHideAutoStartup");
        
        return "false".equalsIgnoreCase(autoStart);
    }
    
    public boolean isShowAutoLogin(){
        
        String autoLogin = configDb.getValueForKey("IsHideAutoLogin"); /* value for hide autologin */
        
        return "false".equalsIgnoreCase(autoLogin);
    }
    
    public boolean isShowOnlineDurationAlert(){
        
        String onlineDurationAlert = configDb.getValueForKey("IsHideOnlineDurationAlert"); /* value for hide OnlineDurationAlert */
        
        return "false".equalsIgnoreCase(onlineDurationAlert);
    }
    
    public boolean isShowOnlineDurationAlertProfile(){
        
        String onlineDurationAlertProfile = configDb.getValueForKey("IsHideOnlineDurationAlertProfile"); /* value for hide OnlineDurationAlertProfile */
        
        return "false".equalsIgnoreCase(onlineDurationAlertProfile);
    }
    
    public boolean isShowWifiRoaming(){
        
        String wifiRoaming = configDb.getValueForKey("IsHideWiFiRoaming"); /* value for hide WiFiRoaming */
        
        return "false".equalsIgnoreCase(wifiRoaming);
    }
    
    public boolean isShowMobileNetwork(){
        
        String mobileNetwork = configDb.getValueForKey("IsHideMobileNetwork"); /* value for hide MobileNetwork */
        
        return "false".equalsIgnoreCase(mobileNetwork);
    }
    
    public boolean isShowNews(){
        
        String isShowNews = configDb.getValueForKey("IsHideNews"); /*value for hide News */
        
        return "false".equalsIgnoreCase(isShowNews);
    }
    
    /**
     * Auto-start row with a checkbox drawable taken from the stored auto-start flag.
     */
    public void addAutoStartupItem(UITableView tableView){
        
        int autoStartupIcon = R.drawable.ic_settings_auto_startup;
        String autoStartupTitle = mContext.getString(R.string.settings_auto_startup);
        String autoStartupSummary = mContext.getString(R.string.settings_auto_startup_summary);
        int autoStartupCheckboxDrawable = R.drawable.cb_common_off;
        
        // On when auto start is set, off otherwise. The initial off value is always overwritten.
        if(mPreferences.getAutoStart()){
            
            autoStartupCheckboxDrawable = R.drawable.cb_common_on;
        }else{
            autoStartupCheckboxDrawable = R.drawable.cb_common_off;
        }
        
        BasicItem autoStartupItem = new BasicItem(autoStartupIcon, autoStartupTitle, autoStartupSummary, autoStartupCheckboxDrawable);
        tableView.addBasicItem(autoStartupItem);
    }
    
    /**
     * The auto-login row reads isAutoConnect, not a separate login flag, to choose its checkbox
     * drawable.
     */
    public void addAutoLoginItem(UITableView tableView){
        
        int autoLoginIcon = R.drawable.ic_settings_auto_connect;
        String autoLoginTitle = mContext.getString(R.string.settings_auto_login);
        String autoLoginSummary = mContext.getString(R.string.settings_auto_login_summary);
        int autoLoginCheckboxDrawable = R.drawable.cb_common_off;
        
        if(mPreferences.isAutoConnect()){
            
            autoLoginCheckboxDrawable = R.drawable.cb_common_on;
        }else{
            autoLoginCheckboxDrawable = R.drawable.cb_common_off;
        }
        
        BasicItem autoLoginItem = new BasicItem(autoLoginIcon, autoLoginTitle, autoLoginSummary, autoLoginCheckboxDrawable);
        tableView.addBasicItem(autoLoginItem);
    }
    
    /**
     * Single entry for the notification group, drawn for code 16. It has no summary or checkbox.
     */
    public void addNotificationItem(UITableView tableView){
        
        int notificationIcon = R.drawable.ic_settings_notice;
        String notificationTitle = mContext.getString(R.string.settings_notification);
        
        BasicItem notificationItem = new BasicItem(notificationIcon, notificationTitle);
        tableView.addBasicItem(notificationItem);
    }
    
    /**
     * Icon and title only, drawn for code 18 when the news key reads "false".
     */
    public void addNewsItem(UITableView tableView){
        
        int newsIcon = R.drawable.ic_settings_news;
        String newsTitle = mContext.getString(R.string.main_notification_center_news);
        
        BasicItem newsItem = new BasicItem(newsIcon, newsTitle);
        tableView.addBasicItem(newsItem);
    }
}
