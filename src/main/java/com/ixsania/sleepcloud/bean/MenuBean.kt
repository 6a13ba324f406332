/*
 * Mutable record pairing an integer image value with a title string.
 */
package com.ixsania.sleepcloud.bean

data class MenuBean(var img:Int,var title:String)
