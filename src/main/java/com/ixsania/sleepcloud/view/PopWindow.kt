/*
 * Transparent, focusable popup inflated from layout_pop_window that opens beneath a given anchor.
 * A tap outside it, or on either of its two text items, closes it; in this code the items do
 * nothing besides closing.
 */
package com.ixsania.sleepcloud.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ixsania.sleepcloud.R

/**
 * Menu popup of the challenge-alarm screen, dropped below its anchor.
 */
class PopWindow(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.layout_pop_window, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        contentView.findViewById<View>(R.id.tv_pop_rule).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tv_pop_record).setOnClickListener { dismiss() }
    }

    /**
     * Uses the default drop-down placement, left-aligned with the anchor and just below it.
     */
    fun showPopupWindow(anchor: View) {
        showAsDropDown(anchor)
    }
}
