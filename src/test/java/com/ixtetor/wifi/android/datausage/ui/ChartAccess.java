/*
 * Gives tests in other packages the chart's dataset and renderer; init must run first, because
 * both getters return null until it copies them from DataUsageChart after that class's own init.
 */
package com.ixtetor.wifi.android.datausage.ui;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds the data usage chart as ACNDataUsageActivity does, for tests outside this package
 * (getBarDataset is protected).
 */
public class ChartAccess {
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;

	public char init() {
		char unit = DataUsageChart.getInstance().init();
		mDataset = DataUsageChart.getInstance().getBarDataset();
		mRenderer = DataUsageChart.getInstance().getBarRenderer();
		return unit;
	}

	public XYMultipleSeriesDataset dataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer renderer() {
		return mRenderer;
	}
}
