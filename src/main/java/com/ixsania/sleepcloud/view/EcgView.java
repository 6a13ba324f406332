/*
 * Animates a heartbeat trace by rebuilding one polyline on every draw. While running, a
 * self-reposting Runnable advances a scroll offset every 30 ms and invalidates, and onDraw repeats
 * a fixed beat template every 120 px, shifted left by that offset. When stopped, or when the width
 * is zero, the path is a single horizontal line through the vertical middle. startDraw and stop
 * switch the loop, and detaching from the window drops any pending tick.
 */
package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Heartbeat line: flat while stopped, a scrolling beat trace between startDraw() and stop().
 */
public class EcgView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float offset = 0;
    private boolean drawing = false;
    /**
     * Each tick moves the trace 4 px and reposts itself only while drawing is true, so clearing
     * the flag ends the loop.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            offset += 4;
            invalidate();
            if (drawing) postDelayed(this, 30);
        }
    };

    public EcgView(Context context) {
        this(context, null);
    }

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#FB5E65"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void startDraw() {
        if (!drawing) {
            drawing = true;
            // The guard keeps repeated calls from queuing a second tick, which would double the
            // scroll speed.
            post(tick);
        }
    }

    public void stop() {
        drawing = false;
        removeCallbacks(tick);
        // Zeroing the offset makes the next start begin at the same beat phase.
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), mid = h / 2;
        mPath.reset();
        mPath.moveTo(0, mid);
        if (drawing && w > 0) {
            // one beat every 120 px: P wave, QRS spike, T wave
            float period = 120;
            // Each pair is a fraction of the period along x and a fraction of the view height
            // added to the middle along y; negative values go up, so the spike at .50 reaches mid
            // minus 0.45h, near the top.
            float[][] beat = {{.30f, 0}, {.36f, -.1f}, {.42f, 0}, {.46f, .1f}, {.50f, -.45f}, {.55f, .3f},
                    {.60f, 0}, {.72f, -.15f}, {.84f, 0}, {1f, 0}};
            // Offset 128 gives 128 % 120 = 8, so the first beat's origin is at x = -8 and each
            // later one 120 px further; the last beat may run past the width and is clipped, and
            // consecutive beats join with a flat segment at mid.
            for (float x0 = -(offset % period); x0 < w; x0 += period) {
                for (float[] p : beat) {
                    mPath.lineTo(x0 + p[0] * period, mid + p[1] * h);
                }
            }
        } else {
            mPath.lineTo(w, mid);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
