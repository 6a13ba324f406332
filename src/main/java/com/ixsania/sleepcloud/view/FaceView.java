/*
 * Overlays stroked rectangles on whatever lies beneath this view. setFaces replaces the stored
 * list and requests a redraw, and onDraw strokes each stored RectF exactly as given, with no
 * scaling or mapping between coordinate spaces.
 */
package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the detected face rectangles over the camera preview.
 */
public class FaceView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<RectF> mFaces = new ArrayList<>();

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#22CC62"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void setFaces(ArrayList<RectF> faces) {
        // Only references are copied: later changes to the caller's list do not affect drawing,
        // but the RectF objects themselves are shared.
        mFaces.clear();
        mFaces.addAll(faces);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RectF face : mFaces) {
            canvas.drawRect(face, mPaint);
        }
    }
}
