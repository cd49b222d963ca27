/*
 * Holds a male and a female drawable id and Lottie animation file name for each capture step.
 * CndpStep references one constant per step, and the two getters pick the variant by gender.
 */
package com.dratavo.code.cndpanalysis

import com.dratavo.code.R
import com.dratavo.code.models.GenderType

enum class InstructionImage(
    private val maleImageId: Int,
    private val femaleImageId: Int,
    private val maleLottieFileName: String,
    private val femaleLottieFileName: String
) {
    STEP0(
        R.drawable.cndp_hair_step0,
        R.drawable.cndp_hair_step0_female,
        "",""
    ),
    STEP1(
        R.drawable.cndp_hair_step1,
        R.drawable.cndp_hair_step1_female,
        "cndp_hair_step1.json","cndp_hair_step1_female.json"
    ),
    STEP2(
        R.drawable.cndp_hair_step2,
        R.drawable.cndp_hair_step2_female,
        "cndp_hair_step2.json","cndp_hair_step2_female.json"
    ),
    STEP3(
        R.drawable.cndp_hair_step3,
        R.drawable.cndp_hair_step3_female,
        "cndp_hair_step3.json","cndp_hair_step3_female.json"
    ),
    STEP4(
        R.drawable.cndp_hair_step4,
        R.drawable.cndp_hair_step4_female,
        "cndp_hair_step4.json","cndp_hair_step4_female.json"
    ),
    STEP5(
        R.drawable.cndp_hair_step5,
        R.drawable.cndp_hair_step5_female,
        "",""
    );

    fun getImageId(genderType: GenderType): Int {
        // Any GenderType other than MALE gets the female resource.
        return if (genderType === GenderType.MALE) maleImageId else femaleImageId
    }
    fun getLottieFileName(genderType: GenderType): String {
        // Follows the same gender rule as getImageId; for STEP0 and STEP5 both names are empty
        // strings and are returned unchanged.
        return if (genderType === GenderType.MALE) maleLottieFileName else femaleLottieFileName
    }
}
