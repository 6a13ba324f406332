/*
 * Wraps a non-focusable PopupWindow holding one TextView that floats to the right of the seek bar.
 * The owner calls initPop to refresh the text from the bar, show to open it at a given y, update
 * to move it as the finger moves, and hide to dismiss it; show and update never change the text.
 */
package com.ixsania.sleepcloud.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bubble beside an ExclamatorySeekBar showing its rounded value at the finger's height.
 */
public class Indicator {
    private final ExclamatorySeekBar mSeekBar;
    private final PopupWindow mPopup;
    private final TextView mInsideContentView;

    public Indicator(Context context, ExclamatorySeekBar seekBar, int indicatorColor, int showIndicatorType, int textSize,
                     int textColor, View indicatorContentView, View indicatorTopContentView) {
        mSeekBar = seekBar;
        mInsideContentView = new TextView(context);
        mInsideContentView.setGravity(Gravity.CENTER);
        mInsideContentView.setPadding(16, 8, 16, 8);
        mInsideContentView.setBackgroundColor(indicatorColor);
        mInsideContentView.setTextColor(textColor);
        // textSize is taken as raw pixels, not scaled units.
        mInsideContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Not focusable, so touches keep reaching the seek bar while the bubble is open.
        mPopup = new PopupWindow(mInsideContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    public View getInsideContentView() {
        return mInsideContentView;
    }

    /** Refreshes the text from the bar's current progress. */
    public void initPop() {
        mInsideContentView.setText(mSeekBar.getIndicatorTextString());
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void show(float y) {
        // An x offset of the bar's width puts the bubble at its right edge; since a drop-down
        // starts below the anchor, subtracting the height makes y count from the bar's top: height
        // 400 and y 100 give offset -300, the bubble's top 100 px below the bar's top.
        mPopup.showAsDropDown(mSeekBar, mSeekBar.getWidth(), (int) y - mSeekBar.getHeight());
    }

    public void update(float y) {
        // Same offsets as show; -1 for width and height keeps the current size.
        mPopup.update(mSeekBar, mSeekBar.getWidth(), (int) y - mSeekBar.getHeight(), -1, -1);
    }

    public void hide() {
        mPopup.dismiss();
    }
}
