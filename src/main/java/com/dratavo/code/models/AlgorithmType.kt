/*
 * Maps each analysis algorithm to a numeric cloud id, a version string and a modality name, and
 * turns an algorithm plus capture context into a DiagnosisType. FFA algorithms map directly
 * through a property, while CMA and CNDP algorithms need the captured zone and, for wrinkles, the
 * LED type, through two separate functions. Any combination without a case yields
 * DiagnosisType.NONE instead of throwing, and fromCloudId also falls back to NONE for unknown ids.
 */
package com.dratavo.code.models

import com.dratavo.code.models.CapturedZoneCode.T_ZONE
import com.dratavo.code.models.CapturedZoneCode.U_ZONE
import com.dratavo.code.models.CapturedZoneCode.WRINKLE_LEFT
import com.dratavo.code.models.CapturedZoneCode.WRINKLE_RIGHT
import com.dratavo.code.models.LedInfo.UVL
import com.dratavo.code.models.LedInfo.VSL

enum class AlgorithmType(val cloudId: Int, val version: String, val modalityName: String) {

    /**
     * NONE is the fallback entry; its cloudId -1 matches no other entry.
     */
    NONE(-1, "0", "XX"),

    // FFA 100
    FFA_SPOT(26, "100", "SPOTS"),
    /**
     * Modality names repeat across groups, e.g. "PORES" for FFA_PORE, CMA_PORE and CNDP_PORE, so a
     * name alone does not pick one entry.
     */
    FFA_PORE(27, "100", "PORES"),
    FFA_DARK_CIRCLE(28, "100", "FFA-DC"),
    FFA_WRINKLE(29, "100", "WRINKLES"),

    // CMA 100
    CMA_PORE(1, "100", "PORES"),
    CMA_IMPURITY(4, "100", "IMPURITY"),
    CMA_WRINKLE(2, "100", "WRINKLES"),
    CMA_SEBUM(3, "100", "SEBUM"),

    // CNDP 100
    CNDP_PORE(10, "100", "PORES"),
    CNDP_IMPURITY(12, "100", "IMPURITY"),
    CNDP_WRINKLE(13, "100", "WRINKLES"),
    CNDP_SEBUM(9, "100", "SEBUM"),
    CNDP_SPOT(11, "100", "SPOT"),
    CNDP_SENSITIVITY(16, "100", "SENSITIVITY"),
    CNDP_SENSITIVITY_SCAB(33, "100", "SENSITIVITY-SCABS"),
    CNDP_SENSITIVITY_REDNESS(34, "100", "SENSITIVITY-REDNESS"),
    CNDP_SENSITIVITY_SCALING(35, "100", "SENSITIVITY-SCALING"),

    // scalp
    CNDP_SCALP_SEBUM(2, "100", "SCALP-SEBUM"),
    /**
     * The scalp and hair entries have no case in any of the three mappings below, so each of them
     * gives DiagnosisType.NONE there.
     */
    CNDP_HAIR_DENSITY(1, "100", "HAIR-DENSITY"),
    CNDP_SCALP_KERATIN(4, "100", "SCALP-KERATIN"),
    CNDP_SCALP_IMPURITY(3, "100", "SCALP-IMPURITY"),
    CNDP_SCALP_SENSITIVITY(5, "100", "SCALP-SENSITIVITY"),
    ;

    /**
     * Only the four FFA entries map to a type; every CMA, CNDP and scalp entry gives
     * DiagnosisType.NONE here.
     */
    val FFADiagnosisType: DiagnosisType
        get() = when (this) {
            FFA_SPOT -> DiagnosisType.FFA_SPOT
            FFA_PORE -> DiagnosisType.FFA_PORE
            FFA_DARK_CIRCLE -> DiagnosisType.FFA_DARK_CIRCLE
            FFA_WRINKLE -> DiagnosisType.FFA_WRINKLE
            else -> DiagnosisType.NONE
        }

