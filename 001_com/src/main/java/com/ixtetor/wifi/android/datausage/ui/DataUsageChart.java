/*
 * Prepares a two-series bar chart of daily mobile and Wi-Fi traffic for the current billing
 * period, using AChartEngine datasets and renderers. A single lazily created instance holds all
 * chart state in fields. init() queries the per-day traffic, converts it to one display unit,
 * builds the day labels for the billing period, finds today's position, sizes both axes and then
 * returns the unit. getBarDataset() and getBarRenderer() only read those fields, so init() must
 * run before either of them, and calling init() again rebuilds the state in place. The x axis
 * opens as a window of a few days around today and can be panned across the whole period.
 */
package com.ixtetor.wifi.android.datausage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class DataUsageChart
{
    /**
     * Created lazily by getInstance; the constructor is private, so no other instance can be built
     * from outside.
     */
    static DataUsageChart instance;

    /**
     * Number of days shown on each side of today when the x window first opens.
     */
    private static int GAP_DAY = 3;
    /**
     * Number of equal intervals the y axis is split into, giving Y_LABELS + 1 labels that start at
     * 0.
     */
    private static int Y_LABELS = 5;

    List<DataTrafficItem> bgItemList = new ArrayList<DataTrafficItem>();
    List<ACNDataUsageInfo> uiItemList = new ArrayList<ACNDataUsageInfo>();
    List<String> xLabelsList = new ArrayList<String>();
    List<Integer> yLabelsList = new ArrayList<Integer>();
    List<Double> mobileList = new ArrayList<Double>();
    List<Double> wifiList = new ArrayList<Double>();

    /**
     * Primitive copies of mobileList and wifiList that getBarDataset hands to the chart as its two
     * series.
     */
    double[] mobileDoubleArray;
    double[] wifiDoubleArray;

    /**
     * Data unit chosen from the largest raw daily total; every plotted value is expressed in it,
     * and init returns it.
     */
    char unit;
    double maxYValue;
    double maxMobile;
    double maxWifi;
    /**
     * Top of the y axis, a multiple of 10 that is strictly above the larger series maximum.
     */
    int maxYLabel;
    double xAxisBegin;
    double xAxisEnd;
    double yAxisBegin;
    double yAxisEnd;
    int billDay;
    /**
     * 1-based index of today in xLabelsList, or 0 when today is not among the billing period
     * labels.
     */
    int todayPosition;
    /**
     * Number of days in the billing period, which equals the number of x labels.
     */
    int dayOfBill;

    Context mContext;
    ACNSharedPreferences mPreferences;

    private DataUsageChart()
    {
        mContext = IxtetorWifiApplication.getContext();
        mPreferences = new ACNSharedPreferences();
    }

    /**
     * Double-checked locking lets only the first caller build the instance, while later calls
     * return it without synchronizing.
     */
    public static DataUsageChart getInstance()
    {
        if (instance == null)
        {
            synchronized (DataUsageChart.class)
            {
                if (instance == null)
                {
                    instance = new DataUsageChart();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the bar dataset from the mobile and Wi-Fi values.
     * 
     * @return the XY multiple bar dataset
     */
    protected XYMultipleSeriesDataset getBarDataset()
    {
        String mobile = mContext.getResources().getString(R.string.data_usage_mobile_data_title);
        String wifi = mContext.getResources().getString(R.string.data_usage_wifi_data_title);
        String[] titles = new String[] { mobile, wifi };
        List<double[]> values = new ArrayList<double[]>();
        values.add(mobileDoubleArray);
        values.add(wifiDoubleArray);
        return buildBarDataset(titles, values);
    }

    /**
     * Each title pairs with the value array at the same index, so values must hold at least as
     * many arrays as there are titles; each array becomes one category series, converted to an XY
     * series.
     */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values)
    {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++)
        {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++)
            {
                series.add(v[k]);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    public XYMultipleSeriesRenderer getBarRenderer()
    {
        int bar_mobile = mContext.getResources().getColor(R.color.chart_bar_mobile);
        int bar_wifi = mContext.getResources().getColor(R.color.chart_bar_wifi);
        int[] colors = new int[] { bar_mobile, bar_wifi };
        int[] margins = new int[] { 20, 30, 0, 0 };
        // Panning on x is bounded to the whole billing period, from 0 to one past the last day,
        // and on y to 0 through the top label.
        double[] panLimits = new double[] { 0, dayOfBill + 1, 0, yAxisEnd };
        double[] axisRange = new double[] { xAxisBegin, xAxisEnd, yAxisBegin, yAxisEnd };
        XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

        setChartSettings(renderer, axisRange[0], axisRange[1], axisRange[2], axisRange[3]);

        // With more than one Wi-Fi value the bars get a positive spacing; with zero or one value a
        // negative spacing is used instead.
        if (wifiList != null && wifiList.size() > 1)
        {
            renderer.setBarSpacing(0.5);
        }
        else
        {
            renderer.setBarSpacing(-0.5);
        }
        renderer.setMargins(margins);
        renderer.setMarginsColor(mContext.getResources().getColor(R.color.main_background));
        renderer.setPanLimits(panLimits);
        return renderer;
    }

    /**
     * Builds a bar multiple series renderer to use the provided colors.
     * 
     * @param colors
     *            the series renderers colors
     * @return the bar multiple series renderer
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors)
    {
        // Adds one series renderer per color in the same order as the dataset's series, so index 0
        // colors mobile and index 1 colors Wi-Fi.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = colors.length;
        for (int i = 0; i < length; i++)
        {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets a few of the series renderer settings.
     * 
     * @param renderer
     *            the renderer to set the properties to
     * @param xMin
     *            the minimum value on the x axis
     * @param xMax
     *            the maximum value on the x axis
     * @param yMin
     *            the minimum value on the y axis
     * @param yMax
     *            the maximum value on the y axis
     */

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax, double yMin, double yMax)
    {
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        // Numeric x labels are turned off and replaced by one day text label per position,
        // starting at 1.
        renderer.setXLabels(0);
        for (int i = 0; i < xLabelsList.size(); i++)
        {
            String label = xLabelsList.get(i);
            renderer.addXTextLabel(i + 1, label);
        }
        renderer.setYLabels(0);
        // Walks every integer from 0 to maxYLabel and adds a text label wherever it equals a
        // computed label value, so labels go in ascending order and any value above maxYLabel is
        // skipped.
        for (int i = 0; i <= maxYLabel; i++)
        {
            for (int j = 0; j < yLabelsList.size(); j++)
            {
                int label = yLabelsList.get(j);
                if (label == i)
                {
                    renderer.addYTextLabel(i, label + " ");
                }
            }
        }
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);
        renderer.setShowCustomTextGrid(true); // vertical lines for each x
        renderer.setShowLegend(false);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        // Axis color
        renderer.setShowAxes(true);
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, mContext.getResources().getColor(R.color.chart_bar_wifi));
        // Highlights today's day label in the Wi-Fi bar color; todayPosition is 0 when today falls
        // outside the period.
        renderer.setXLabelPosition(todayPosition);
        renderer.setXLabelColor(todayPosition, mContext.getResources().getColor(R.color.chart_bar_wifi));

        // Axis range, X/Y
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);

    }

    public char init()
    {
        // Order matters: initData sets billDay and the series maxima that initXAxisValue and
        // initYAxisValue then read.
        initData();
        initXAxisValue();
        initYAxisValue();
        return unit;
    }

    private void initData()
    {
        mobileList.clear();
        wifiList.clear();
        uiItemList.clear();

        billDay = mPreferences.getMonthlyBillDate();
        // maxYValue is reset before transformFormat runs, so it holds only this query's largest
        // daily total.
        maxYValue = 0;
        bgItemList = DataUsageManager.getInstance().queryThisMonthTrafficByDay( billDay);
        transformFormat();
        unit = DisplayUtils.getDataUnit(String.valueOf(maxYValue)); // unit is based on maxYValue

        // Walks uiItemList from last to first, so the series hold the days in the reverse of the
        // query's order; each raw total is formatted to two decimals in the chosen unit and parsed
        // back to a double.
        for (int i = uiItemList.size() - 1; i > -1; i--)
        {
            String mobileDataSize = uiItemList.get(i).getMobile();
            String mobileFormatData = DisplayUtils.formatDataSize(mobileDataSize, "#.00", unit);
            mobileList.add(Double.parseDouble(mobileFormatData));

            String wifiDataSize = uiItemList.get(i).getWifi();
            String wifiFormatData = DisplayUtils.formatDataSize(wifiDataSize, "#.00", unit);
            wifiList.add(Double.parseDouble(wifiFormatData));
        }
        maxMobile = getMaxValue(mobileList);
        maxWifi = getMaxValue(wifiList);

        // The arrays are rebuilt at the current list sizes on every init, so an empty query gives
        // empty series.
        mobileDoubleArray = new double[mobileList.size()];
        wifiDoubleArray = new double[wifiList.size()];
        for (int i = 0; i < mobileList.size(); i++)
        {
            mobileDoubleArray[i] = mobileList.get(i);
        }
        for (int i = 0; i < wifiList.size(); i++)
        {
            wifiDoubleArray[i] = wifiList.get(i);
        }
    }

    private double getMaxValue(List<Double> list)
    {
        // Starting from 0 means an empty list, or one holding only negative values, yields 0.
        double max = 0;
        for (double d : list)
        {
            if (max < d)
            {
                max = d;
            }
        }
        return max;
    }

    private void initXAxisValue()
    {
        xLabelsList.clear();
        getBillingDays(billDay);
        dayOfBill = xLabelsList.size();

        todayPosition = getTodayPosition();
        
        // When today is the first day, the window spans 0 to 2 * GAP_DAY, which is 0 to 6.
        if (todayPosition == 1)
        {
            xAxisBegin = 0;
            xAxisEnd = GAP_DAY * 2;
        }
        else
        {
            // Otherwise the window reaches GAP_DAY days on each side of today and is clamped to
            // 0.5 and dayOfBill + 0.5. Examples with 30 days: today at 10 gives 6.5 to 13.5, today
            // at 2 gives 0.5 to 5.5, and today at 29 gives 25.5 to 30.5. When today is not found
            // (0), the window is 0.5 to 3.5.
            int beginDay = todayPosition - GAP_DAY;
            if (beginDay > 0)
            {
                xAxisBegin = beginDay - 0.5;
            }
            else
            {
                xAxisBegin = 0.5;
            }

            int endDay = todayPosition + GAP_DAY;
            if (endDay > dayOfBill)
            {
                xAxisEnd = dayOfBill + 0.5;
            }
            else
            {
                xAxisEnd = endDay + 0.5;
            }
        }
    }

    private void initYAxisValue()
    {
        yLabelsList.clear();
        yAxisBegin = 0;

        double maxValue = maxMobile > maxWifi ? maxMobile : maxWifi;
        // The cast binds before the division, so the maximum is truncated, rounded down to a
        // multiple of 10 and raised by 10. For example, 37.5 gives 40 with labels 0, 8, 16, 24, 32
        // and 40; 40 gives 50; and 0 gives 10 with a step of 2. Every multiple of 10 splits evenly
        // into five steps.
        maxYLabel = (int) maxValue / 10 * 10 + 10;
        int yLabelOne = maxYLabel / Y_LABELS;
        for (int i = 0; i <= Y_LABELS; i++)
        {
            yLabelsList.add(yLabelOne * i);
        }
        yAxisEnd = maxYLabel;
    }

    /**
     * @return the 1-based position of today among the x labels, or 0 if today is not among them
     */
    private int getTodayPosition()
    {
        int position = 0;
        Calendar calendar = Calendar.getInstance();
        // Uses the same MM-dd pattern as getBillingDays so the string comparison can match;
        // neither string includes the year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String nowDay = format.format(calendar.getTime());
        for (int i = 0; i < dayOfBill; i++)
        {
            String label = xLabelsList.get(i);
            if (label.equals(nowDay))
            {
                position = i + 1;
                break;
            }
        }
        return position;
    }

    private void transformFormat()
    {
        for (DataTrafficItem item : bgItemList)
        {
            Date date = item.getDateTime();
            // A missing date falls back to 1-1; month and day are not zero-padded, unlike the
            // MM-dd axis labels.
            String month_day = "1-1";
            if (date != null)
            {
                // Date.getMonth is zero-based, so 1 is added to get the calendar month.
                int month = date.getMonth() + 1;
                int day = date.getDate();
                month_day = month + "-" + day;
            }

            // Received and sent bytes are summed for each network, and each total can raise
            // maxYValue, which later picks the display unit.
            long mobileData = item.getMobileReceived() + item.getMobileSent();
            String mobile = String.valueOf(mobileData);

            long wifiData = item.getWiFiReceived() + item.getWiFiSent();
            String wifi = String.valueOf(wifiData);

            maxYValue = Math.max(maxYValue, mobileData);
            maxYValue = Math.max(maxYValue, wifiData);

            ACNDataUsageInfo info = new ACNDataUsageInfo();
            info.setDate(month_day);
            info.setMobile(mobile);
            info.setWifi(wifi);
            uiItemList.add(info);
        }
    }

    private void getBillingDays(int billingDay)
    {
        // Both ends are truncated to midnight so the loop counts whole days, whatever the time of
        // day.
        Date fromDate = DataUsageManager.getInstance().getLatestBillingDate(billingDay); // Date begin
        Calendar from = Calendar.getInstance();
        from.setTime(fromDate);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        Date toDate = getNextBillingDate(billingDay); // Date end
        Calendar to = Calendar.getInstance();
        to.setTime(toDate);
        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);
        // The start is inclusive and the end exclusive; for example, a period from 03-15 to 04-15
        // yields 31 labels, 03-15 through 04-14.
        while (from.before(to))
        { // one label for each day of the billing period
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            String label = format.format(from.getTime());
            xLabelsList.add(label);
            from.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The result keeps the current time of day; getBillingDays truncates it to midnight before
     * use.
     */
    public Date getNextBillingDate(int billingDay)
    {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        if (today.getDate() < billingDay)
        { // billing day is still ahead in the current month
            // For example, billing day 31 on the 10th of a 30-day month moves to the 1st of next
            // month, while billing day 15 on the 10th gives the 15th of this month.
            if (billingDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH))
            { // billDay is 31 but current month is feb
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
            }
            else
            {
                cal.set(Calendar.DAY_OF_MONTH, billingDay);
            }
        }
        else
        {
            // The billing day has been reached or has passed, so the next billing date falls in
            // the following month, or on the 1st of the month after when that month is too short.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // The day is set to 1 before the month is added, so a late current day cannot roll
            // over into the month after. For example, billing day 15 on the 20th gives the 15th of
            // next month, and billing day 31 when next month has 30 days gives the 1st of the
            // month after.
            cal.add(Calendar.MONTH, 1);
            if (billingDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH))
            {
                cal.add(Calendar.MONTH, 1);
            }
            else
            {
                cal.set(Calendar.DAY_OF_MONTH, billingDay);
            }
        }
        return cal.getTime();
    }
}
