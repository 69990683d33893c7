/*
 * Reuses the country picker's whole screen, list, search box and answer path, and overrides only
 * its three hooks: where the items come from, which one is preselected, and under which key the
 * pick goes back.
 */
package com.ixtetor.wifi.android.map.search;

import android.os.Bundle;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the city of the hotspot search among the downloaded ones of the country given as
 * REQUEST_COUNTRY; the shown city comes as REQUEST_CITY, the picked one goes back as RESPONSE_CITY.
 */
public class ACNCityIndexableActivity extends ACNCountryIndexableActivity {

    /**
     * The city names of the country's downloaded databases, as the search panel lists them.
     */
    @Override
    protected List<String> loadItems(Bundle extras) {
        String countryName = extras.getString(ACNHotspotViewer.REQUEST_COUNTRY);
        String countryCode;
        // The picked name is turned back into a code: by the phone book's countries table when
        // that table exists, otherwise by the server catalogue. The result has to match the codes
        // the local list stores, or getCity finds no cities.
        if (PhoneBookUtils.isCountriesTableExistsForPhonebook()) {
            countryCode = PhoneBookUtils.getInstance().getCountryCode(countryName);
        } else {
            countryCode = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryName2CountryCode(countryName);
        }
        // Codes of the cities downloaded for that country, made into display names through the
        // server catalogue.
        List<String> cityCodes = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCity(countryCode);
        List<String> names = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().cityCode2CityName(countryCode, cityCodes);
        // A null answer becomes an empty list, because onCreate copies the result into a new
        // ArrayList and that copy would fail on null.
        return names == null ? new ArrayList<String>() : names;
    }

    @Override
    protected String selectedItem(Bundle extras) {
        return extras.getString(ACNHotspotViewer.REQUEST_CITY);
    }

    @Override
    protected String responseKey() {
        return ACNHotspotViewer.RESPONSE_CITY;
    }
}
