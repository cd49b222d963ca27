/*
 * Maps each ethnicity choice to a numeric id, a two-letter code, a display string resource, a
 * cloudId and the SDK's skin and scalp colour constant. NONE stands for an unset value.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageSkinScalpColor

enum class EthnicityType(
    val id: Int,
    val code: String,
    val textId: Int,
    val cloudId: Int,
    val cwImageSkinScalpColor: CWImageSkinScalpColor
) {
    /**
     * id and cloudId are equal in every entry, so fromId and fromCloudId return the same entry for
     * the same number.
     */
    NONE(0, "XX", R.string.ethnicity, 0, CWImageSkinScalpColor.kCWImageSkinScalpColor_None),
    ASIAN_EAST(1, "AE", R.string.ethnicity_asianEast, 1, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinAsianEast), // default
    SOUTH_ASIAN(2, "SA", R.string.ethnicity_SAsian, 2, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinSouthAsian),
    CAUCASIAN(3, "CA", R.string.ethnicity_caucasian, 3, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinCaucasian),
    DARK_SKIN(4, "DS", R.string.ethnicity_dark_skins, 4, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinDarkSkins),
    HISPANIC(5, "HI", R.string.ethnicity_hispanic, 5, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinHispanic),
    MIDDLE_EAST(6, "ME", R.string.ethnicity_middleEast, 6, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinMiddleEast),
    SE_ASIAN(7, "AS", R.string.ethnicity_southeast_asian, 7, CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinSEAsian);

    /**
     * True for every entry except NONE.
     */
    fun isSet(): Boolean { return this != NONE }
    /**
     * Replaces only NONE, so the result's colour is never kCWImageSkinScalpColor_None.
     */
    fun getAsianEastIfUnset(): EthnicityType { return if(this == NONE) ASIAN_EAST else this }

    companion object {
        /**
         * Unknown ids yield NONE, e.g. fromId(9); fromId(0) also yields NONE by direct match.
         */
        fun fromId(id: Int): EthnicityType {
            val ethnicityType = values().firstOrNull { item -> item.id == id }
            return ethnicityType ?: NONE
        }
        /**
         * Same lookup keyed on cloudId; unmatched values give NONE.
         */
        fun fromCloudId(cloudId: Int): EthnicityType {
            val ethnicityType = values().firstOrNull { item -> item.cloudId == cloudId }
            return ethnicityType ?: NONE
        }
    }
}
