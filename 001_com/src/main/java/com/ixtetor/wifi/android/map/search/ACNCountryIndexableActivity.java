/*
 * Builds a sectioned A-Z list from the items that loadItems returns, sorted and with the REQUEST
 * item passed in as the selected value. Any pick ends the activity through respond. The three
 * protected hooks (loadItems, selectedItem, responseKey) are the only points a subclass changes;
 * ACNCityIndexableActivity overrides all three to pick a city instead of a country. A tap can come
 * from the sectioned list or from the filtered search list, and both end up in the same answer.
 */
package com.ixtetor.wifi.android.map.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtetor.ui.R;
import com.ixtetor.ui.listviewfilter.SectionComparator;
import com.ixtetor.ui.listviewfilter.SectionListAdapter;
import com.ixtetor.ui.listviewfilter.SectionListView;
import com.ixtetor.ui.listviewfilter.SectionListViewActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the country of the hotspot search among the downloaded ones: an A-Z index list with a
 * search box. Gets the shown country as REQUEST_COUNTRY and answers RESULT_OK with the picked
 * name as RESPONSE_COUNTRY.
 */
public class ACNCountryIndexableActivity extends SectionListViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_filter);

        // With no extras an empty Bundle stands in, so the hooks' getString calls return null (no
        // preselection) instead of failing.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        listView = (SectionListView) findViewById(R.id.section_list_view);
        searchListView = (ListView) findViewById(R.id.search_list_view);
        search = (EditText) findViewById(R.id.search_query);
        sideIndex = (LinearLayout) findViewById(R.id.list_index);
        // The side index and the search box get their listeners before any data is loaded; both
        // are handled by the parent activity.
        sideIndex.setOnTouchListener(indexTouchListener);
        search.addTextChangedListener(filterTextWatcher);

        // Copied into a new list, so sorting never changes the list a hook returned. It is sorted
        // with SectionComparator before the side index and the adapters are built from it.
        COUNTRIES = new ArrayList<String>(loadItems(extras));
        Collections.sort(COUNTRIES, new SectionComparator());
        selectedValue = selectedItem(extras);

        PoplulateSideview();
        arrayAdapter = new StandardArrayAdapter(COUNTRIES, selectedValue);
        sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter in use now: the search box makes a new one when it is cleared
                if (!sectionAdapter.sectionPositions.containsKey(position)) {
                    respond((String) sectionAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void clickCityInSearchListView(int position) {
        // Positions here index the filtered search adapter, not the sectioned list, so the name is
        // read from searchAdapter.
        respond(searchAdapter.getItem(position));
    }

    /**
     * The names of the countries that have a downloaded hotspot database.
     */
    protected List<String> loadItems(Bundle extras) {
        List<String> codes = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCountry();
        List<String> names;
        // The phone book's countries table, when it exists, turns the codes into sorted names;
        // otherwise the server catalogue maps them. A null answer becomes empty so onCreate can
        // copy it.
        if (PhoneBookUtils.isCountriesTableExistsForPhonebook()) {
            names = PhoneBookUtils.getInstance().sortCountry(codes);
        } else {
            names = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryCode2CountryName(codes);
        }
        return names == null ? new ArrayList<String>() : names;
    }

    protected String selectedItem(Bundle extras) {
        return extras.getString(ACNHotspotViewer.REQUEST_COUNTRY);
    }

    protected String responseKey() {
        return ACNHotspotViewer.RESPONSE_COUNTRY;
    }

    /**
     * Both lists answer through here. The name goes out under responseKey(), so subclasses reuse
     * this unchanged. Leaving with back never reaches this method, so the caller gets Android's
     * default RESULT_CANCELED with no data.
     */
    private void respond(String value) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(responseKey(), value);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
