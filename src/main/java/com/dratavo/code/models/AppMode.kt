package com.dratavo.code.models

enum class AppMode (val id: Int, val analysisGroup: AnalysisGroup)  {
    FREE(1, AnalysisGroup.FFA),
    WAYSKIN(2, AnalysisGroup.WAYSKIN),
    CMA(3, AnalysisGroup.CMA),
    CNDP(4, AnalysisGroup.CNDP),
    CMA_HAIR(5, AnalysisGroup.CMA_HAIR),
    CNDP_HAIR(6, AnalysisGroup.CNDP_HAIR);

    fun isFree(): Boolean {
        return this == FREE
    }

    fun isWaySkin(): Boolean {
        return this == WAYSKIN
    }

    fun isCma(): Boolean {
        return this in listOf(CMA, CMA_HAIR)
    }

    fun isCndp(): Boolean {
        return this in listOf(CNDP, CNDP_HAIR)
    }

    fun isCmaHair(): Boolean {
        return this == CMA_HAIR
    }

    fun isCndpHair(): Boolean {
        return this == CNDP_HAIR
    }

    fun isProfessional(): Boolean {
        return this != FREE
    }

    companion object {
        fun fromId(id: Int): AppMode {
            return values().find { it.id == id } ?: throw RuntimeException("Invalid id=$id")
        }

    }


}
