// Stand-in for the achartengine chart library (org.achartengine.renderer.XYMultipleSeriesRenderer),
// which is not served by Maven Central: the settings the data usage bar chart sets, kept for
// GraphicalView to draw with; those it does not draw (title text sizes, automatic label counts, zoom,
// y panning, legend) are taken and dropped. setXLabelPosition/setXLabelColor mark one x label
// (today) in its own colour.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();
    private double mBarSpacing;
    private int[] mMargins = { 20, 30, 10, 20 };
    private int mMarginsColor = Color.TRANSPARENT;
    private double[] mPanLimits;
    private float mLabelsTextSize = 10;
    private boolean mPanXEnabled = true;
    private boolean mShowCustomTextGrid;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private boolean mShowAxes = true;
    private int mAxesColor = Color.LTGRAY;
    private int mLabelsColor = Color.LTGRAY;
    private int mXLabelsColor = Color.LTGRAY;
    private int mYLabelsColor = Color.LTGRAY;
    private int mXLabelPosition;
    private final Map<Integer, Integer> mXLabelColors = new TreeMap<Integer, Integer>();
    /**
     * Unset bounds stay 0 here. In achartengine they start out unset, and an unset axis is fitted
     * to the data.
     */
    private double mXAxisMin;
    private double mXAxisMax;
    private double mYAxisMin;
    private double mYAxisMax;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public double getBarSpacing() {
        return mBarSpacing;
    }

    /** Margins top, left, bottom, right in pixels. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    /** x min, x max, y min, y max that panning may reach. */
    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    /** Number of automatic x labels; none are drawn here, only the text labels. */
    public void setXLabels(int xLabels) {
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void setYLabels(int yLabels) {
    }

    public void addYTextLabel(double y, String text) {
        mYTextLabels.put(y, text);
    }

    public Map<Double, String> getYTextLabels() {
        return mYTextLabels;
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    /** Only panning along x is drawn. */
    public void setPanEnabled(boolean x, boolean y) {
        mPanXEnabled = x;
    }

    public boolean isPanXEnabled() {
        return mPanXEnabled;
    }

    public void setShowCustomTextGrid(boolean show) {
        mShowCustomTextGrid = show;
    }

    public boolean isShowCustomTextGrid() {
        return mShowCustomTextGrid;
    }

    public void setShowLegend(boolean show) {
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setShowAxes(boolean show) {
        mShowAxes = show;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    /** The colour of the x label at the given 1-based position. */
    public int getXLabelsColor(int position) {
        Integer color = mXLabelColors.get(position);
        return color != null ? color : mXLabelsColor;
    }

    /** The y labels' colour; the stand-in has one y scale, so scale is not used. */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    /** The 1-based position of the x label that gets a colour of its own (0: none). */
    public void setXLabelPosition(int position) {
        mXLabelPosition = position;
    }

    public void setXLabelColor(int position, int color) {
        if (position > 0) {
            mXLabelColors.put(position, color);
        }
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }
}
