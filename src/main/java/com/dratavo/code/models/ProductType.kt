/*
 * Enumerates skin and scalp measurement types, each with a numeric id and a display string, and
 * picks which types apply to each analysis group.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class ProductType(val id: Int, val stringId: Int) {
  HYDRATION(1, R.string.hydration),
  SEBUM(2, R.string.sebum),
  PORE(3, R.string.pores),
  WRINKLE(4, R.string.wrinkles),
  DARK_CIRCLE(5, R.string.dark_circles),
  SPOT(6, R.string.spots),
  IMPURITY(7, R.string.impurities),
  SENSITIVITY(8, R.string.sensitivity),
  SCALP_SEBUM(9, R.string.scalp_sebum),
  /**
   * Shares the hydration string with HYDRATION, so stringId does not identify a type uniquely.
   */
  SCALP_HYDRATION(10, R.string.hydration),
  HAIR_DENSITY(11, R.string.hair_density),
  SCALP_KERATIN(12, R.string.scalp_keratin),
  SCALP_SENSITIVITY(13, R.string.scalp_sensitivity),
  SCALP_IMPURITY(14, R.string.scalp_impurity);

  companion object {
    /**
     * There is no fallback here, so an unmatched id such as 0 or 15 throws.
     */
    fun fromId(id: Int): ProductType {
      ProductType.values().forEach {
        if (it.id == id) {
          return it
        }
      }
      throw RuntimeException("Invalid id=$id")
    }

    /**
     * The when has no else branch, so a new AnalysisGroup case won't compile until it is listed
     * here; CMA_HAIR yields an empty list, and each list keeps its own order.
     */
    fun getByAnalysisGroup(analysisGroup: AnalysisGroup) : List<ProductType> {
      return when(analysisGroup) {
        AnalysisGroup.FFA -> listOf(PORE, WRINKLE, DARK_CIRCLE, SPOT)
        AnalysisGroup.WAYSKIN -> listOf(HYDRATION, PORE, WRINKLE, DARK_CIRCLE, SPOT)
        AnalysisGroup.CMA -> listOf(HYDRATION, SEBUM, DARK_CIRCLE, SPOT, PORE, WRINKLE, IMPURITY)
        AnalysisGroup.CNDP -> listOf(HYDRATION, SEBUM, SPOT, DARK_CIRCLE, PORE, WRINKLE, IMPURITY, SENSITIVITY)
        AnalysisGroup.CMA_HAIR -> listOf()
        AnalysisGroup.CNDP_HAIR -> listOf(SCALP_SEBUM, SCALP_HYDRATION, HAIR_DENSITY, SCALP_KERATIN, SCALP_IMPURITY, SCALP_SENSITIVITY)
      }
    }
  }
}
