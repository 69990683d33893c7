/*
 * A plain holder for one entry of the type list. ACNIconSpinnerAdapter shows its icon and name and
 * returns its id as the row id. ACNHotspotInfoManager keeps it as the type of the last search and
 * puts its name into the last search value.
 */
package com.ixtetor.wifi.android.map.data;

/**
 * A hotspot type as the search panel offers it: id 0 stands for all types, 1..10 for the
 * HotspotType indexes; the icon is a drawable resource and the name the localized label.
 */
public class ACNLocationType {
    private int mId;
    private int mIcon;  // drawable resource id
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        this.mId = value;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int value) {
        this.mIcon = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        this.mName = value;
    }
}
