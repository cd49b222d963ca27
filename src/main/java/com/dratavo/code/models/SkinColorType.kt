/*
 * Models a skin colour grade, linking a local id, a code, a cloud id, a sample drawable and the
 * image SDK's colour enum, with NONE marking an unset grade.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.hair.image.CWImageDefines

enum class SkinColorType(val id: Int, val code: String, val cloudId: Int, val resourceId: Int, val cwImageSkinScalpColor: CWImageDefines.CWImageSkinScalpColor) {
  /**
   * NONE's resourceId is 0, which is never a valid Android resource, so check isSet before loading
   * the drawable.
   */
  NONE(0, "SGXX", 0, 0, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_None),
  SG1(1, "SG1", 1, R.drawable.fitzpatrick1, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT1),
  SG2(2, "SG2", 2, R.drawable.fitzpatrick2, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT2),
  SG3(3, "SG3", 3, R.drawable.fitzpatrick3, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT3),
  SG4(4, "SG4", 4, R.drawable.fitzpatrick4, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT4),
  SG5(5, "SG5", 5, R.drawable.fitzpatrick5, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT5),
  SG6(6, "SG6", 6, R.drawable.fitzpatrick6, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT6);

  fun isSet(): Boolean = this != NONE

  fun getSG1IfUnset(): SkinColorType = if (this == NONE) SG1 else this

  companion object {
    /**
     * Throws for any id outside 0 to 6, whereas fromCloudId falls back to NONE.
     */
    fun fromId(id: Int): SkinColorType {
      SkinColorType.values().forEach {
        if (it.id == id) {
          return it
        }
      }
      throw RuntimeException("Invalid id=$id")
    }

    /**
     * Cloud ids equal the local ids here, so fromCloudId(4) gives SG4 and an unknown value such as
     * 9 gives NONE.
     */
    fun fromCloudId(cloudId: Int): SkinColorType {
      SkinColorType.values().forEach {
        if (it.cloudId == cloudId) {
          return it
        }
      }
      return NONE
    }
  }
}
