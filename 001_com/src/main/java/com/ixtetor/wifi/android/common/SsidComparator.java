/*
 * Orders strings alphabetically, ignoring case, by delegating to String.compareToIgnoreCase.
 */
package com.ixtetor.wifi.android.common;

import java.util.Comparator;

public class SsidComparator implements Comparator<String> {

    @Override
    public int compare(String object1, String object2) {
        return object1.compareToIgnoreCase(object2);
        
    }
}
