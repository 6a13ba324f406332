/*
 * Draws a vessel-shaped vertical seek bar whose coloured fill rises from the bottom as progress
 * grows, and turns vertical touches into progress. The constructor reads XML attributes into
 * fields, and init builds the paints and the pop-up indicator. onMeasure saves the size that both
 * draw passes and the touch mapping scale from through perHeight. During a press or drag,
 * setMotionProgress sets curProgress, moves the indicator and redraws. On release,
 * getIndicatorTextString scales and rounds that value into progress, which is what onProgressStop
 * receives.
 */
package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixsania.sleepcloud.R;

public class ExclamatorySeekBar extends View{
    private Paint progressPaint;

    /**
     * Saved by onMeasure; drawBackground, drawProgress and perHeight all scale from these, so they
     * stay 0 until the first measure pass.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * 最小进度
     */
    private int minProgress;
    /**
     * 最大进度
     */
    private int maxProgress;
    /**
     * 当前进度
     */
    private int curProgress = 0;

    private Paint mPaint;
    private View mIndicatorContentView;


    /**
     * Created once during construction by initIndicatorContentView, shown or moved by
     * updateIndicator during a drag, and hidden on ACTION_UP.
     */
    private Indicator mIndicator;

    /**
     * 为true时，手指滑动不更新Indicator
     */
    private boolean mIndicatorStayAlways;
    private int mIndicatorColor;
    private int progressColor;
    /**
     * Starts as the XML value that init copies into curProgress; after each release it holds the
     * scaled, rounded value from getIndicatorTextString.
     */
    private int progress;
    private int progressBackground;
    private int mIndicatorTextSize;
    private int mIndicatorTextColor;
    private String mIndicatorTextFormat;
    private int mShowIndicatorType;
    private View mIndicatorTopContentView;

    //显示倍率
    private int displayMultiple;
    //取整倍率
    private int integralMultiple;

    public ExclamatorySeekBar(Context context) {
        this(context, null);
    }

    public ExclamatorySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExclamatorySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any missing attribute falls back to the literal given to its getter, e.g. a max of 100
        // and multiples of 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExclamatorySeekBar);

        minProgress = a.getInt(R.styleable.ExclamatorySeekBar_esb_minProgress, 0);
        maxProgress = a.getInt(R.styleable.ExclamatorySeekBar_esb_maxProgress, 100);
        mIndicatorColor = a.getColor(R.styleable.ExclamatorySeekBar_esb_indicatorColor, Color.parseColor("#40F2F9"));
        mIndicatorTextSize = (int) a.getDimension(R.styleable.ExclamatorySeekBar_esb_indicatorTextSize, 36);
        mIndicatorTextColor = a.getColor(R.styleable.ExclamatorySeekBar_esb_indicatorTextColor, Color.parseColor("#ffffff"));
        progressColor = a.getColor(R.styleable.ExclamatorySeekBar_esb_progressColor, Color.parseColor("#FF5059"));
        progress = a.getInt(R.styleable.ExclamatorySeekBar_esb_progress, 0);
        progressBackground = a.getColor(R.styleable.ExclamatorySeekBar_esb_progressBackground, Color.parseColor("#294350"));
        mIndicatorStayAlways = a.getBoolean(R.styleable.ExclamatorySeekBar_esb_indicatorStayAlways, false);
        displayMultiple = a.getInt(R.styleable.ExclamatorySeekBar_esb_displayMultiple, 1);
        integralMultiple = a.getInt(R.styleable.ExclamatorySeekBar_esb_integralMultiple, 1);
        a.recycle();

        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色
        mPaint.setColor(progressBackground);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        //初始化进度
        curProgress = progress;

