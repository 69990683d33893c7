/*
 * Shows the ACNLocationType list given by updateDataSource, one row per type, in both the closed
 * spinner and its drop-down. Every row is built from the layout and view ids passed to the
 * constructor. The list starts empty, so the spinner shows nothing until data arrives.
 */
package com.ixtetor.wifi.android.map.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.android.map.data.ACNLocationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot type spinner of the search panel: one row per ACNLocationType, its icon and name.
 * Position and type id are the same, as the type list starts with id 0.
 */
public class ACNIconSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutRes;
    private final int mImageViewId;
    private final int mTextViewId;
    private List<ACNLocationType> mTypes = new ArrayList<ACNLocationType>();

    public ACNIconSpinnerAdapter(Context context, int layoutRes, int imageViewId, int textViewId) {
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutRes;
        mImageViewId = imageViewId;
        mTextViewId = textViewId;
    }

    public void updateDataSource(List<ACNLocationType> types) {
        // null becomes an empty list so getCount never fails. A non-null list is kept itself, not
        // copied, so later changes to it show after the next notifyDataSetChanged.
        mTypes = types == null ? new ArrayList<ACNLocationType>() : types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public ACNLocationType getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the type's own id, not its position; the two match only while the list
        // starts at id 0 with no gaps.
        return mTypes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which holds only because every row comes from the
        // same layout.
        View row = convertView != null ? convertView : mInflater.inflate(mLayoutRes, parent, false);
        ACNLocationType type = mTypes.get(position);
        ((ImageView) row.findViewById(mImageViewId)).setImageResource(type.getIcon());
        ((TextView) row.findViewById(mTextViewId)).setText(type.getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows use the same layout and binding as the closed spinner.
        return getView(position, convertView, parent);
    }
}
