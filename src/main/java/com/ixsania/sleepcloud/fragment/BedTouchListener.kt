/*
 * Turns horizontal swipes on the DeviceFragment's bed image into a sliding animation and a click
 * on one of two text controls. All gesture state lives in fields of the fragment rather than in
 * this listener: the start and current touch points, the two offsets and the direction flag.
 * ACTION_DOWN records the start point, and ACTION_MOVE scrolls the image along with the finger
 * once it has moved more than 25 px. ACTION_UP then either snaps the image back or, past 300 px,
 * plays a short scroll sequence and clicks tv_hard for a left swipe or tv_lift for a right swipe.
 */
package com.ixsania.sleepcloud.fragment

import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixsania.sleepcloud.R

class BedTouchListener(private val fragment: DeviceFragment) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                fragment.mPosX = event.x
                fragment.mPosY = event.y
                // A tap without a move must not reuse the previous swipe's offsets on release.
                fragment.offSet = 0
                fragment.rightOffset = 0

            }
            MotionEvent.ACTION_MOVE -> {
                fragment.mCurPosX = event.x
                fragment.mCurPosY = event.y
                // Only horizontal distance counts, and the vertical positions are recorded but not
                // compared. Example: the finger goes from x=100 to x=450, a delta of 350, which is
                // more than 25, so rightOffset becomes -350. scrollTo(-350, 0) then shifts the
                // image content 350 px to the right.
                if (fragment.mCurPosX - fragment.mPosX > 0 && Math.abs(fragment.mCurPosX - fragment.mPosX) > 25) {
                    //向右滑动
                    fragment.isLeftScroll = false
                    Log.d("手势滑动", "向右滑动")
                    fragment.rightOffset = -(fragment.mCurPosX - fragment.mPosX).toInt()
                    Log.v("偏移量", "${fragment.rightOffset}")
                    fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(fragment.rightOffset, 0)

                } else if (fragment.mCurPosX - fragment.mPosX < 0 && Math.abs(fragment.mCurPosX - fragment.mPosX) > 25) {
                    //向左滑动
                    fragment.isLeftScroll = true
                    Log.d("手势滑动", "向左滑动")
                    // For a left swipe the delta is negative, so offSet comes out positive. Moving
                    // from x=500 to x=120 gives offSet=380, and the content follows the finger to
                    // the left.
                    fragment.offSet = -(fragment.mCurPosX - fragment.mPosX).toInt()
                    fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(fragment.offSet, 0)
                    Log.v("偏移量", "${fragment.offSet}")
                }

            }
            MotionEvent.ACTION_UP -> {
                // isLeftScroll is only set during ACTION_MOVE. A tap with no move therefore keeps
                // the previous direction, but its reset offset of 0 fails the 300 px test and the
                // image just snaps back.
                if (fragment.isLeftScroll) {
                    if (fragment.offSet > 300) {
                        // A release past 300 px runs a three-step sequence. The image jumps to 980
                        // at once, and after 100 ms it jumps to -800 and tv_hard's click listener
                        // runs. After another 50 ms the image returns to 0.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(980, 0)
                        Handler().postDelayed({
                            fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(-800, 0)
                            fragment.requireView().findViewById<TextView>(R.id.tv_hard).callOnClick()
                            Handler().postDelayed({
                                fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(0, 0)
                            }, 50)
                        }, 100)
                    } else {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(0, 0)
                    }
                } else {
                    // This mirrors the left case with the signs flipped: -980, then 800 plus a
                    // click on tv_lift, then 0.
                    if (fragment.rightOffset < -300) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(-980, 0)
                        Handler().postDelayed({
                            fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(800, 0)
                            fragment.requireView().findViewById<TextView>(R.id.tv_lift).callOnClick()
                            Handler().postDelayed({
                                fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(0, 0)
                            }, 50)
                        }, 100)
                    } else {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_bed).scrollTo(0, 0)
                    }
                }
            }
        }
        // Returning true consumes ACTION_DOWN, which is what makes the view keep delivering the
        // MOVE and UP events of the same gesture to this listener.
        return true
    }
}
