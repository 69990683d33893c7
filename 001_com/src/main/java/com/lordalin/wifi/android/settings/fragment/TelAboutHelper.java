/*
 * Singleton that builds the About list as item codes and adds the matching table rows. initList
 * decides which codes appear, based on the base class's show flags. addBasicItems then walks that
 * list in order and adds one row per code. Codes 2–4 use base-class item builders, and codes 5 and
 * 6 add hotline rows. TelAboutFragment reads the same list to map taps back to codes.
 */
package com.lordalin.wifi.android.settings.fragment;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.settings.fragment.AboutHelper;
import com.lordalin.wifi.android.R;

import java.util.List;

public class TelAboutHelper extends AboutHelper {
    /**
     * Numbers shown in the hotline rows and passed to the dialer.
     */
    public static final String HOTLINE_1 = "+15550100100";
    public static final String HOTLINE_2 = "+55-123456";

    /**
     * Item codes for the hotline rows. They must differ from the codes 2–4 used for the other
     * rows.
     */
    public static final int HOTLINE_1_POSITEION = 5;
    public static final int HOTLINE_2_POSITEION = 6;

    static TelAboutHelper instance;

    /**
     * Returns the same object as getTelInstance, so callers through the base type share this
     * instance.
     */
    public static AboutHelper getInstance() {
        return getTelInstance();
    }

    protected TelAboutHelper() {

    }

    /**
     * Lazily creates the instance, checking null again inside the class lock so two threads cannot
     * both create one.
     */
    public static TelAboutHelper getTelInstance() {
        if (instance == null) {
            synchronized (TelAboutHelper.class) {
                if (instance == null) {
                    instance = new TelAboutHelper();
                }
            }
        }

        return instance;
    }

    @Override
    protected List<Integer> initList() {
        // The list is built only while it is empty, so later calls return it unchanged even if the
        // show flags have changed. With every flag true, it becomes [5, 6, 2, 3, 4].
        if (aboutList.size() <= 0) {
            if (isShowHotline()) {
                // The hotlines are added first, so they appear at the top of the table.
                aboutList.add(TelAboutHelper.HOTLINE_1_POSITEION);
                aboutList.add(TelAboutHelper.HOTLINE_2_POSITEION);
            }

            if (isShowWebsite()) {
                aboutList.add(2); // website
            }

            if (isShowEula()) {
                aboutList.add(3); // EULA
            }

            if (isShowCopyright()) {
                aboutList.add(4); // copyright
            }
        }
        return aboutList;
    }

    @Override
    protected void addBasicItems(UITableView tableView) {
        // Rows are added in aboutList order, so the table follows the code order set by initList.
        for (int i = 0; i < aboutList.size(); i++) {
            int listPosition = aboutList.get(i);
            // The title is fetched on each pass but used only by the two hotline rows. Both share
            // it and show their number as the second text.
            String title = mContext.getString(R.string.settings_about_hotline);
            switch (listPosition) {
                case 2: // website
                    addWebsiteItem(tableView);
                    break;

                case 3: // EULA
                    addEulaItem(tableView);
                    break;

                case 4: // copyright
                    addCopyrightItem(tableView);
                    break;

                case TelAboutHelper.HOTLINE_1_POSITEION:
                    tableView.addBasicItem(new BasicItem(title, TelAboutHelper.HOTLINE_1));
                    break;
                case TelAboutHelper.HOTLINE_2_POSITEION:
                    tableView.addBasicItem(new BasicItem(title, TelAboutHelper.HOTLINE_2));
                    break;
                default:
                    break;
            }
        }
    }
}
