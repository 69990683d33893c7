// Stand-in for the achartengine chart library (org.achartengine.chart.BarChart): only its bar
// layout type, which ChartFactory takes; the stand-in draws DEFAULT (side by side) bars.
package org.achartengine.chart;

/**
 * Type only; achartengine's BarChart also draws.
 */
public class BarChart {
    public enum Type {
        DEFAULT, STACKED
    }
}
