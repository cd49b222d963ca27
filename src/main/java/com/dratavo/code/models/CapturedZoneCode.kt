/*
 * Maps cloud zone numbers and codes to captured-zone entries; only the HEAD_AREA entries carry a
 * string resource, the rest hold 0.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class CapturedZoneCode(val cloudId: Int, val code: String, val stringId: Int) {
    NONE(-1, "XX", 0),
    WRINKLE_LEFT(2, "21", 0),
    WRINKLE_RIGHT(6, "11", 0),
    DARK_CIRCLE(3, "22", 0),
    T_ZONE(1, "2", 0),
    U_ZONE(5, "25", 0),

    HEAD_AREA1(1, "1", R.string.spot1),
    HEAD_AREA2(2, "2", R.string.spot2),
    HEAD_AREA3(3, "3", R.string.spot3),
    HEAD_AREA4(4, "4", R.string.spot4),
    HEAD_AREA5(5, "5", R.string.spot5),
    ;

    companion object {
        fun fromCloudId(cloudId: Int): CapturedZoneCode {
            // Cloud ids repeat, so the first declared entry wins: 2 yields WRINKLE_LEFT, never
            // HEAD_AREA2, and unknown ids yield NONE.
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
