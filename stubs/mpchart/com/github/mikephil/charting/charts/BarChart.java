// Stand-in for MPAndroidChart 3.1.0 (BarChart): a plain View that draws its BarData as bars; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Fills the view, less offsets and x-label room, with one rectangle per entry; unlike
 * MPAndroidChart, it draws no legend, description or y-axis labels.
 */
public class BarChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mExtraOffsets = new float[4];
    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private float mPhaseY = 1f;
    private float mHighlightX = Float.NaN;
    // Geometry of the last draw, used to map a tap back to an x value.
    private float mLeft, mXMin, mScaleX = 1f;

    public BarChart(Context context) { this(context, null); }
    public BarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    /**
     * The drag and scale flags are only stored: this stub never pans or zooms, unlike
     * MPAndroidChart.
     */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    /** Offsets in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left; mExtraOffsets[1] = top; mExtraOffsets[2] = right; mExtraOffsets[3] = bottom;
        invalidate();
    }

    public BarData getData() { return mData; }

    public void setData(BarData data) {
        mData = data;
        mHighlightX = Float.NaN;
        invalidate();
    }

    /** Grows the bars from 0 to their values over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float left = dp(mExtraOffsets[0]), top = dp(mExtraOffsets[1]);
        float right = getWidth() - dp(mExtraOffsets[2]), bottom = getHeight() - dp(mExtraOffsets[3]);
        float labelSize = dp(mXAxis.getTextSize());
        boolean labelsBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mXAxis.isEnabled()) {
            float room = labelSize + dp(mXAxis.getYOffset());
            if (labelsBottom) bottom -= room; else top += room;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        float half = mData.getBarWidth() / 2f;
        float lo = xMin - half, hi = xMax + half;
        // y runs from min(0, lowest) to max(0, highest) with no headroom, where MPAndroidChart
        // adds 10% at the top; equal bounds, as when every value is 0, widen to 0..1.
        if (yMax == yMin) yMax = yMin + 1f;
        float sx = (right - left) / (hi - lo), sy = (bottom - top) / (yMax - yMin);
        mLeft = left; mXMin = lo; mScaleX = sx;
        float zeroY = bottom + yMin * sy;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float l = left + (e.getX() - half - lo) * sx, r = l + mData.getBarWidth() * sx;
                float t = zeroY - e.getY() * mPhaseY * sy;
                if (e.getX() == mHighlightX) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(set.getHighLightAlpha());
                } else {
                    mPaint.setColor(set.getColor());
                }
                canvas.drawRect(l, Math.min(t, zeroY), r, Math.max(t, zeroY), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(String.valueOf(e.getY()), (l + r) / 2f, Math.min(t, zeroY) - dp(2), mPaint);
                }
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(labelSize);
            float y = labelsBottom ? bottom + dp(mXAxis.getYOffset()) + labelSize : top - dp(mXAxis.getYOffset());
            // One label per whole x between the bar edges, ignoring the label count MPAndroidChart
            // honours; bars at 0 to 6 with width 0.85 span -0.425..6.425 and get labels 0 to 6.
            for (int x = (int) Math.ceil(lo); x <= hi; x++) {
                float px = left + (x - lo) * sx;
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x), px, y, mPaint);
                if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, top, px, bottom, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        // The y axes are only gray lines here, with no labels or grid.
        if (mAxisLeft.isEnabled()) canvas.drawLine(left, top, left, bottom, mPaint);
        if (mAxisRight.isEnabled()) canvas.drawLine(right, top, right, bottom, mPaint);
    }

    /** A tap on a bar highlights it; a second tap on it clears the highlight. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = Math.round(mXMin + (event.getX() - mLeft) / mScaleX);
            mHighlightX = x == mHighlightX ? Float.NaN : x;
            invalidate();
            performClick();
        }
        return true;
    }
}
