/*
 * Holds one evaluation entry: a title that may be null, five item texts and an isCheck flag.
 */
package com.ixsania.sleepcloud.bean

data class EvaluateDataBean(var title : String?,
                            var item1 : String,
                            var item2 : String,
                            var item3 : String,
                            var item4 : String,
                            var item5 : String,
                            var isCheck : Boolean)
