/*
 * Pairs a Long timeSpan with a statu string, both required at construction.
 */
package com.ixsania.sleepcloud.bean

data class SleepDataBean(var timeSpan:Long,var statu:String)
