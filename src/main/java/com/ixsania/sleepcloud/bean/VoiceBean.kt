package com.ixsania.sleepcloud.bean

/**
 * Outer record nesting an OriginResultBean; every property has a default, so construction needs no
 * arguments.
 */
data class VoiceBean(var origin_result: OriginResultBean? = null,var error: Int = 0,var best_result: String? = null, var result_type: String? = null,
                     var results_recognition: List<String>? = null)
