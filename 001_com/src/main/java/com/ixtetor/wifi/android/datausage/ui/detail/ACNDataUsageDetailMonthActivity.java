/*
 * Shows this billing month's traffic, one row per day, and lets the user open a traffic map for a
 * row. onCreate fetches daily totals from DataUsageManager, starting at the stored monthly bill
 * day. transformFormat turns them into rows that keep their Date, so the adapter shows the map
 * column. A tap on the first row checks today's GPS-tagged traffic, and any other row checks the
 * map records for that row's day. When records exist, ACNDataUsageMapActivity is started;
 * otherwise an OK dialog says there is nothing to show.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.datausage.ui.map.ACNDataUsageMapActivity;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACNDataUsageDetailMonthActivity extends ACNDetailActivity {
    /**
     * Extra key for the tapped row; putSerializable requires ACNDataUsageInfo to be Serializable.
     */
    public static final String DATAUSAGEINFO = "dataUsageInfo";
    /**
     * The last row the user tapped.
     */
    ACNDataUsageInfo item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormHeadMap.setVisibility(View.VISIBLE);
        mFormHeadTime.setText(R.string.data_usage_date);
        uiItemList = new ArrayList<ACNDataUsageInfo>();
        int billDay = mPreferences.getMonthlyBillDate();
        bgItemList = DataUsageManager.getInstance().queryThisMonthTrafficByDay(billDay);
        transformFormat();
        itemListAdapter = new ACNDataUsageAdapter(this, android.R.id.list, android.R.layout.simple_list_item_1, uiItemList);
        mListView.setAdapter(itemListAdapter);
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    private void startTodayDataUsageMapActivity() {
        List<DataTrafficItem> pointList = DataUsageManager.getInstance().gatherTodayTrafficByGPS();
        // The map starts only when at least one record exists; a null or empty list gets the
        // no-record dialog instead. The intent carries only a "today" marker, not the row.
        if (pointList != null && pointList.size() > 0) {
            Intent intent = new Intent(this, ACNDataUsageMapActivity.class);
            intent.putExtra("today", "today");
            startActivity(intent);
        } else {
            showNoLocationDialog(R.string.data_usage_no_traffic_map_record);
        }
    }

    private void startDataUsageMapActivity(ACNDataUsageInfo dataUsageInfo) {
        List<DataTrafficItem> pointList = DataUsageManager.getInstance().queryTrafficMapByDay(dataUsageInfo.getDay());
        if (pointList != null && pointList.size() > 0) {
            Intent intent = new Intent(this, ACNDataUsageMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(DATAUSAGEINFO, dataUsageInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showNoLocationDialog(R.string.data_usage_no_traffic_map_record);
        }
    }

    private void transformFormat() {
        // Fallback label used until an item has a date. Later null dates keep the previous item's
        // label, but setDay still receives null.
        String month_day = "1-1";
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        for (DataTrafficItem item : bgItemList) {
            Date date = item.getDateTime();
            if (date != null) {
                month_day = format.format(date);
            }
            long mobileData = item.getMobileReceived() + item.getMobileSent();
            String mobile = String.valueOf(mobileData);
            long wifiData = item.getWiFiReceived() + item.getWiFiSent();
            String wifi = String.valueOf(wifiData);
            ACNDataUsageInfo info = new ACNDataUsageInfo();
            info.setDate(month_day);
            info.setMobile(DisplayUtils.formatDataSizeAndUnit(mobile, "#.00"));
            info.setWifi(DisplayUtils.formatDataSizeAndUnit(wifi, "#.00"));
            // The raw Date is kept on the row. A null here makes the adapter hide the map column,
            // and it is passed on to queryTrafficMapByDay if that row is tapped.
            info.setDay(date);
            uiItemList.add(info);
        }
    }

    AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is checked against the row list before get. Position 0 goes to the
            // today path; all others look up records by the row's day.
            if (position < uiItemList.size()) {
                item = uiItemList.get(position);
                if (position == 0) {
                    startTodayDataUsageMapActivity();
                } else {
                    startDataUsageMapActivity(item);
                }
            }
        }

    };

    private void showNoLocationDialog(int msg) {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        DialogUtils dialog = new DialogUtils(this);
        dialog.showOkDialog(getString(R.string.main_app_name), getString(msg), yesListener);
    }
}
