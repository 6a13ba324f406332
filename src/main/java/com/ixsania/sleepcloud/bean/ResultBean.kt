/*
 * Wraps a nullable list of words, which is null by default.
 */
package com.ixsania.sleepcloud.bean

data class ResultBean(var word:List<String>? = null){
}
