// Stand-in for the achartengine chart library (org.achartengine.model.CategorySeries): a titled
// list of values; as an XY series value i sits at x = i + 1.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no category names, unlike achartengine's CategorySeries, which keeps one per value.
 */
public class CategorySeries {
    private final String mTitle;
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public void add(double value) {
        mValues.add(value);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle);
        for (int i = 0; i < mValues.size(); i++) {
            series.add(i + 1, mValues.get(i));
        }
        return series;
    }
}
