/*
 * Holds one community post's author details, title and content, an image that may be null, and its
 * message and love counts.
 */
package com.ixsania.sleepcloud.bean

data class CommunityBean(var headImg : String,
                         var nickName : String,
                         var identity : String,
                         var title : String,
                         var content : String,
                         var img1 : String?,
                         var messageCount : Int,
                         var loveCount : Int)
