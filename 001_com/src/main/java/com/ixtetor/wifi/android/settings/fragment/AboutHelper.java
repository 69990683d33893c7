/*
 * Holds one shared instance that decides which About rows to show and adds them to a table. The
 * visibility rules come from keys in the config database, and the hotline and website summaries
 * come from the same database. initList fills the code list once, in a fixed order, with only the
 * rows whose hide flag reads "false". addBasicItems then walks that list and adds one item per
 * code, so initList must run first.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AboutHelper {
    public static final int HOTLINE_POSITION = 1;
    public static final int WEBSITE_POSITION = 2;
    public static final int EULA_POSTION = 3;
    public static final int COPYRIGHT_POSTION = 4;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    static AboutHelper instance;
    protected ACNConfigDb configDb = ACNConfigDb.getInstance();
    protected Context mContext = IxtetorWifiApplication.getContext();

    protected List<Integer> aboutList = new ArrayList<Integer>();
    /**
     * Read once when the instance is built, so later config changes are not reflected while the
     * instance lives.
     */
    protected String contactInfo = configDb.getValueForKey("ContactInfo");
    protected String webSiteAddress = configDb.getValueForKey("CustomerWebSite");

    protected AboutHelper() {

    }

    public static AboutHelper getInstance() {
        // Checked again inside the lock so that two threads racing here create only one instance.
        if (instance == null) {
            synchronized (AboutHelper.class) {
                if (instance == null) {
                    instance = new AboutHelper();
                }
            }
        }
        return instance;
    }

    protected List<Integer> initList() {
        if (aboutList.size() <= 0) {
            if(isShowHotline()){
                aboutList.add(HOTLINE_POSITION);
            }
            if(isShowWebsite()){
                aboutList.add(WEBSITE_POSITION);
            }
            if(isShowEula()){
                aboutList.add(EULA_POSTION);
            }
            if(isShowCopyright()){
                aboutList.add(COPYRIGHT_POSTION);
            }
        }

        return aboutList;
    }

    protected void addBasicItems(UITableView tableView) {
        // If initList has not run, the list is empty and nothing is added.
        for (int i = 0; i < aboutList.size(); i++) {
            int listPosition = aboutList.get(i);
            switch (listPosition) {
            case HOTLINE_POSITION:
                addHotlineItem(tableView);
                break;
            case WEBSITE_POSITION:
                addWebsiteItem(tableView);
                break;
            case EULA_POSTION:
                addEulaItem(tableView);
                break;
            case COPYRIGHT_POSTION:
                addCopyrightItem(tableView);
                break;
            default:break;
            }
        }
    }

    protected boolean isShowHotline(){
        String hotline = configDb.getValueForKey("IsHideHotline");
        // Shows the row only when the stored value equals "false", ignoring case. For example,
        // "FALSE" shows it, while null or "no" hides it. The other isShow methods follow the same
        // rule.
        return "false".equalsIgnoreCase(hotline);
    }
    protected boolean isShowWebsite(){
        String webSite = configDb.getValueForKey("IsHideWebSite");
        return "false".equalsIgnoreCase(webSite);
    }
    protected boolean isShowEula(){
        String eula = configDb.getValueForKey("IsHideEULA");
        return "false".equalsIgnoreCase(eula);
    }
    protected boolean isShowCopyright(){
        String copyRight = configDb.getValueForKey("IsHideCopyright");
        return "false".equalsIgnoreCase(copyRight);
    }

    protected void addHotlineItem(UITableView tableView) {
        String hotlineTitle = mContext.getString(R.string.settings_about_hotline);
        // Uses the contact info read at construction as the row summary.
        String hotlineSummary = contactInfo;
        BasicItem hotlineItem = new BasicItem(hotlineTitle, hotlineSummary);
        tableView.addBasicItem(hotlineItem);
    }

    protected void addWebsiteItem(UITableView tableView) {
        String websiteTitle = mContext.getString(R.string.settings_about_website);
        String websiteSummary = webSiteAddress;
        BasicItem websiteItem = new BasicItem(websiteTitle, websiteSummary);
        tableView.addBasicItem(websiteItem);
    }

    protected void addEulaItem(UITableView tableView) {
        String eulaTitle = mContext.getString(R.string.settings_about_terms_and_conditions);
        BasicItem eulaItem = new BasicItem(eulaTitle);
        tableView.addBasicItem(eulaItem);
    }

    protected void addCopyrightItem(UITableView tableView) {
        String copyrightTitle = mContext.getString(R.string.settings_about_copyright);
        BasicItem copyrightItem = new BasicItem(copyrightTitle);
        tableView.addBasicItem(copyrightItem);
    }
}
