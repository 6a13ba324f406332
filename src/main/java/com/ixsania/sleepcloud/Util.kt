/*
 * Two helpers: a short toast from any Context, and error-level logging.
 */
package com.ixsania.sleepcloud

import android.content.Context
import android.util.Log
import android.widget.Toast

fun Context.toast(msg:String){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}

fun log(msg:String){
    Log.e("tag",msg)
}
