/*
 * Shows the countries with supported networks and opens the detail screen for the tapped country.
 * onCreate sets up the navigation bar and starts LoadDataTask: its background step builds the rows
 * through createList, then onPostExecute hides the progress bar and commits the table. countryList
 * is shared between building and clicking, because a row's Integer tag is used as an index into
 * it. The list holds country codes when the phonebook countries table exists and country names
 * when it does not, and the tapped entry is passed on unchanged as the COUNTRY extra.
 */
package com.ixtetor.wifi.android.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNQuerySupportNetworksListActivity extends FragmentActivity {
    private NavigationBar nb;
    /**
     * One key serves both the detail intent extra and the analytics parameter.
     */
    public static final String COUNTRY = "country";
    public UITableView tableView;
    public List<String> countryList;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_support_networks_list);
        tableView = (UITableView) findViewById(R.id.tableView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        initNavBar();
        new LoadDataTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Support Network Page", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Support Network Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    private void initNavBar() {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(this.getString(R.string.settings_query_support_networks));
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");

        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                }
            }
        };
        nb.setNavigationBarListener(nbl);
    }

    /**
     * Titles a row with the country's name in the given language code.
     */
    public void createZhItem(String countryCode, String languageName) {
        String title = PhoneBookUtils.getInstance().getCountryName(countryCode, languageName);
        BasicItem item = new BasicItem(title);
        tableView.addBasicItem(item);
    }

    public void createItem(String countryName) {
        String title = countryName;
        BasicItem item = new BasicItem(title);
        tableView.addBasicItem(item);
    }

    /**
     * show the country list
     */
    private void createList() {
        // The table check decides whether countryList holds codes (localized for display) or raw
        // CountryName field values.
        boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
        if (existFlag == true) {
            countryList = PhoneBookUtils.getInstance().getCountryCodeList();
            String languageName = IxtetorWifiApplication.getApplication().getPhoneBookUtilsClass()
                    .getLanguageCodeForCurrentLanguage();
            for (String countryCode : countryList) {
                createZhItem(countryCode, languageName);
            }
        } else {
            countryList = ACNPhoneBookDb.getInstance().getAllValuesOfField("CountryName");
            for (String countryName : countryList) {
                createItem(countryName);
            }
        }
        CountryClickListener listener = new CountryClickListener();
        // The listener is attached after the rows are added, together with the list it will index
        // into.
        tableView.setClickListener(listener);
    }

    private class CountryClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(View view) {
            ACNQuerySupportNetworksListActivity.this.startDetailActivity(view);
        }
    }

    // parse the click view position and start the detail activity
    public void startDetailActivity(View view) {
        // The row's tag must be an Integer position; any other tag type throws ClassCastException
        // here.
        int position = ((Integer) view.getTag()).intValue();
        // get the country code
        String country = countryList.get(position);
        Map<String, String> params = new HashMap<String, String>();
        boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
        // When the table exists, analytics gets the English name so the value does not change with
        // the display language; otherwise it gets the raw name from the list.
        if (existFlag == true) {
            String countryNameEn = PhoneBookUtils.getInstance().getCountryName(country, "en");
            params.put(COUNTRY, countryNameEn);
        } else {
            params.put(COUNTRY, country);
        }
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Support Network Country", params);
        // The event is logged and then ended at once, so it records a single tap.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Support Network Country");
        // start the detail activity
        Intent intent = new Intent(this, IxtetorWifiApplication.getApplication().getQuerySupportNetworkDetailActivityClass());
        // Passes the list entry itself, either a code or a name, not the English name sent to
        // analytics.
        intent.putExtra(COUNTRY, country);
        startActivity(intent);

    }

    // builds the country list in the background, then shows it
    private class LoadDataTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Object... params) {
            // The null result is not used; onPostExecute only depends on the rows having been
            // added.
            createList();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressBar.setVisibility(View.GONE);
            // Commit runs once all rows are in, so the table draws the full list in a single pass.
            tableView.commit();

        }
    }
}
