/*
 * Track record: name and duration are required strings, while img and url may be null.
 */
package com.ixsania.sleepcloud.bean

data class MusicBean(var name: String,
                     var duration: String,
                     var img: String?,
                     var url: String?)
