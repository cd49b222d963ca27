/*
 * Lists analysis kinds, each with a numeric id, a display string resource and the ProductType it
 * maps to, plus predicates that group related kinds. fromId turns a stored id back into an entry,
 * falling back to NONE.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class AnalysisType(val id: Int, val stringId: Int, val productType: ProductType) {
    /**
     * NONE carries string id 0 and ProductType.HYDRATION, yet isHydration() is false for it
     * because only HYDRATION and SCALP_HYDRATION are listed.
     */
    NONE(0, 0, ProductType.HYDRATION),

    HYDRATION(1, R.string.hydration, ProductType.HYDRATION),
    SEBUM(2, R.string.sebum, ProductType.SEBUM),
    PORE(3, R.string.pores, ProductType.PORE),
    WRINKLE(4, R.string.wrinkles, ProductType.WRINKLE),
    DARK_CIRCLE(5, R.string.dark_circles, ProductType.DARK_CIRCLE),
    SPOT(6, R.string.spots, ProductType.SPOT),
    IMPURITY(7, R.string.impurities, ProductType.IMPURITY),
    SENSITIVITY(8, R.string.sensitivity, ProductType.SENSITIVITY),
    /**
     * All sensitivity variants share one string and ProductType.SENSITIVITY.
     */
    SENSITIVITY_SCAB(17, R.string.sensitivity, ProductType.SENSITIVITY),
    /**
     * Ids do not follow declaration order: SENSITIVITY_SCAB is 17 while REDNESS and SCALING take 9
     * and 10, so persist and look up by id, not ordinal.
     */
    SENSITIVITY_REDNESS(9, R.string.sensitivity, ProductType.SENSITIVITY),
    SENSITIVITY_SCALING(10, R.string.sensitivity, ProductType.SENSITIVITY),
    SCALP_SEBUM(11, R.string.scalp_sebum, ProductType.SCALP_SEBUM),
    SCALP_HYDRATION(12, R.string.scalp_hydration, ProductType.SCALP_HYDRATION),
    HAIR_DENSITY(13, R.string.hair_density, ProductType.HAIR_DENSITY),
    SCALP_KERATIN(14, R.string.scalp_keratin, ProductType.SCALP_KERATIN),
    SCALP_IMPURITY(15, R.string.scalp_impurity, ProductType.SCALP_IMPURITY),
    SCALP_SENSITIVITY(16, R.string.scalp_sensitivity, ProductType.SCALP_SENSITIVITY),
    ;

    fun isHydration() = listOf(HYDRATION, SCALP_HYDRATION).contains(this)

    fun isSebum() = listOf(SEBUM, SCALP_SEBUM).contains(this)

    fun isXplImageNeeded() = listOf(SCALP_SEBUM, SCALP_IMPURITY).contains(this)

    // Static
    companion object {
        // fromId(0) matches NONE directly, and any id without an entry also gives NONE.
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NONE
        // SCALP_SEBUM and SCALP_HYDRATION are left out of this list.
        val imageBasedHairAnalysisList = listOf(HAIR_DENSITY, SCALP_KERATIN, SCALP_IMPURITY, SCALP_SENSITIVITY)
    }
}
