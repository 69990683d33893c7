/*
 * Backs a list view with Wi-Fi scan results. Each row shows the SSID, a partner marker, and a
 * signal icon chosen by signal strength and security type. A null list is replaced by an empty one
 * both in the constructor and in updateContents, so getCount never meets null.
 */
package com.ixtetor.wifi.android;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNUtility;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it show up in the
     * adapter.
     */
    List<ScanResult> mHpList;
    Context mContext;

    public WifiListAdapter(Context context, List<ScanResult> hpList) {
        if (hpList == null) {
            mHpList = new ArrayList<ScanResult>();
        } else {
            mHpList = hpList;
        }
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHpList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the same result gets a new id when the list changes.
        return position;
    }

    /**
     * Swaps the data only; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void updateContents(List<ScanResult> hpList) {
        if (hpList == null) {
            mHpList = new ArrayList<ScanResult>();
        } else {
            mHpList = hpList;
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Recycled rows are reused as they are; every widget below is set again, so nothing from
        // an earlier row remains.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wifi_list_item, null);
        }

        TextView ssid = (TextView) v.findViewById(R.id.SSIDname);
        ImageView imsingal = (ImageView) v.findViewById(R.id.iv_singal_level);
        ImageView imPartner = (ImageView) v.findViewById(R.id.img_partner);
        ScanResult hp = mHpList.get(position);

        if (ACNPhoneBookDb.getInstance().isPartner(hp.SSID)) {
            imPartner.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // they are partners.
            imPartner.setVisibility(View.INVISIBLE);
        }

        ssid.setText(hp.SSID);
        String wifiSecurityType = ACNWifiManager.getInstance().getScanResultSecurity(hp);
        int barNumber = 4;
        // The signal level is split into four bars; the result indexes both icon arrays, so it
        // must be 0 to 3.
        int bars = ACNUtility.calculateSignalLevel(hp.level, barNumber);
        int[] imageRid = new int[] 
                {R.drawable.ic_wifi_signal_1, R.drawable.ic_wifi_signal_2,
                R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4 };
        int[] imageRidLock = new int[] 
                {R.drawable.ic_wifi_lock_signal_1, R.drawable.ic_wifi_lock_signal_2,
                R.drawable.ic_wifi_lock_signal_3, R.drawable.ic_wifi_lock_signal_4 };
        
        // The plain icon set is used when the security text is "Open"; every other type gets the
        // lock set at the same bar index.
        if (wifiSecurityType == "Open") {
            
            imsingal.setImageResource(imageRid[bars]);
        } else {
            imsingal.setImageResource(imageRidLock[bars]);

        }
        return v;
    }
}
