/*
 * Holds one comment's author head image, nickname, time text, praise count and content.
 */
package com.ixsania.sleepcloud.bean

data class CommentBean(var imgHead: String,
                       var nickName: String,
                       var time: String,
                       var praise: Int,
                       var content: String)
