/*
 * Defines the ordered hair and scalp capture steps, each bundling its screen texts, an
 * InstructionImage, an auto-capture flag and five DiagnosisType slots padded with NONE.
 * getNextStep advances by looking up id + 1 through fromId, so ids must stay consecutive.
 * firstStep and lastStep mark the STEP_1 to STEP_4 range rather than the ends of the enum.
 */
package com.dratavo.code.cndpanalysis

import com.dratavo.code.R
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

enum class CndpStep(
    val id: Int,
    val titleStringId: Int,
    val stepStringId: Int,
    val instructionStringId: Int,
    val instructionImage: InstructionImage,
    val autoCapture: Boolean,
    val diagnosisType1: DiagnosisType,
    val diagnosisType2: DiagnosisType,
    val diagnosisType3: DiagnosisType,
    val diagnosisType4: DiagnosisType,
    val diagnosisType5: DiagnosisType
) {
    /**
     * The only step with autoCapture false and the sebum_analysis title; id 0 places it before
     * firstStep.
     */
    STEP_0_SCALP_SEBUM(
        0,
        R.string.sebum_analysis,
        R.string.step_1_optional,
        R.string.cndp_hair_guide_step1,
        InstructionImage.STEP0,
        false,
        DiagnosisType.CNDP_SCALP_SEBUM,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    STEP_1_SPOT1(
        1,
        R.string.hair_analysis,
        R.string.step_1,
        R.string.cndp_hair_guide_step2,
        InstructionImage.STEP1,
        true,
        DiagnosisType.CNDP_SCALP_HYDRATION_AREA1,
        DiagnosisType.CNDP_HAIR_DENSITY_AREA1,
        DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1,
        DiagnosisType.CNDP_SCALP_IMPURITY_AREA1,
        DiagnosisType.NONE
    ),
    STEP_2_SPOT2(
        2,
        R.string.hair_analysis,
        R.string.step_2,
        R.string.cndp_hair_guide_step2,
        InstructionImage.STEP2,
        true,
        DiagnosisType.CNDP_HAIR_DENSITY_AREA2,
        DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2,
        DiagnosisType.CNDP_SCALP_IMPURITY_AREA2,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    STEP_3_SPOT3(
        3,
        R.string.hair_analysis,
        R.string.step_3,
        R.string.cndp_hair_guide_step2,
        InstructionImage.STEP3,
        true,
        DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    STEP_4_SPOT4(
        4,
        R.string.hair_analysis,
        R.string.step_4,
        R.string.cndp_hair_guide_step2,
        InstructionImage.STEP4,
        true,
        DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    /**
     * Every diagnosis slot is NONE, so this step maps to no diagnosis; it comes after lastStep.
     */
    STEP_5_SPOT5(
        5,
        R.string.hair_analysis,
        R.string.step_5,
        R.string.cndp_hair_guide_step3,
        InstructionImage.STEP5,
        true,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    );

    companion object {
        /**
         * STEP_0 and STEP_5 lie outside this range, so isFirstStep and isLastStep are false for
         * both.
         */
        val firstStep: CndpStep = STEP_1_SPOT1
        val lastStep: CndpStep = STEP_4_SPOT4

        fun fromId(id: Int): CndpStep {
            return try {
                // first throws NoSuchElementException when nothing matches, and it is rethrown as
                // a RuntimeException, e.g. fromId(6) fails with "Invalid id=6".
                values().first { it.id == id }
            } catch (e: NoSuchElementException) {
                throw RuntimeException("Invalid id=$id")
            }
        }
    }

    fun isFirstStep(): Boolean {
        // Enum constants are single instances, so identity comparison matches equality.
        return this === firstStep
    }

    fun isLastStep(): Boolean {
        return this === lastStep
    }

    fun getNextStep(): CndpStep {
        // On STEP_4_SPOT4 this yields STEP_5_SPOT5 (id 5); on STEP_5_SPOT5 it asks for id 6 and
        // throws.
        val step = fromId(id + 1)
        Timber.d("return=$step")
        return step
    }
}
