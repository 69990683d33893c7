/*
 * Shows today's traffic, one row per hour. onCreate fetches hourly totals from DataUsageManager,
 * and transformFormat turns each into a row labelled by its hour with combined mobile and Wi-Fi
 * byte counts. The rows are shown through ACNDataUsageAdapter with the map column header hidden.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.os.Bundle;
import android.view.View;

import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

import java.util.ArrayList;
import java.util.Date;

public class ACNDataUsageDetailTodayActivity extends ACNDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormHeadMap.setVisibility(View.GONE);
        mFormHeadTime.setText(R.string.data_usage_time);
        uiItemList = new ArrayList<ACNDataUsageInfo>();
        bgItemList = DataUsageManager.getInstance().queryTodayTrafficByHours();
        transformFormat();
        itemListAdapter = new ACNDataUsageAdapter(this, android.R.id.list, android.R.layout.simple_list_item_1, uiItemList);
        mListView.setAdapter(itemListAdapter);
    }

    private void transformFormat() {
        for (DataTrafficItem item : bgItemList) {
            Date date = item.getDateTime();
            // Reset for every item, so a null date shows "0:00" rather than the previous hour.
            String hours = "0:00";
            if (date != null) {
                // Hours are not zero-padded: 9 gives "9:00" and 14 gives "14:00".
                hours = String.valueOf(date.getHours()) + ":00";
            }
            // Bytes received plus sent, as a plain decimal string handed to DisplayUtils.
            long mobileData = item.getMobileReceived() + item.getMobileSent();
            String mobile = String.valueOf(mobileData);
            long wifiData = item.getWiFiReceived() + item.getWiFiSent();
            String wifi = String.valueOf(wifiData);
            ACNDataUsageInfo info = new ACNDataUsageInfo();
            info.setDate(hours);
            info.setMobile(DisplayUtils.formatDataSizeAndUnit(mobile, "#.00"));
            info.setWifi(DisplayUtils.formatDataSizeAndUnit(wifi, "#.00"));
            uiItemList.add(info);
        }
    }
}
