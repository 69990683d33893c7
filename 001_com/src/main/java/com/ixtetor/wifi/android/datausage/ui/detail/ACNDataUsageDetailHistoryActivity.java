/*
 * Builds the history tab. It asks DataUsageManager for the last year of traffic grouped by month,
 * counted from the user's monthly bill day, and converts each result into a display row shown
 * through ACNDataUsageAdapter. transformFormat never sets a day on its rows, unlike the month tab.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.os.Bundle;
import android.view.View;

import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ACNDataUsageDetailHistoryActivity extends ACNDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormHeadMap.setVisibility(View.GONE);
        mFormHeadTime.setText(R.string.data_usage_month);
        uiItemList = new ArrayList<ACNDataUsageInfo>();
        int billDay = mPreferences.getMonthlyBillDate();
        bgItemList = DataUsageManager.getInstance().queryLastYearTrafficByMonth(billDay);
        transformFormat();
        itemListAdapter = new ACNDataUsageAdapter(this, android.R.id.list, android.R.layout.simple_list_item_1, uiItemList);
        mListView.setAdapter(itemListAdapter);
    }

    private void transformFormat() {
        // This label is used only until an item has a date. An item with a null date keeps the
        // label of the item before it.
        String year_month = "0000-00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        for (DataTrafficItem item : bgItemList) {
            Date date = item.getDateTime();
            if (date != null) {
                year_month = format.format(date);
            }
            // Received plus sent bytes: for example, 1500 + 500 gives "2000", which DisplayUtils
            // then formats with the "#.00" pattern.
            long mobileData = item.getMobileReceived() + item.getMobileSent();
            String mobile = String.valueOf(mobileData);
            long wifiData = item.getWiFiReceived() + item.getWiFiSent();
            String wifi = String.valueOf(wifiData);
            ACNDataUsageInfo info = new ACNDataUsageInfo();
            info.setDate(year_month);
            info.setMobile(DisplayUtils.formatDataSizeAndUnit(mobile, "#.00"));
            info.setWifi(DisplayUtils.formatDataSizeAndUnit(wifi, "#.00"));
            uiItemList.add(info);
        }
    }

}
