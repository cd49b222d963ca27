/*
 * Maps a gender value between local ids, short codes, label strings, cloud ids and the image SDK's
 * gender enum, with lookups that fall back to NONE.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.hair.image.CWImageDefines

enum class GenderType(val id: Int, val code: String, val textId: Int, val cloudId: Int, val cwImageGender: CWImageDefines.CWImageGender) {
  NONE(0, "XX", R.string.gender, 3, CWImageDefines.CWImageGender.kCWImageGender_None),
  MALE(1, "M", R.string.male, 1, CWImageDefines.CWImageGender.kCWImageGender_Male),
  FEMALE(2, "F", R.string.female, 2, CWImageDefines.CWImageGender.kCWImageGender_Female);

  val isSet get() = this != NONE

  /**
   * Gives a usable gender when none was chosen, while MALE and FEMALE pass through unchanged.
   */
  val femaleIfUnset get() = if (this == NONE) FEMALE else this

  companion object {
    fun fromId(id: Int): GenderType {
      GenderType.values().forEach {
        if (it.id == id) {
          return it
        }
      }
      return NONE
    }

    fun fromCloudId(cloudId: Int): GenderType {
      GenderType.values().forEach {
        if (it.cloudId == cloudId) {
          return it
        }
      }
      return NONE
    }
  }
}
