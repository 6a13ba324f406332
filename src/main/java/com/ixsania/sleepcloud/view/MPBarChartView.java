/*
 * Draws a fixed-width horizontal timeline: a row of tick marks with a caption, and above it
 * consecutive coloured bars from a list of SleepDataBean entries. onMeasure fixes the width from
 * mxInterval and sumTimeSpan and takes the height from the layout. onDraw draws the axis and then
 * the bars. setData swaps the list and schedules a redraw.
 */
package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixsania.sleepcloud.bean.SleepDataBean;

import java.util.ArrayList;

public class MPBarChartView extends View{

    private Paint mPaint, xPaint, mTextPaint;
    private int viewWidth;
    private int viewHeight;
    private Context context;

    private ArrayList<SleepDataBean> mData;

    /**
     * Used in the fixed width and as the tick-count divisor; sumTimeSpan 720 equals the minutes
     * from 21:00 to 09:00 named in the caption, and each unit is drawn 2 px wide.
     */
    private int mxInterval = 20;
    private int sumTimeSpan = 720;
    private String startTime = "统计时间为21:00~09:00";
    private String endTime = "09:00";

    public MPBarChartView(Context context) {
        this(context, null);
    }

    public MPBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MPBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色
        mPaint.setColor(Color.parseColor("#4DFFFFFF"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        xPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色
        xPaint.setColor(Color.parseColor("#4DFFFFFF"));
        xPaint.setAntiAlias(true);
        xPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色
        mTextPaint.setColor(Color.parseColor("#99A9B1"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setTextSize(24);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact height spec the previous measured height is kept, which is 0 on the
        // first pass.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = getMeasuredHeight();
        }
        viewHeight = heightSize;

        if (widthMode != MeasureSpec.AT_MOST) {
            widthSize = getMeasuredWidth();
        }
        viewWidth = widthSize;

        // The spec width is discarded: the width is always 20 + 720·2 = 1460 px.
        viewWidth = mxInterval + sumTimeSpan * 2;
        Log.d("坐标轴", "width:"+viewWidth);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
        drawData(canvas);
    }

    private void drawAxis(Canvas canvas) {
        canvas.save();
        Log.v("坐标轴", "控件宽度：" + viewWidth + ",刻度数量：" + viewWidth/sumTimeSpan);
        // Tick count is viewWidth / mxInterval = 1460 / 20 = 73; each tick is drawn at x 20 and
        // the canvas then shifts 27.5 px, so tick i lands at 20 + 27.5·(i−1).
        for (int i = 1; i <= viewWidth / mxInterval; i++) {
            // The caption is drawn only on the first pass, before any shift, at x 40 and 11dp
            // above the bottom.
            if (i == 1) {
                Rect rect = new Rect();
                mTextPaint.getTextBounds(startTime, 0, startTime.length(), rect);
                canvas.drawText(startTime, 40, viewHeight-dp2px(context, 11), mTextPaint);
            }

            // Every fifth tick, the tenths included, is opaque white and the rest are translucent;
            // each rises 10 px from 34dp above the bottom.
            if (i % 10 == 0) {
                xPaint.setColor(Color.parseColor("#ffffff"));
                canvas.drawLine(20, viewHeight-dp2px(context, 34), 20,
                        viewHeight-dp2px(context, 34)-10, xPaint);
            } else if (i % 5 == 0) {
                xPaint.setColor(Color.parseColor("#ffffff"));
                canvas.drawLine(20, viewHeight-dp2px(context, 34), 20,
                        viewHeight-dp2px(context, 34)-10, xPaint);
            } else {
                xPaint.setColor(Color.parseColor("#4dffffff"));
                canvas.drawLine(20, viewHeight-dp2px(context, 34), 20,
                        viewHeight-dp2px(context, 34)-10, xPaint);
            }

            canvas.translate(27.5f, 0);
        }

        // Undoes all the shifts so drawData works in unshifted coordinates.
        canvas.restore();
    }

    private void drawData(Canvas canvas) {
        if (mData == null) {
            return;
        }

        // Bars run left to right from x 20, each timeSpan·2 px wide: entries (status 1, span 30)
        // then (status 3, span 60) give bars from 20 to 80 and from 80 to 200.
        Long timeStart = 20L;
        Long timeEnd = timeStart;
        Log.d("坐标轴", "数据量："+mData.size());
        for (int i=0; i<mData.size(); i++) {
            // All bars share a bottom 43dp above the view's bottom; status 1 reaches 67dp, status
            // 2 reaches 72dp and status 3 reaches 101dp, giving heights of 24, 29 and 58dp.
            if (mData.get(i).getStatu().equals("1")) {
                mPaint.setColor(Color.parseColor("#FFC542"));
                timeEnd = timeStart + mData.get(i).getTimeSpan() * 2L ;
                canvas.drawRect(timeStart,
                        viewHeight-dp2px(context, 34)-dp2px(context, 33),
                        timeEnd,
                        viewHeight-dp2px(context, 43),
                        mPaint);
            } else if (mData.get(i).getStatu().equals("2")) {
                mPaint.setColor(Color.parseColor("#FF565E"));
                timeEnd = timeStart + mData.get(i).getTimeSpan() * 2L ;
                canvas.drawRect(timeStart,
                        viewHeight-dp2px(context, 34)-dp2px(context, 38),
                        timeEnd,
                        viewHeight-dp2px(context, 43),
                        mPaint);
            } else if (mData.get(i).getStatu().equals("3")) {
                mPaint.setColor(Color.parseColor("#22CC62"));
                timeEnd = timeStart + mData.get(i).getTimeSpan() * 2L ;
                canvas.drawRect(timeStart,
                        viewHeight-dp2px(context, 34)-dp2px(context, 67),
                        timeEnd,
                        viewHeight-dp2px(context, 43),
                        mPaint);
            }

            // For any other status timeEnd still equals timeStart, so that entry draws nothing and
            // takes no width.
            timeStart = timeEnd;
        }

    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 11dp at density 1.5 gives 16.5 +
     * 0.5 = 17 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear at the next redraw;
     * postInvalidate lets this run off the UI thread.
     */
    public void setData(ArrayList<SleepDataBean> data) {
        this.mData = data;

        postInvalidate();
    }
}
