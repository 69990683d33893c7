// Stand-in for the achartengine chart library (org.achartengine.ChartFactory), which is not served
// by Maven Central: builds the bar chart view for a dataset and its renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    /**
     * @throws IllegalArgumentException when the dataset and the renderer have different numbers of
     *             series
     */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        if (dataset == null || renderer == null
                || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
        }
        // The type is ignored, so STACKED is not honoured: bars are always drawn side by side.
        return new GraphicalView(context, dataset, renderer);
    }
}
