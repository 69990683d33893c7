/*
 * Turns each ACNDataUsageInfo in a list into one row of the datausage_item layout, showing its
 * date, mobile and Wi-Fi text, and showing the map column only for entries that carry a day.
 * getView reuses recycled rows. A new row is inflated once, loadWidget looks up its child views,
 * and they are kept in a ViewHolder stored as the row's tag. setViewData then fills that holder
 * for the requested position.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.lib.R;

import java.util.Date;
import java.util.List;

public class ACNDataUsageAdapter extends ArrayAdapter<ACNDataUsageInfo> {
    /**
     * This is the same list object handed to the superclass, so positions read here match the
     * adapter's count.
     */
    List<ACNDataUsageInfo> dataUsageInfoList;
    private LayoutInflater mInflater;

    public ACNDataUsageAdapter(Context context, int resource,
            int textViewResourceId, List<ACNDataUsageInfo> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        dataUsageInfoList = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.datausage_item, parent, false);
            // The holder is stored as the tag so that a recycled row can skip the findViewById
            // lookups in the else branch.
            view.setTag(loadWidget(viewHolder, view));
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        setViewData(viewHolder, position);
        return view;
    }

    private ViewHolder loadWidget(ViewHolder viewHolder, View view) {
        viewHolder.dateView = (TextView) view.findViewById(R.id.datausage_item_date);
        viewHolder.mobileView = (TextView) view.findViewById(R.id.datausage_item_mobile);
        viewHolder.wifiView = (TextView) view.findViewById(R.id.datausage_item_wifi);
        viewHolder.mapView = (LinearLayout) view.findViewById(R.id.datausage_item_map);
        return viewHolder;
    }

    private void setViewData(ViewHolder viewHolder, int position) {
        ACNDataUsageInfo item = dataUsageInfoList.get(position);
        viewHolder.dateView.setText(item.getDate());
        viewHolder.mobileView.setText(item.getMobile());
        viewHolder.wifiView.setText(item.getWifi());
        Date day = item.getDay();
        // Visibility is set in both branches because a recycled row may still show the state of
        // the entry it displayed before.
        if (day != null) {
            viewHolder.mapView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mapView.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        TextView dateView;
        LinearLayout mapView;
        TextView mobileView;
        TextView wifiView;
    }

}