    /**
     * Sebum, pore and impurity depend only on the zone (T or U) and ignore ledInfo, while wrinkle
     * ignores T and U and needs a wrinkle side plus VSL or UVL. Example: CMA_WRINKLE with
     * WRINKLE_LEFT and VSL gives CMA_WRINKLE_LEFT_VSL, but CMA_WRINKLE with T_ZONE gives NONE.
     */
    fun getCMADiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType =
        when (this) {
            CMA_SEBUM -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CMA_SEBUM_T
                U_ZONE -> DiagnosisType.CMA_SEBUM_U
                else -> DiagnosisType.NONE
            }
            CMA_PORE -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CMA_PORE_T
                U_ZONE -> DiagnosisType.CMA_PORE_U
                else -> DiagnosisType.NONE
            }
            CMA_IMPURITY -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CMA_IMPURITY_T
                U_ZONE -> DiagnosisType.CMA_IMPURITY_U
                else -> DiagnosisType.NONE
            }
            CMA_WRINKLE -> when (capturedZoneCode) {
                // Any LED other than VSL or UVL gives NONE even when the wrinkle side is valid.
                WRINKLE_LEFT -> when (ledInfo) {
                    VSL -> DiagnosisType.CMA_WRINKLE_LEFT_VSL
                    UVL -> DiagnosisType.CMA_WRINKLE_LEFT_UVL
                    else -> DiagnosisType.NONE
                }
                WRINKLE_RIGHT -> when (ledInfo) {
                    VSL -> DiagnosisType.CMA_WRINKLE_RIGHT_VSL
                    UVL -> DiagnosisType.CMA_WRINKLE_RIGHT_UVL
                    else -> DiagnosisType.NONE
                }
                else -> DiagnosisType.NONE
            }
            else -> DiagnosisType.NONE
        }

    /**
     * Same shape as getCMADiagnosisType for the CNDP entries, adding spot and the scab, redness
     * and scaling sensitivity types, each split by T or U zone.
     */
    fun getCndpDiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType =
        when (this) {
            CNDP_SEBUM -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_SEBUM_T
                U_ZONE -> DiagnosisType.CNDP_SEBUM_U
                else -> DiagnosisType.NONE
            }
            CNDP_PORE -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_PORE_T
                U_ZONE -> DiagnosisType.CNDP_PORE_U
                else -> DiagnosisType.NONE
            }
            CNDP_SPOT -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_SPOT_T
                U_ZONE -> DiagnosisType.CNDP_SPOT_U
                else -> DiagnosisType.NONE
            }
            CNDP_IMPURITY -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_IMPURITY_T
                U_ZONE -> DiagnosisType.CNDP_IMPURITY_U
                else -> DiagnosisType.NONE
            }
            CNDP_WRINKLE -> when (capturedZoneCode) {
                WRINKLE_LEFT -> when (ledInfo) {
                    VSL -> DiagnosisType.CNDP_WRINKLE_LEFT_VSL
                    UVL -> DiagnosisType.CNDP_WRINKLE_LEFT_UVL
                    else -> DiagnosisType.NONE
                }
                WRINKLE_RIGHT -> when (ledInfo) {
                    VSL -> DiagnosisType.CNDP_WRINKLE_RIGHT_VSL
                    UVL -> DiagnosisType.CNDP_WRINKLE_RIGHT_UVL
                    else -> DiagnosisType.NONE
                }
                else -> DiagnosisType.NONE
            }
            // Plain CNDP_SENSITIVITY ignores both arguments; it is the only entry in either
            // function that returns one type for every zone and LED.
            CNDP_SENSITIVITY -> DiagnosisType.CNDP_SENSITIVITY
            CNDP_SENSITIVITY_SCAB -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCAB_T
                U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCAB_U
                else -> DiagnosisType.NONE
            }
            CNDP_SENSITIVITY_REDNESS -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_REDNESS_T
                U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_REDNESS_U
                else -> DiagnosisType.NONE
            }
            CNDP_SENSITIVITY_SCALING -> when (capturedZoneCode) {
                T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCALING_T
                U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCALING_U
                else -> DiagnosisType.NONE
            }
            else -> DiagnosisType.NONE
        }

    // Static
    companion object {
        /**
         * Returns the first match in declaration order, and ids 1 to 4 are shared by CMA and scalp
         * entries, so fromCloudId(2) gives CMA_WRINKLE, never CNDP_SCALP_SEBUM. An id with no
         * entry, such as 0, gives NONE.
         */
        fun fromCloudId(cloudId: Int) = values().firstOrNull { it.cloudId == cloudId } ?: NONE
    }
}
