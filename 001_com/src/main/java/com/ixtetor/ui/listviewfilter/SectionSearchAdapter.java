/*
 * Feeds the filtered search results to a list, inflating the filter row layout in place of
 * ArrayAdapter's plain text view, and puts the selection icon on the row whose text equals the
 * selected value.
 */
package com.ixtetor.ui.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.ui.R;

import java.util.List;

/**
 * The rows that match the search box, drawn like the section list's rows: the selected value
 * carries the selection mark.
 */
public class SectionSearchAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final String selectedValue;

    public SectionSearchAdapter(Context context, int textViewResourceId, List<String> filtered, String selectedValue) {
        super(context, textViewResourceId, filtered);
        this.inflater = LayoutInflater.from(context);
        this.selectedValue = selectedValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the icon is set in both branches; otherwise a reused row could
        // keep another row's mark.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.listview_filter_row, parent, false);
        String item = getItem(position);
        ((TextView) v.findViewById(R.id.row_title)).setText(item);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // Items must not be null; a null selectedValue marks no row.
        if (item.equals(selectedValue)) {
            icon.setBackgroundResource(R.drawable.ic_map_index_selected);
        } else {
            icon.setBackgroundResource(android.R.color.transparent);
        }
        return v;
    }
}
