/*
 * Carries playback state as separate mutable flags, plus duration and progress numbers.
 */
package com.ixsania.sleepcloud.events

data class MusicEvent(
    var startPlay: Boolean,
    var stopPlay: Boolean,
    var prev: Boolean,
    var next: Boolean,
    var duration: Int,
    var currentProgress: Int
)
