/*
 * Mutable data record of three strings and a boolean isAgree flag.
 */
package com.ixsania.sleepcloud.bean

data class FamilyBean(var img:String,var name:String,var identity:String,var isAgree:Boolean)
