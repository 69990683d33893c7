// Stand-in for the achartengine chart library (org.achartengine.GraphicalView), which is not
// served by Maven Central: a view that draws the dataset as side-by-side bars with the renderer's
// colours, axis range, text labels and margins, and pans along x by dragging, within the pan
// limits. Nothing more (no zoom, no legend, no other chart types).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastTouchX;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = mRenderer.getMargins();
        int width = getWidth();
        int height = getHeight();
        float left = margins[1] + mRenderer.getLabelsTextSize() * 2;
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2] - mRenderer.getLabelsTextSize() * 2;
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawColor(mRenderer.getMarginsColor());

        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        if (xMax <= xMin || yMax <= yMin) {
            return;
        }
        double xScale = (right - left) / (xMax - xMin);
        double yScale = (bottom - top) / (yMax - yMin);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int seriesCount = mDataset.getSeriesCount();
        double groupWidth = xScale / (1 + Math.max(0, mRenderer.getBarSpacing()));
        double barWidth = seriesCount > 0 ? groupWidth / seriesCount : groupWidth;
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            mPaint.setColor(s < mRenderer.getSeriesRendererCount()
                    ? mRenderer.getSeriesRendererAt(s).getColor() : 0xFF808080);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = left + (series.getX(i) - xMin) * xScale - groupWidth / 2 + s * barWidth;
                double y = bottom - (Math.max(series.getY(i), yMin) - yMin) * yScale;
                canvas.drawRect((float) x, (float) y, (float) (x + barWidth), bottom, mPaint);
            }
        }
        canvas.restore();

        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        if (mRenderer.isShowAxes()) {
            mPaint.setColor(mRenderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, mPaint);
            canvas.drawLine(left, top, left, bottom, mPaint);
        }
        // Only the custom text labels are drawn; the real chart also draws numeric axis labels
        // unless their count is set to zero.
        mPaint.setTextAlign(mRenderer.getXLabelsAlign());
        int position = 0;
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            position++;
            double x = label.getKey();
            if (x < xMin || x > xMax) {
                continue;
            }
            float px = (float) (left + (x - xMin) * xScale);
            if (mRenderer.isShowCustomTextGrid()) {
                mPaint.setColor(mRenderer.getLabelsColor() & 0x40FFFFFF);
                canvas.drawLine(px, top, px, bottom, mPaint);
            }
            mPaint.setColor(mRenderer.getXLabelsColor(position));
            canvas.drawText(label.getValue(), px, bottom + mRenderer.getLabelsTextSize() * 1.2f, mPaint);
        }
        mPaint.setTextAlign(mRenderer.getYLabelsAlign());
        mPaint.setColor(mRenderer.getYLabelsColor());
        for (Map.Entry<Double, String> label : mRenderer.getYTextLabels().entrySet()) {
            double y = label.getKey();
            if (y < yMin || y > yMax) {
                continue;
            }
            float py = (float) (bottom - (y - yMin) * yScale);
            canvas.drawText(label.getValue(), left - 2, py + mRenderer.getLabelsTextSize() / 3, mPaint);
        }
    }

    /**
     * Dragging sideways moves the visible x range, kept inside the pan limits.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x panning is done; the real view can also pan along y when that is enabled.
        if (!mRenderer.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int[] margins = mRenderer.getMargins();
                float plotWidth = getWidth() - margins[1] - margins[3];
                double range = mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
                if (plotWidth > 0 && range > 0) {
                    double dx = (mLastTouchX - event.getX()) * range / plotWidth;
                    panX(dx);
                }
                mLastTouchX = event.getX();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void panX(double dx) {
        double min = mRenderer.getXAxisMin() + dx;
        double max = mRenderer.getXAxisMax() + dx;
        double[] limits = mRenderer.getPanLimits();
        if (limits != null && limits.length >= 2) {
            if (min < limits[0]) {
                max += limits[0] - min;
                min = limits[0];
            }
            if (max > limits[1]) {
                min -= max - limits[1];
                max = limits[1];
            }
        }
        mRenderer.setXAxisMin(min);
        mRenderer.setXAxisMax(max);
        invalidate();
    }
}
