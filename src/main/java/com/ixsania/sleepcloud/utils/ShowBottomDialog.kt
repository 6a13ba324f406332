/*
 * Builds dialogs that slide up from the bottom of the screen, span its full width and take only
 * the height their layout needs. Both methods follow the same order: create the themed Dialog,
 * inflate and set its content, configure the window, show it, then find the image buttons and
 * attach click listeners. In the share dialog each of the five buttons shows a toast message and
 * closes the dialog. In the publish dialog one button opens PublishActivity and the other shows a
 * toast. The view field is overwritten on every call.
 */
package com.ixsania.sleepcloud.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.ixsania.sleepcloud.R
import com.ixsania.sleepcloud.activity.PublishActivity

import zzw.library.util.ToastUtil

/*
帮助从底部弹出的 dialog
 */
object ShowBottomDialog {
    private var view: View? = null
    fun shareBottomDialog(context: Context?) {
        // A null context throws NullPointerException here, before any dialog is created.
        val dialog = Dialog(context!!, R.style.DialogTheme)
        view = View.inflate(context, R.layout.bottom_dialog_share, null)
        dialog.setContentView(view!!)
        val window = dialog.window
        // Bottom gravity combined with a MATCH_PARENT width below is what pins the dialog to the
        // bottom edge as a full-width sheet.
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        // Listeners are looked up on the dialog after setContentView; an id missing from the
        // layout makes findViewById return null and this call throw.
        dialog.findViewById<ImageView>(R.id.iv_share_wx_friend).setOnClickListener {
            ToastUtil.showMessage("分享到微信好友")
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_share_wx_friends).setOnClickListener{
            ToastUtil.showMessage("分享到微信朋友圈")
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_share_qq_friend).setOnClickListener {
            ToastUtil.showMessage("分享到QQ")
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_share_qq_friends).setOnClickListener{
            ToastUtil.showMessage("分享到QQ空间")
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_share_wb).setOnClickListener{
            ToastUtil.showMessage("分享到微博")
            dialog.dismiss()
        }
    }

    fun publishBottomDialog(context: Context?) {
        val dialog = Dialog(context!!, R.style.DialogTheme)
        view = View.inflate(context, R.layout.bottom_dialog_publish, null)
        dialog.setContentView(view!!)
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        dialog.findViewById<ImageView>(R.id.iv_publish).setOnClickListener {
            // The activity is started from the caller's context, with no options bundle, before
            // the dialog is dismissed.
            val intent = Intent(context, PublishActivity::class.java)
            ContextCompat.startActivity(context,intent,null)
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_publish_pic).setOnClickListener{
            ToastUtil.showMessage("发图片")
            dialog.dismiss()
        }

    }
}
