/*
 * The user's internet choice, stored by id; unknown ids map to NONE.
 */
package com.dratavo.code.models

enum class InternetConnectionPreference(val id: Int) {
    NONE(0),
    ALLOW_MOBILE_DATA(1);

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NONE
    }
}
