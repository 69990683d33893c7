/*
 * Regroups the items of a linked adapter into one flat list in which each section letter is
 * followed by its items, and serves both kinds of row to a ListView. updateSections rebuilds every
 * position map from scratch. It runs in the constructor and again whenever the linked adapter
 * reports a change; the observer then passes the change on to this adapter's own observers, so the
 * maps are current before the list asks for counts or views. getCount, getItem, getItemViewType
 * and getView all resolve positions through those maps. SectionListView reads the same labels
 * through getSectionName.
 */
package com.ixtetor.ui.listviewfilter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixtetor.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the items of a linked adapter under A-Z section headers, by their first letter (upper case;
 * anything else goes under '#', which comes last). Items keep their order within a section.
 */
public class SectionListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1,
     * that is 0 and 1.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    /** Adapter position of each header, and its label. */
    public Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
    /** The section letters in display order. */
    public List<Character> sectionList = new ArrayList<Character>();

    private final LayoutInflater inflater;
    private final ListAdapter linkedAdapter;
    /** Adapter position of each item row, and its position in the linked adapter. */
    private final Map<Integer, Integer> itemPositions = new HashMap<Integer, Integer>();
    /**
     * Holds one label per adapter position, headers and items alike, so its size is the row count
     * and a section lookup is a plain index.
     */
    private final List<String> sectionOfPosition = new ArrayList<String>();
    /**
     * Inflated on first use and then reused, so every caller gets the same view instance.
     */
    private View transparentSectionView;

    public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        // The maps are rebuilt before observers are notified, because a notified list asks for
        // counts and views at once.
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                updateSections();
                notifyDataSetInvalidated();
            }
        });
        // Builds the maps for the current contents; without this the list would stay empty until
        // the linked adapter's first change.
        updateSections();
    }

    /**
     * Examples: "apple" gives 'A', "3G" gives '#', "" gives '#', and an accented first letter
     * upper-cases outside A-Z and gives '#'. String.valueOf turns a null item into "null", which
     * files it under 'N'.
     */
    private static char sectionOf(Object item) {
        String text = String.valueOf(item);
        char c = text.isEmpty() ? '#' : Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    private void updateSections() {
        sectionPositions.clear();
        sectionList.clear();
        itemPositions.clear();
        sectionOfPosition.clear();
        // Linked positions per letter; each list stays in linked order because i only rises.
        Map<Character, List<Integer>> bySection = new HashMap<Character, List<Integer>>();
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            char section = sectionOf(linkedAdapter.getItem(i));
            if (!bySection.containsKey(section)) {
                bySection.put(section, new ArrayList<Integer>());
            }
            bySection.get(section).add(i);
        }
        List<Character> letters = new ArrayList<Character>(bySection.keySet());
        java.util.Collections.sort(letters);
        // '#' sorts before the letters; it goes last
        if (letters.remove(Character.valueOf('#'))) {
            letters.add('#');
        }
        // Example: linked items ["Bob", "amy", "Al"] give A:[1,2] and B:[0]. Position 0 is header
        // "A", 1 and 2 map to linked 1 and 2, 3 is header "B", 4 maps to linked 0, and the count
        // is 5.
        int position = 0;
        for (Character letter : letters) {
            String label = String.valueOf(letter);
            sectionList.add(letter);
            sectionPositions.put(position++, label);
            sectionOfPosition.add(label);
            for (Integer linked : bySection.get(letter)) {
                itemPositions.put(position++, linked);
                sectionOfPosition.add(label);
            }
        }
    }

    /**
     * The header pinned over the top of the list (SectionListView places it); it shows the section
     * of the first visible row.
     */
    public View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = inflater.inflate(R.layout.listview_filter_section_view, null);
        }
        return transparentSectionView;
    }

    /**
     * The section label of a position, null outside the list.
     */
    public String getSectionName(int position) {
        // Headers and items both return their section's label; SectionListView hides its pinned
        // header on null, for example on an empty list.
        return position >= 0 && position < sectionOfPosition.size() ? sectionOfPosition.get(position) : null;
    }

    @Override
    public int getCount() {
        return sectionOfPosition.size();
    }

    @Override
    public Object getItem(int position) {
        Integer linked = itemPositions.get(position);
        // A header row returns its label string; an item row returns the linked adapter's item.
        return linked == null ? sectionPositions.get(position) : linkedAdapter.getItem(linked);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the sections are regrouped.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.containsKey(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report disabled so they take no clicks or selection; areAllItemsEnabled
        // returning false makes the list ask here for each position.
        return !sectionPositions.containsKey(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (sectionPositions.containsKey(position)) {
            // The list recycles only views of the same view type, so a convertView passed for a
            // header position is a header layout.
            View header = convertView != null ? convertView : inflater.inflate(R.layout.listview_filter_section_view, parent, false);
            ((TextView) header.findViewById(R.id.listTextView)).setText(sectionPositions.get(position));
            return header;
        }
        // Item rows are drawn by the linked adapter at the item's linked position.
        return linkedAdapter.getView(itemPositions.get(position), convertView, parent);
    }
}
