/*
 * Catalogues each skin or scalp measurement as one enum entry that bundles a numeric id with an
 * analysis category, an image algorithm, a captured zone and an LED setting. The companion object
 * groups entries into fixed lists, one for each of the FFA, CMA and CNDP prefixes and a few for
 * sensitivity and scalp, all built once after the entries exist. fromId turns an integer back into
 * an entry and falls back to NONE, so lookups never yield null.
 */
package com.dratavo.code.models

// Skin and scalp diagnosis types
enum class DiagnosisType(
    val id: Int,
    val analysisType: AnalysisType,
    val algorithmType: AlgorithmType,
    val capturedZoneCode: CapturedZoneCode,
    val ledInfo: LedInfo,
) {
    /**
     * Fallback entry returned by fromId for any id that matches no other entry; every attribute is
     * its own type's NONE value.
     */
    NONE(
        0,
        AnalysisType.NONE,
        AlgorithmType.NONE,
        CapturedZoneCode.NONE,
        LedInfo.NONE
    ),

    /**
     * The four FFA entries are shared: the ffa, cma and cndp lists in the companion each start
     * with them, so editing one here affects all three groups.
     */
    FFA_PORE(
        1,
        AnalysisType.PORE,
        AlgorithmType.FFA_PORE,
        CapturedZoneCode.U_ZONE,
        LedInfo.NONE
    ),
    FFA_WRINKLE(
        2,
        AnalysisType.WRINKLE,
        AlgorithmType.FFA_WRINKLE,
        CapturedZoneCode.WRINKLE_LEFT,
        LedInfo.NONE
    ),
    FFA_DARK_CIRCLE(
        3,
        AnalysisType.DARK_CIRCLE,
        AlgorithmType.FFA_DARK_CIRCLE,
        CapturedZoneCode.DARK_CIRCLE,
        LedInfo.NONE
    ),
    FFA_SPOT(
        4,
        AnalysisType.SPOT,
        AlgorithmType.FFA_SPOT,
        CapturedZoneCode.U_ZONE,
        LedInfo.NONE
    ),

    /**
     * Hydration entries, here and in the CNDP and scalp groups, carry AlgorithmType.NONE, so
     * algorithmType alone cannot tell them apart from the NONE entry; use analysisType or id
     * instead.
     */
    CMA_HYDRATION_T(
        5,
        AnalysisType.HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.T_ZONE,
        LedInfo.NONE
    ),
    CMA_HYDRATION_U(
        6,
        AnalysisType.HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.U_ZONE,
        LedInfo.NONE
    ),

    /**
     * Skin entries come in T and U pairs that differ only in capturedZoneCode and id, e.g.
     * CMA_SEBUM_T is 7 and CMA_SEBUM_U is 8; ids must stay unique because fromId returns the first
     * match.
     */
    CMA_SEBUM_T(
        7,
        AnalysisType.SEBUM,
        AlgorithmType.CMA_SEBUM,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CMA_SEBUM_U(
        8,
        AnalysisType.SEBUM,
        AlgorithmType.CMA_SEBUM,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),
    CMA_PORE_T(
        9,
        AnalysisType.PORE,
        AlgorithmType.CMA_PORE,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CMA_PORE_U(
        10,
        AnalysisType.PORE,
        AlgorithmType.CMA_PORE,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),
    CMA_IMPURITY_T(
        11,
        AnalysisType.IMPURITY,
        AlgorithmType.CMA_IMPURITY,
        CapturedZoneCode.T_ZONE,
        LedInfo.UVL
    ),
    CMA_IMPURITY_U(
        12,
        AnalysisType.IMPURITY,
        AlgorithmType.CMA_IMPURITY,
        CapturedZoneCode.U_ZONE,
        LedInfo.UVL
    ),

    /**
     * Wrinkle entries split by side and by LED instead of by T/U zone, giving four entries per
     * algorithm: the left and right zones, each under VSL and UVL.
     */
    CMA_WRINKLE_LEFT_VSL(
        13,
        AnalysisType.WRINKLE,
        AlgorithmType.CMA_WRINKLE,
        CapturedZoneCode.WRINKLE_LEFT,
        LedInfo.VSL
    ),
    CMA_WRINKLE_LEFT_UVL(
        14,
        AnalysisType.WRINKLE,
        AlgorithmType.CMA_WRINKLE,
        CapturedZoneCode.WRINKLE_LEFT,
        LedInfo.UVL
    ),
    CMA_WRINKLE_RIGHT_VSL(
        15,
        AnalysisType.WRINKLE,
        AlgorithmType.CMA_WRINKLE,
        CapturedZoneCode.WRINKLE_RIGHT,
        LedInfo.VSL
    ),
    CMA_WRINKLE_RIGHT_UVL(
        16,
        AnalysisType.WRINKLE,
        AlgorithmType.CMA_WRINKLE,
        CapturedZoneCode.WRINKLE_RIGHT,
        LedInfo.UVL
    ),

    /**
     * CNDP skin entries 17 to 30 follow the CMA block with their own algorithms and add a SPOT
     * pair that the CMA block lacks; all fourteen appear in cndpDiagnosisList.
     */
    CNDP_HYDRATION_T(
        17,
        AnalysisType.HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.T_ZONE,
        LedInfo.NONE
    ),
    CNDP_HYDRATION_U(
        18,
        AnalysisType.HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.U_ZONE,
        LedInfo.NONE
    ),

    CNDP_SEBUM_T(
        19,
        AnalysisType.SEBUM,
        AlgorithmType.CNDP_SEBUM,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_SEBUM_U(
        20,
        AnalysisType.SEBUM,
        AlgorithmType.CNDP_SEBUM,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),
    CNDP_PORE_T(
        21,
        AnalysisType.PORE,
        AlgorithmType.CNDP_PORE,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_PORE_U(
        22,
        AnalysisType.PORE,
        AlgorithmType.CNDP_PORE,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),

    CNDP_SPOT_T(23, AnalysisType.SPOT, AlgorithmType.CNDP_SPOT, CapturedZoneCode.T_ZONE, LedInfo.VSL),
    CNDP_SPOT_U(24, AnalysisType.SPOT, AlgorithmType.CNDP_SPOT, CapturedZoneCode.U_ZONE, LedInfo.VSL),

    CNDP_IMPURITY_T(25, AnalysisType.IMPURITY, AlgorithmType.CNDP_IMPURITY, CapturedZoneCode.T_ZONE, LedInfo.UVL),
    CNDP_IMPURITY_U(26, AnalysisType.IMPURITY, AlgorithmType.CNDP_IMPURITY, CapturedZoneCode.U_ZONE, LedInfo.UVL),

    CNDP_WRINKLE_LEFT_VSL(27, AnalysisType.WRINKLE, AlgorithmType.CNDP_WRINKLE, CapturedZoneCode.WRINKLE_LEFT, LedInfo.VSL),
    CNDP_WRINKLE_LEFT_UVL(28, AnalysisType.WRINKLE, AlgorithmType.CNDP_WRINKLE, CapturedZoneCode.WRINKLE_LEFT, LedInfo.UVL),
    CNDP_WRINKLE_RIGHT_VSL(29, AnalysisType.WRINKLE, AlgorithmType.CNDP_WRINKLE, CapturedZoneCode.WRINKLE_RIGHT, LedInfo.VSL),
    CNDP_WRINKLE_RIGHT_UVL(30, AnalysisType.WRINKLE, AlgorithmType.CNDP_WRINKLE, CapturedZoneCode.WRINKLE_RIGHT, LedInfo.UVL),

    /**
     * Of the sensitivity entries 31 to 37, only the U variants 33, 35 and 37 are placed in
     * cndpDiagnosisList; CNDP_SENSITIVITY has a T_ZONE entry only.
     */
    CNDP_SENSITIVITY(
        31,
        AnalysisType.SENSITIVITY,
        AlgorithmType.CNDP_SENSITIVITY,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_SCAB_T(
        32,
        AnalysisType.SENSITIVITY_SCAB,
        AlgorithmType.CNDP_SENSITIVITY_SCAB,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_SCAB_U(
        33,
        AnalysisType.SENSITIVITY_SCAB,
        AlgorithmType.CNDP_SENSITIVITY_SCAB,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_REDNESS_T(
        34,
        AnalysisType.SENSITIVITY_REDNESS,
        AlgorithmType.CNDP_SENSITIVITY_REDNESS,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_REDNESS_U(
        35,
        AnalysisType.SENSITIVITY,
        AlgorithmType.CNDP_SENSITIVITY_REDNESS,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_SCALING_T(
        36,
        AnalysisType.SENSITIVITY_SCALING,
        AlgorithmType.CNDP_SENSITIVITY_SCALING,
        CapturedZoneCode.T_ZONE,
        LedInfo.VSL
    ),
    CNDP_SENSITIVITY_SCALING_U(
        37,
        AnalysisType.SENSITIVITY_SCALING,
        AlgorithmType.CNDP_SENSITIVITY_SCALING,
        CapturedZoneCode.U_ZONE,
        LedInfo.VSL
    ),

    /**
     * Base scalp entries 38 to 43 are all tied to HEAD_AREA1; the per-area entries further down
     * repeat an analysis across HEAD_AREA1 to HEAD_AREA4.
     */
    CNDP_SCALP_SEBUM(
        38,
        AnalysisType.SCALP_SEBUM,
        AlgorithmType.CNDP_SCALP_SEBUM,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_SCALP_HYDRATION(
        39,
        AnalysisType.SCALP_HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_HAIR_DENSITY(
        40,
        AnalysisType.HAIR_DENSITY,
        AlgorithmType.CNDP_HAIR_DENSITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_SCALP_KERATIN(
        41,
        AnalysisType.SCALP_KERATIN,
        AlgorithmType.CNDP_SCALP_KERATIN,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_SCALP_SENSITIVITY(
        42,
        AnalysisType.SCALP_SENSITIVITY,
        AlgorithmType.CNDP_SCALP_SENSITIVITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.XPL
    ),
    CNDP_SCALP_IMPURITY(
        43,
        AnalysisType.SCALP_IMPURITY,
        AlgorithmType.CNDP_SCALP_IMPURITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.UVL
    ),
    CNDP_SCALP_HYDRATION_AREA1(
        44,
        AnalysisType.SCALP_HYDRATION,
        AlgorithmType.NONE,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),

    /**
     * Ids are not contiguous: no entry has 45 to 47, 50, 51, 62 or 63, so fromId returns NONE for
     * those numbers, not a neighbouring entry.
     */
    CNDP_HAIR_DENSITY_AREA1(
        48,
        AnalysisType.HAIR_DENSITY,
        AlgorithmType.CNDP_HAIR_DENSITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_HAIR_DENSITY_AREA2(
        49,
        AnalysisType.HAIR_DENSITY,
        AlgorithmType.CNDP_HAIR_DENSITY,
        CapturedZoneCode.HEAD_AREA2,
        LedInfo.VSL
    ),

    CNDP_SCALP_KERATIN_AREA1(
        52,
        AnalysisType.SCALP_KERATIN,
        AlgorithmType.CNDP_SCALP_KERATIN,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.XPL
    ),
    CNDP_SCALP_KERATIN_AREA2(
        53,
        AnalysisType.SCALP_KERATIN,
        AlgorithmType.CNDP_SCALP_KERATIN,
        CapturedZoneCode.HEAD_AREA2,
        LedInfo.XPL
    ),
    CNDP_SCALP_KERATIN_AREA3(
        54,
        AnalysisType.SCALP_KERATIN,
        AlgorithmType.CNDP_SCALP_KERATIN,
        CapturedZoneCode.HEAD_AREA3,
        LedInfo.XPL
    ),
    CNDP_SCALP_KERATIN_AREA4(
        55,
        AnalysisType.SCALP_KERATIN,
        AlgorithmType.CNDP_SCALP_KERATIN,
        CapturedZoneCode.HEAD_AREA4,
        LedInfo.XPL
    ),

    CNDP_SCALP_SENSITIVITY_AREA1(
        56,
        AnalysisType.SCALP_SENSITIVITY,
        AlgorithmType.CNDP_SCALP_SENSITIVITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.XPL
    ),
    CNDP_SCALP_SENSITIVITY_AREA2(
        57,
        AnalysisType.SCALP_SENSITIVITY,
        AlgorithmType.CNDP_SCALP_SENSITIVITY,
        CapturedZoneCode.HEAD_AREA2,
        LedInfo.XPL
    ),
    CNDP_SCALP_SENSITIVITY_AREA3(
        58,
        AnalysisType.SCALP_SENSITIVITY,
        AlgorithmType.CNDP_SCALP_SENSITIVITY,
        CapturedZoneCode.HEAD_AREA3,
        LedInfo.XPL
    ),
    CNDP_SCALP_SENSITIVITY_AREA4(
        59,
        AnalysisType.SCALP_SENSITIVITY,
        AlgorithmType.CNDP_SCALP_SENSITIVITY,
        CapturedZoneCode.HEAD_AREA4,
        LedInfo.XPL
    ),
    CNDP_SCALP_IMPURITY_AREA1(
        60,
        AnalysisType.SCALP_IMPURITY,
        AlgorithmType.CNDP_SCALP_IMPURITY,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.UVL
    ),
    CNDP_SCALP_IMPURITY_AREA2(
        61,
        AnalysisType.SCALP_IMPURITY,
        AlgorithmType.CNDP_SCALP_IMPURITY,
        CapturedZoneCode.HEAD_AREA2,
        LedInfo.UVL
    ),

    CNDP_SCALP_SEBUM_AREA1(
        64,
        AnalysisType.SCALP_SEBUM,
        AlgorithmType.CNDP_SCALP_SEBUM,
        CapturedZoneCode.HEAD_AREA1,
        LedInfo.VSL
    ),
    CNDP_SCALP_SEBUM_AREA2(
        65,
        AnalysisType.SCALP_SEBUM,
        AlgorithmType.CNDP_SCALP_SEBUM,
        CapturedZoneCode.HEAD_AREA2,
        LedInfo.VSL
    )

    /**
     * The semicolon ends the entry list; the companion's lists are built after every entry is
     * constructed, so they can reference any of them.
     */
    ; companion object {

        /**
         * Only the four FFA entries, in declaration order.
         */
        val ffaDiagnosisList: List<DiagnosisType> = listOf(
            FFA_PORE, FFA_WRINKLE, FFA_DARK_CIRCLE, FFA_SPOT,
        )
        /**
         * Holds 16 entries: the four FFA entries followed by every CMA entry, ids 5 to 16.
         */
        val cmaDiagnosisList: List<DiagnosisType> = listOf(
            FFA_PORE, FFA_WRINKLE, FFA_DARK_CIRCLE, FFA_SPOT,
            CMA_HYDRATION_T, CMA_HYDRATION_U,
            CMA_SEBUM_T, CMA_SEBUM_U, CMA_PORE_T, CMA_PORE_U,
            CMA_IMPURITY_T, CMA_IMPURITY_U,
            CMA_WRINKLE_LEFT_VSL, CMA_WRINKLE_LEFT_UVL, CMA_WRINKLE_RIGHT_VSL, CMA_WRINKLE_RIGHT_UVL,
        )
        /**
         * Holds 21 entries: the four FFA entries, every CNDP skin entry with ids 17 to 30, and
         * only the U variants of scab, redness and scaling sensitivity; CNDP_SENSITIVITY and the T
         * variants are left out.
         */
        val cndpDiagnosisList: List<DiagnosisType> = listOf(
            FFA_PORE, FFA_WRINKLE, FFA_DARK_CIRCLE, FFA_SPOT,
            CNDP_HYDRATION_T, CNDP_HYDRATION_U,
            CNDP_SEBUM_T, CNDP_SEBUM_U, CNDP_PORE_T, CNDP_PORE_U,
            CNDP_SPOT_T, CNDP_SPOT_U,
            CNDP_IMPURITY_T, CNDP_IMPURITY_U,
            CNDP_WRINKLE_LEFT_VSL, CNDP_WRINKLE_LEFT_UVL, CNDP_WRINKLE_RIGHT_VSL, CNDP_WRINKLE_RIGHT_UVL,
            CNDP_SENSITIVITY_SCAB_U, CNDP_SENSITIVITY_REDNESS_U, CNDP_SENSITIVITY_SCALING_U,
        )

        /**
         * Empty, so it contributes nothing to sensitivityList.
         */
        val vslBasedSensitivityList: List<DiagnosisType> = listOf()

        val xplBasedSensitivityList: List<DiagnosisType> = listOf(
            CNDP_SENSITIVITY_REDNESS_U,
        )

        /**
         * Evaluated once at initialization from the two lists above, giving the single entry
         * CNDP_SENSITIVITY_REDNESS_U; both must stay declared above this line, since companion
         * properties initialize in declaration order and one declared later would still be null
         * here.
         */
        val sensitivityList: List<DiagnosisType> = vslBasedSensitivityList +
                xplBasedSensitivityList

        /**
         * The five base scalp entries in this order, all on HEAD_AREA1; CNDP_SCALP_HYDRATION is
         * not included.
         */
        val cndpHairDiagnosisList: List<DiagnosisType> = listOf(
            CNDP_SCALP_SEBUM,
            CNDP_HAIR_DENSITY,
            CNDP_SCALP_KERATIN,
            CNDP_SCALP_IMPURITY,
            CNDP_SCALP_SENSITIVITY
        )

        /**
         * Scalp sebum for HEAD_AREA1 and HEAD_AREA2, both lit with VSL.
         */
        val vslBasedAdditionalDiagnosisList: List<DiagnosisType> = listOf(
            CNDP_SCALP_SEBUM_AREA1,
            CNDP_SCALP_SEBUM_AREA2,
        )

        /**
         * Maps an integer id to its entry, returning NONE instead of throwing or returning null
         * when nothing matches, e.g. fromId(8) gives CMA_SEBUM_U and fromId(45) gives NONE.
         */
        fun fromId(id: Int): DiagnosisType {
            // values() returns a new array on each call, and the scan stops at the first entry
            // whose id matches.
            val diagnosisType = values().firstOrNull { item -> item.id == id }
            return diagnosisType ?: NONE
        }
    }
}
