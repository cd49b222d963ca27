package com.dratavo.code.models

enum class AppMode (val id: Int)  {
    FREE(1),
    WAYSKIN(2),
    CMA(3),
    CNDP(4),
    CMA_HAIR(5),
    CNDP_HAIR(6);

    // Looked up, not stored: AnalysisGroup's entries store their AppMode, and a reference stored
    // on both sides is left null on one of them, whichever enum is used first.
    val analysisGroup: AnalysisGroup
        get() = AnalysisGroup.values().first { it.appMode == this }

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
