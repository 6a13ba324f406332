/*
 * All properties have defaults, allowing no-argument construction; result nests a ResultBean.
 */
package com.ixsania.sleepcloud.bean

data class OriginResultBean(var corpus_no: Long = 0,var err_no: Int = 0,var result: ResultBean? = null, var sn: String? = null,
                            var voice_energy: Double = 0.0) {
}
