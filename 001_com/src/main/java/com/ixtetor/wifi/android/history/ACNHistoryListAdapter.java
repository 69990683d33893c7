/*
 * Turns history records into list rows for the history screen. getView picks a top, middle, bottom
 * or single row layout by position. loadWidget then caches that row's four widgets in fields and
 * setViewData fills them, so those two calls must stay paired and in order for the same view. Row
 * text combines the SSID with an operator name, looked up through the phone book when the record
 * has none. A duration in minutes is computed from the stored timestamps and, in some cases, a
 * configured session timeout.
 */
package com.ixtetor.wifi.android.history;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACNHistoryListAdapter extends BaseAdapter {

    private static final String TAG             = ACNHistoryListAdapter.class.getSimpleName();

    List<ACNHistoryInfo>        mHistoryList;
    Context                     mContext;

    TextView                    ssidTextView;
    TextView                    timeTextView;
    TextView                    loginDurationTextView;
    ImageView                   resultImageView;

    LayoutInflater              inflater;
    ACNPhoneBookDb              pbDb;

    /**
     * An empty input is replaced by a new list. Otherwise the caller's list object is kept and
     * read directly, so later changes to it show up in getCount and getView.
     */
    public ACNHistoryListAdapter(Context context, List<ACNHistoryInfo> historyList) {
        if (historyList.size() == 0) {
            mHistoryList = new ArrayList<ACNHistoryInfo>();
        } else {
            mHistoryList = historyList;
        }
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pbDb = ACNPhoneBookDb.getInstance();
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the session timeout in minutes for an SSID. HomeSsidList is split on '|' and matched
     * case-insensitively: with "Home|Cafe" and SSID "home", the HomeSessionTimeout value is used,
     * and any other SSID gets DefaultSessionTimeout. An empty list, or an empty value for the
     * chosen timeout, yields 0, and a non-numeric value throws.
     */
    private int getTimeOutMinutes(String ssid) {
        int minutes = 0;
        String ssidListStr = ACNConfigDb.getInstance().getValueForKey("HomeSsidList");
        if (!TextUtils.isEmpty(ssidListStr)) {
            String homeSessionTimeout = ACNConfigDb.getInstance().getValueForKey("HomeSessionTimeout");
            String defaultSessionTimeout = ACNConfigDb.getInstance().getValueForKey(
                    "DefaultSessionTimeout");
            String[] ssidList = ssidListStr.split("\\|");
            for (String str : ssidList) {
                if (str.equalsIgnoreCase(ssid)) {
                    if (!TextUtils.isEmpty(homeSessionTimeout)) {
                        minutes = Integer.parseInt(homeSessionTimeout);
                    }
                    return minutes;
                }
            }

            if (!TextUtils.isEmpty(defaultSessionTimeout)) {
                minutes = Integer.parseInt(defaultSessionTimeout);
            }
        }
        return minutes;
    }

    /**
     * Whenever the list has rows, convertView is replaced by a freshly inflated layout, so rows
     * are never reused. A one-item list uses the single layout instead of top or bottom.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (mHistoryList.size() > 1) {
            if (position == 0) {
                view = inflater.inflate(R.layout.history_item_top, null);
            } else if (position == (mHistoryList.size() - 1)) {
                view = inflater.inflate(R.layout.history_item_bottom, null);
            } else {
                view = inflater.inflate(R.layout.history_item_middle, null);
            }
        } else if (mHistoryList.size() == 1) {
            view = inflater.inflate(R.layout.history_item_single, null);
        }

        loadWidget(view);
        setViewData(position);
        return view;
    }

    /** Load all widget for this view. */
    private void loadWidget(View view) {

        ssidTextView = (TextView) view.findViewById(R.id.history_ssid);
        timeTextView = (TextView) view.findViewById(R.id.history_attemp_time);
        loginDurationTextView = (TextView) view.findViewById(R.id.history_login_duration);
        resultImageView = (ImageView) view.findViewById(R.id.history_result);
    }

    /** Set view data for this view with given position's data. */
    private void setViewData(int position) {
        // Operator fallback order: the stored operator, then the phone-book full name, then its
        // operator name, then the localized unknown string.
        ACNHistoryInfo history = mHistoryList.get(position);
        String ssid = history.getSSID();
        String operator = history.getOperatorName();
        if (TextUtils.isEmpty(operator)) {
            operator = getDefaultOperator(ssid);
        }
        String attempTime = getAttempTime(history);
        long operatorTime = getOperatorTime(history);

        if (TextUtils.isEmpty(operator)) {
            operator = mContext.getString(R.string.common_unknown);
        }

        if (ssidTextView != null) {
            // String.valueOf turns a null SSID into the text "null" instead of throwing.
            ssidTextView.setText(new StringBuilder(String.valueOf(ssid)).append("  (").append(operator).append(")")
                    .toString());
        }

        if (timeTextView != null) {
            timeTextView.setText(attempTime);
        }

        // A zero duration leaves whatever text the inflated layout already holds.
        if (loginDurationTextView != null && operatorTime > 0) {
            loginDurationTextView.setText(String.format(mContext.getString(R.string.f_history_duration_min),
                    operatorTime));
        }

        if (resultImageView != null) {
            // Error codes 0 and 1040 both get the success icon; every other code gets the failure
            // icon.
            if (history.getErrorCode() == 0
                    || history.getErrorCode() == 1040) {
                // success
                resultImageView.setImageResource(R.drawable.ic_settings_history_success);

            } else {
                // failed
                resultImageView.setImageResource(R.drawable.ic_settings_history_failed);
            }
        }
    }

    private String getDefaultOperator(String ssid) {
        String operator = null;
        if (!TextUtils.isEmpty(ssid)) {
            ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
            if (record != null) {
                operator = record.getFullName();
                if (TextUtils.isEmpty(operator)) {
                    operator = record.getOperatorName();
                }
            }
        }
        return operator;
    }

    /**
     * Parses and reformats with the same pattern, so the text is normalized. An empty value
     * returns null, and a parse failure is logged and also returns null.
     */
    private String getAttempTime(ACNHistoryInfo history) {
        String attempTimeStr = history.getAttemptTime();
        String attempTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (!ACNUtility.isStringEmptyOrNull(attempTimeStr)) {
                Date attempTimeDate = sdf.parse(attempTimeStr);
                attempTime = sdf.format(attempTimeDate);
            }
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        }

        return attempTime;
    }

    /**
     * Counts whole minutes plus one: connected at 1,000,000 ms and disconnected at 1,150,000 ms
     * gives 150 s, which is 2 minutes, so 3. A zero connect time returns 0. Without a later
     * disconnect time, the last-update time is used instead.
     */
    private long getOperatorTime(ACNHistoryInfo history) {
        long minutes = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long connectTime = history.getConnectedTime();
            long disconnectTime = history.getDisConnectedTime();
            long lastUpdate = history.getLastUpdate();
            if (connectTime == 0) {
                return minutes;
            }

            if (disconnectTime != 0 && disconnectTime > connectTime) {
                minutes = (((disconnectTime - connectTime) / 1000) / 60) + 1;
            } else if (lastUpdate != 0 && lastUpdate >= connectTime) {
                minutes = (((lastUpdate - connectTime) / 1000) / 60) + 1;
                int timeoutMinutes = getTimeOutMinutes(history.getSSID());
                // The timeout is added once when it is positive and SystemClock.elapsedRealtime
                // minus the connect time exceeds it; with 30 minutes the threshold is 1,800,000
                // ms. An exception from parsing the timeout is caught below, leaving the minutes
                // already computed.
                if (timeoutMinutes > 0 && (SystemClock.elapsedRealtime() - connectTime > 60000 * timeoutMinutes)) {
                    minutes += getTimeOutMinutes(history.getSSID());
                }
            }
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        }

        return minutes;
    }

}