        initIndicatorContentView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact spec the view keeps its previous measured size, which is 0 on the first
        // pass.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = getMeasuredWidth();
        }
        viewWidth = widthSize;

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = getMeasuredHeight();
        }
        viewHeight = heightSize;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn after the outline so it paints over it.
        drawBackground(canvas);
        drawProgress(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Width 300 and height 500 give straight sides from (0,80) to (100,460) and from (200,460)
        // to (300,80), a bottom curve through control point (150,500), and a top closed by a cubic
        // that bulges up toward y 20; viewWidth / 3 is integer division, so Math.ceil gets an
        // already whole number.
        Path path = new Path();
        path.moveTo(0, 80);

        path.lineTo((float) Math.ceil(viewWidth / 3), viewHeight - 40);
        path.quadTo((float) Math.ceil(viewWidth / 2), viewHeight, (float) Math.ceil(viewWidth / 3 * 2), viewHeight - 40);
        path.lineTo(viewWidth, 80);
        path.cubicTo(viewWidth, 20, 0, 20, 0, 80);
        path.close();
        canvas.drawPath(path, mPaint);



    }

    private void drawProgress(Canvas canvas) {

        float perHeight = perHeight();

        //贝塞尔曲线右侧控制点的横坐标
        float ctrl_x = ((viewHeight - curProgress * perHeight - 80) - ((viewHeight - 40 - 80) / 0.3f)) / ((viewHeight - 40 - 80) / (- viewWidth * 0.3f));

        Path path = new Path();
        // The left x divides the level by the integer slope (height−40)/(width/3), a line from the
        // origin to the outline's lower-left corner; width 300, height 500 give slope 460/100 = 4,
        // so level 250 gives x 62.5.
        path.moveTo((viewHeight - curProgress * perHeight) / ((viewHeight - 40) / (viewWidth / 3)),
                viewHeight - curProgress * perHeight);
        // Both control points sit 60 px above the level, so the top of the fill is a dome rather
        // than a flat line.
        path.cubicTo((viewHeight - curProgress * perHeight) / ((viewHeight - 40) / (viewWidth / 3)),
                viewHeight - curProgress * perHeight - 60,
                ctrl_x,
                viewHeight - curProgress * perHeight - 60,
                ctrl_x,
                viewHeight - curProgress * perHeight);

        // From the dome's right end the path follows the lower right side and the same bottom
        // curve as drawBackground, and close returns it to the dome's left end.
        path.lineTo(viewWidth / 3 * 2, viewHeight - 40);
        path.quadTo(Math.round(viewWidth / 2), viewHeight, Math.round(viewWidth / 3),
                viewHeight - 40);
        path.close();
        // At 0 nothing is drawn, so an empty bar shows only the background.
        if (curProgress > 0) {
            canvas.drawPath(path, progressPaint);
        }

        canvas.save();


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://在手指按住屏幕后；
                setMotionProgress(event);
                return true;
            case MotionEvent.ACTION_MOVE://在手指移动时；
                setMotionProgress(event);
                return true;
            case MotionEvent.ACTION_UP://当手指离开屏幕时；
                if (mIndicator != null) {
                    mIndicator.hide();
                }
                // Reports progress computed from the last touch by getIndicatorTextString, not
                // curProgress. Without a listener nothing is reported.
                getIndicatorTextString();
                if (mOnIndicatorChangeListener != null) {
                    mOnIndicatorChangeListener.onProgressStop(progress);
                }
                return true;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Pixels per progress unit, using integer division: height 500 and max 100 give 5. A max above
     * the height gives a fraction of a pixel instead of 0. maxProgress must not be 0.
     */
    private float perHeight() {
        return viewHeight >= maxProgress ? viewHeight / maxProgress : (float) viewHeight / maxProgress;
    }

    private void setMotionProgress(MotionEvent event) {
        // Maps y to progress with the pixels per unit that drawProgress uses: height 500 and max 100
        // put y=250 at 250/5 = 50.
        float perHeight = perHeight();
        curProgress = (int) ((viewHeight - (int) event.getY()) / perHeight);
        int x = (int) event.getX();
        int y = (int) event.getY();

        // minProgress is applied first and maxProgress second, so maxProgress wins if the range is
        // inverted; a touch below the bottom gives a negative value that becomes minProgress.
        if (curProgress < minProgress) {
            curProgress = minProgress;
        }
        if (curProgress >= maxProgress) {
            curProgress = maxProgress;
        }
        // The pop-up follows only while y is between 75 and 480 px; outside that band progress
        // still changes and the view redraws, but the indicator stays put.
        if (event.getY() > 75 && event.getY() < 480) {
            Log.i("seekBar", "手指坐标：" + x + "," + y);
            Log.i("seekBar", "当前进度：" + curProgress);
            updateIndicator(event.getY());
        }

        invalidate();
        // Only moves are reported, with the raw curProgress, so a press without a drag fires
        // nothing until release.
        if (event.getAction() == MotionEvent.ACTION_MOVE && mOnIndicatorChangeListener != null) {
            mOnIndicatorChangeListener.onProgressSlide(curProgress);
        }
    }

    private void updateIndicator(float y) {
        // With this flag set, touches never show or move the pop-up.
        if (mIndicatorStayAlways) {
        } else {
            if (mIndicator == null) {
                return;
            }

            // initPop runs before every show or update, and the choice between them follows the
            // current visibility.
            mIndicator.initPop();

            if (mIndicator.isShowing()) {
                mIndicator.update(y);
            } else {
                mIndicator.show(y);
            }
        }
    }


    private void initIndicatorContentView() {
        if (mIndicator == null) {
            // Built once from the colours and text size read in the constructor; the two content
            // view fields are not assigned before this call, and afterwards the inside view the
            // Indicator creates is kept.
            mIndicator = new Indicator(getContext(), this, mIndicatorColor, mShowIndicatorType, mIndicatorTextSize, mIndicatorTextColor, mIndicatorContentView, mIndicatorTopContentView);
            mIndicatorContentView = mIndicator.getInsideContentView();
        }
    }

    /**
     * Takes effect at the next touch or draw; nothing is redrawn here.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }


    public void setDisplayMultiple(int displayMultiple) {
        this.displayMultiple = displayMultiple;
    }

    public void setIntegralMultiple(int integralMultiple) {
        this.integralMultiple = integralMultiple;
    }

    /**
     * Sets the raw value without clamping or notifying the listener; postInvalidate lets this run
     * off the UI thread.
     */
    public void setProgress(int position) {
        curProgress = position;
        postInvalidate();
    }

    public int getProgress() {
        return curProgress;
    }

    /**
     * One listener at a time: setting a new one replaces the old, and null stops both callbacks.
     */
    private onIndicatorChangeListener mOnIndicatorChangeListener;

    public String getIndicatorTextString() {
        Log.d("seekBar", "curProgress="+curProgress+",displayMultiple="+displayMultiple);
        // Divides rounding up, then rounds to the nearest multiple of integralMultiple, with a
        // remainder of exactly half rounding down: current 47 at display 2 gives 24, and integral
        // 5 turns 24 (remainder 4) into 25 but 22 (remainder 2) into 20. The result also
        // overwrites the progress field, and integralMultiple must not be 0 because of the modulo.
        progress = (int)Math.ceil((double)curProgress / displayMultiple);
        Log.d("seekBar", "progress="+progress);
        if (integralMultiple != 1) {
            if (progress % integralMultiple > integralMultiple / 2) {
                progress = progress - progress % integralMultiple + integralMultiple;
            } else {
                progress = progress - progress % integralMultiple;
            }
        }
        return progress + "";
    }


    public void setOnIndicatorChangeListener(onIndicatorChangeListener onIndicatorChangeListener) {
        mOnIndicatorChangeListener = onIndicatorChangeListener;
    }

    //接口类
    public interface onIndicatorChangeListener{
        /**
         * Called with the raw curProgress on each ACTION_MOVE.
         */
        void onProgressSlide(int progress);
        /**
         * Called once per ACTION_UP, after the pop-up is hidden, with the value from
         * getIndicatorTextString.
         */
        void onProgressStop(int progress);
    }
}
