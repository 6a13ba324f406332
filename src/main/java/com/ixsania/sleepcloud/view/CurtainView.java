package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One curtain half drawn from the left edge; progress 0 = closed (fully drawn), 1 = open (folded).
 * The right half is the same view mirrored in the layout.
 */
public class CurtainView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#8E6CC9"));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() * (1 - progress * 0.85f);
        float fold = width / 6;
        for (int i = 0; i < 6; i++) {
            paint.setAlpha(i % 2 == 0 ? 255 : 190);
            canvas.drawRect(i * fold, 0, (i + 1) * fold, getHeight(), paint);
        }
    }
}
