/*
 * Orders strings alphabetically while ignoring letter case, by delegating to compareToIgnoreCase.
 */
package com.ixtetor.ui.listviewfilter;

import java.util.Comparator;

public  class SectionComparator implements Comparator<String> {
    @Override
    public int compare(String object1, String object2) {
    	return object1.compareToIgnoreCase(object2);
    }
}
