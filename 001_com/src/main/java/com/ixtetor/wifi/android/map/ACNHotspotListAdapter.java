/*
 * An ArrayAdapter that draws each hotspot as a row with a type icon, its name and its address.
 * getView inflates the row layout only when no recycled view is offered, caching the child views
 * in a holder kept in the view's tag. setViewData then fills the holder from the list given to the
 * constructor, by position.
 */
package com.ixtetor.wifi.android.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.lib.R;

import java.util.List;

public class ACNHotspotListAdapter extends ArrayAdapter<ACNHotspotInfo> {
    private static final String TAG = ACNHotspotListAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    /**
     * The same list object handed to the superclass; rows are read from it by position, so it must
     * stay in step with the count the ArrayAdapter reports.
     */
    List<ACNHotspotInfo> hotspotInfoList;

    public ACNHotspotListAdapter(Context context, int resource, int textViewResourceId, List<ACNHotspotInfo> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hotspotInfoList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for layout parameters but not attached, because the
            // ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.map_hotspot_item, parent, false);
            holder = new ViewHolder();
            holder = loadWidget(holder, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already has its holder, so findViewById is not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        setViewData(holder, position);

        return convertView;
    }

    private ViewHolder loadWidget(ViewHolder holder, View convertView) {
        holder.iconView = (ImageView) convertView.findViewById(R.id.hotspot_item_icon);
        holder.ssidView = (TextView) convertView.findViewById(R.id.hotspot_item_ssid);
        holder.addressView = (TextView) convertView.findViewById(R.id.hotspot_item_address);
        return holder;
    }

    private void setViewData(ViewHolder holder, int position) {
        ACNHotspotInfo hotspotInfo = hotspotInfoList.get(position);

        // The view named for the SSID shows the hotspot's name.
        holder.ssidView.setText(hotspotInfo.getHotspotName());
        holder.addressView.setText(hotspotInfo.getAddress());

        // Every branch sets an icon, so a recycled row never keeps the icon of its previous
        // hotspot; OTHER and any type not listed share the generic icon.
        switch (hotspotInfo.getHotspotType()) {
            case AIRPORT:
                holder.iconView.setImageResource(R.drawable.ic_map_airport);
                break;
            case CAFE:
                holder.iconView.setImageResource(R.drawable.ic_map_cafe);
                break;
            case CONVENTION_CENTER:
                holder.iconView.setImageResource(R.drawable.ic_map_conference_center);
                break;
            case OFFICE:
                holder.iconView.setImageResource(R.drawable.ic_map_office);
                break;
            case PETROLSTATION:
                holder.iconView.setImageResource(R.drawable.ic_map_gas_station);
                break;
            case HOTEL:
                holder.iconView.setImageResource(R.drawable.ic_map_hotel);
                break;
            case RAIL:
                holder.iconView.setImageResource(R.drawable.ic_map_railway);
                break;
            case RESTAURANT:
                holder.iconView.setImageResource(R.drawable.ic_map_restaurant);
                break;
            case STORES_SHOPS:
                holder.iconView.setImageResource(R.drawable.ic_map_store);
                break;
            case OTHER:
                holder.iconView.setImageResource(R.drawable.ic_map_others);
                break;
            default:
                holder.iconView.setImageResource(R.drawable.ic_map_others);
                break;
        }
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView ssidView;
        TextView addressView;
    }
}
