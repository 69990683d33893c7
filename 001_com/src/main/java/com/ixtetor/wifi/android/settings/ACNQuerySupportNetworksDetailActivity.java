/*
 * Lists the network SSIDs supported in one country, which arrives as the COUNTRY extra from the
 * country list screen. onCreate picks a data source by which phonebook tables exist. With both the
 * countries table and the displayed-SSID table, it reads displayed SSIDs by country code and
 * titles the page with the country name in the current language. With only the countries table, it
 * looks up SSIDs in the Customer table by English country name, and with neither table it uses the
 * received value itself as the name. Rows cannot be clicked, and tableView.commit runs after every
 * branch, even when no row was added.
 */
package com.ixtetor.wifi.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.common.SsidComparator;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;

import java.util.Collections;
import java.util.List;

public class ACNQuerySupportNetworksDetailActivity extends FragmentActivity {
    public NavigationBar nb;
    public String countryCode;
    public String countryName;
    UITableView tableView;
    /**
     * Holds whichever SSID list the chosen branch loaded.
     */
    private List<String> ssidList;

    NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
        @Override
        public void OnNavigationButtonClick(int which) {
            if (which == 0) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_support_networks_detail);
        tableView = (UITableView) findViewById(R.id.tableView);
        Intent intent = getIntent();
        countryCode = intent.getStringExtra(ACNQuerySupportNetworksListActivity.COUNTRY);
        boolean existCountriesFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
        boolean existDisplayssedFlag = PhoneBookUtils.isDisplaySsidTableExistsForPhonebook();
        // For example, if the countries table exists but the displayed-SSID table does not, the
        // second branch runs and the lookup uses the English country name.
        if (existCountriesFlag == true && existDisplayssedFlag == true) {
            // when existed the country database table, get the name in the
            // current language
            String languageName = IxtetorWifiApplication.getApplication().getPhoneBookUtilsClass()
                    .getLanguageCodeForCurrentLanguage();
            countryName = PhoneBookUtils.getInstance().getCountryName(countryCode, languageName);
            createExistsList(countryCode);
        } else if (existCountriesFlag == true && existDisplayssedFlag == false) {
            // when existed the country database table ,get English language
            countryName = PhoneBookUtils.getInstance().getCountryName(countryCode, "en");
            createNoExistsList(countryName);
        } else { // when not existed the country database table, get
                 // countryCode.
            countryName = countryCode;
            // The list screen sends country names rather than codes when the countries table is
            // missing, so here the extra already holds the name to match against CountryName.
            createNoExistsList(countryName);
        }

        initNavBar(countryName);
        // The title is set and the table committed only after the rows were added, so the page
        // shows the full list at once.
        tableView.commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Support Network SSID Page", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Support Network SSID Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    public void initNavBar(String countryName) {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(countryName);
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        nb.setNavigationBarListener(nbl);
    }

    private void createExistsList(String countryCode) {
        // get ssid by the country code
        ssidList = PhoneBookUtils.getInstance().getDisplayedSsidList(countryCode);
        // A null or empty result returns early and leaves the table empty, although it is still
        // committed.
        if (ssidList == null || ssidList.size() <= 0) {
            return;
        }
        for (String ssid : ssidList) {
            BasicItem item = new BasicItem(ssid);
            item.setClickable(false);
            // Rows are display-only, and a transparent drawable hides the checkbox indicator.
            item.setCheckboxDrawable(android.R.color.transparent);
            tableView.addBasicItem(item);
        }
    }

    private void createNoExistsList(String countryName) {
        // get ssid by the country name
        ssidList = ACNPhoneBookDb.getInstance().getValues("Customer",
                "SSID", "CountryName", countryName);

        // Only this branch sorts, using the order SsidComparator defines; the displayed-SSID
        // branch keeps the order the lookup returned.
        SsidComparator comparator = new SsidComparator();
        if (ssidList == null || ssidList.size() <= 0) {
            return;
        }
        Collections.sort(ssidList, comparator);
        for (String ssid : ssidList) {
            BasicItem item = new BasicItem(ssid);
            item.setClickable(false);
            item.setCheckboxDrawable(android.R.color.transparent);
            tableView.addBasicItem(item);
        }
    }
}
