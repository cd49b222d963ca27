package com.dratavo.code.models

enum class AnalysisGroup(val id: Int, val appMode: AppMode) {

    // FFA AM Algorithm groups
    FFA(1, AppMode.FREE),

    // WaySkin AM Algorithm groups
    WAYSKIN(2, AppMode.WAYSKIN),

    // CMA Algorithm groups
    CMA(3, AppMode.CMA),

    // CNDP Algorithm groups
    CNDP(4, AppMode.CNDP),

    // CMA-Hair Algorithm groups
    CMA_HAIR(5, AppMode.CMA_HAIR),

    // CNDP-Hair Algorithm groups
    CNDP_HAIR(6, AppMode.CNDP_HAIR),
    ;

    /**
     * This when has no else, so a new group will not compile until it is mapped here. WAYSKIN has
     * no diagnoses, and CMA_HAIR reuses the CNDP hair list.
     */
    val diagnosisList: List<DiagnosisType>
        get() = when (this) {
            FFA -> DiagnosisType.ffaDiagnosisList
            WAYSKIN -> emptyList()
            CMA -> DiagnosisType.cmaDiagnosisList
            CNDP -> DiagnosisType.cndpDiagnosisList
            CMA_HAIR -> DiagnosisType.cndpHairDiagnosisList // same as CNDP's Hair
            CNDP_HAIR -> DiagnosisType.cndpHairDiagnosisList
        }

    companion object {
        /**
         * Unlike the other enum lookups, this throws on an unknown id instead of returning a
         * default.
         */
        fun fromId(id: Int) = values().firstOrNull { it.id == id }
            ?: throw RuntimeException("Invalid id=$id")
    }
}
