/*
 * Builds analysis batches in memory and checks what compute derives from them. The checks cover
 * category scores merged from area or zone entries, the overall score, the sort order, inverted
 * progress values and the level each score maps to. Hair and face batches follow different merge
 * rules, so each has its own test.
 */
package com.dratavo.code.analysis

import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType.HAIR_DENSITY
import com.dratavo.code.models.AnalysisType.SCALP_HYDRATION
import com.dratavo.code.models.AnalysisType.SCALP_IMPURITY
import com.dratavo.code.models.AnalysisType.SCALP_KERATIN
import com.dratavo.code.models.AnalysisType.SCALP_SEBUM
import com.dratavo.code.models.AnalysisType.SCALP_SENSITIVITY
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.DiagnosisType.*
import com.dratavo.code.models.SkinHealth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDateTime

/** The rules the result and history screens rest on: per-category merge, overall score, levels. */
@RunWith(RobolectricTestRunner::class) // the app's Application sets up the time zones
class AnalysisRulesTest {

    /**
     * Every entry starts with adjustedScore equal to its raw score and points at batch 1, so the
     * merged values checked below come straight from the given numbers.
     */
    private fun batch(group: AnalysisGroup, vararg scores: Pair<DiagnosisType, Int>) = AnalysisBatchData().apply {
        analysisBatch = AnalysisBatchTable(1L, analysisGroup = group.id, date = LocalDateTime.of(2024, 1, 2, 3, 4, 5))
        analysisEntryList = scores.map { (type, score) -> AnalysisEntryTable(batchId = 1L, type = type.id, score = score, adjustedScore = score) }
    }

    @Test
    fun hairBatchMergesAreasAveragesCategoriesAndSortsLowestFirst() {
        val data = batch(AnalysisGroup.fromId(6),
            CNDP_SCALP_SEBUM_AREA1 to 40, CNDP_SCALP_SEBUM_AREA2 to 61, CNDP_SCALP_HYDRATION_AREA1 to 70,
            CNDP_HAIR_DENSITY_AREA1 to 50, CNDP_HAIR_DENSITY_AREA2 to 70,
            CNDP_SCALP_KERATIN_AREA1 to 10, CNDP_SCALP_KERATIN_AREA2 to 20, CNDP_SCALP_KERATIN_AREA3 to 30, CNDP_SCALP_KERATIN_AREA4 to 43,
            CNDP_SCALP_IMPURITY_AREA1 to 30, CNDP_SCALP_IMPURITY_AREA2 to 50,
            CNDP_SCALP_SENSITIVITY_AREA1 to 90, CNDP_SCALP_SENSITIVITY_AREA2 to 90, CNDP_SCALP_SENSITIVITY_AREA3 to 95, CNDP_SCALP_SENSITIVITY_AREA4 to 85,
            CNDP_HAIR_DENSITY_AREA1 to 54) // a later entry of a type replaces the earlier one
        data.compute()

        // density (54+70)/2 = 62, hydration 70, impurity 40, keratin 103/4 = 25, sensitivity 90, sebum 50:
        // (62 + 70 + (100-40) + (100-25) + (100-90)) / 5 = 277 / 5 = 55; sebum does not count.
        assertEquals(55, data.overallScore)
        // The list is sorted by adjusted score, ascending: 25, 40, 50, 62, 70, 90. No two scores
        // are equal, so the order of ties is not covered.
        assertEquals(listOf(SCALP_KERATIN to 25, SCALP_IMPURITY to 40, SCALP_SEBUM to 50, HAIR_DENSITY to 62, SCALP_HYDRATION to 70, SCALP_SENSITIVITY to 90),
            data.computedAnalysisEntryList.map { it.analysisType to it.adjustedScore })
        // The no-hydration list keeps the same order and leaves out only SCALP_HYDRATION.
        assertEquals(data.computedAnalysisEntryList.filter { it.analysisType != SCALP_HYDRATION }, data.computedNoHydrationAnalysisEntryList)
        // Lower is better for keratin, impurity and sensitivity: they show inverted.
        assertEquals(listOf(75, 60, 50, 62, 70, 10), data.computedAnalysisEntryList.map { it.progressBarValue })
        // Levels follow the shown progress value in bands of twenty. Keratin 75, impurity 60 and
        // density 62 are GOOD, sebum 50 is MODERATE and sensitivity 10 is VERY_POOR. Hydration 70
        // uses its own names and becomes HYDRATED.
        assertEquals(listOf(SkinHealth.GOOD, SkinHealth.GOOD, SkinHealth.MODERATE, SkinHealth.GOOD, SkinHealth.HYDRATED, SkinHealth.VERY_POOR),
            data.computedAnalysisEntryList.map { it.skinHealth })
        // Sebum still carries a level through its own property, even though the overall score
        // ignores it.
        assertEquals(SkinHealth.MODERATE, data.scalpSebum.skinHealth)
    }

    @Test
    fun faceBatchWeighsFfaAgainstTheZonesForPoreWrinkleAndSpot() {
        val data = batch(AnalysisGroup.CNDP,
            FFA_PORE to 50, CNDP_PORE_T to 71, CNDP_PORE_U to 80, FFA_WRINKLE to 50, CNDP_WRINKLE_LEFT_VSL to 80, CNDP_WRINKLE_RIGHT_VSL to 80,
            FFA_SPOT to 30, CNDP_SPOT_T to 40, CNDP_SPOT_U to 60, FFA_DARK_CIRCLE to 20, CNDP_HYDRATION_T to 50, CNDP_HYDRATION_U to 50,
            CNDP_IMPURITY_T to 10, CNDP_IMPURITY_U to 20, CNDP_SENSITIVITY_REDNESS_U to 30)
        data.compute()

        // FFA 0.4 + the zones' average 0.6: pore 20 + 45, wrinkle 20 + 48, spot 12 + 30
        assertEquals(listOf(65, 68, 42, 20), listOf(data.pore, data.wrinkle, data.spot, data.darkCircle).map { it.adjustedScore })
        // 100 - (65 + 68 + 20 + 42 + hydration 50 + impurity 15 + sensitivity 30) / 7
        assertEquals(59, data.overallScore)
        // The CMA zones merge by the same 0.4/0.6 rule, so the same numbers give the same 65.
        assertEquals(65, batch(AnalysisGroup.CMA, FFA_PORE to 50, CMA_PORE_T to 71, CMA_PORE_U to 80).apply { compute() }.pore.adjustedScore)
    }

    @Test
    fun scoresMapToLevelTextsByTwentiesWithHydrationNamedApart() {
        // A bare entry with only a type and an adjusted score, so the level depends on those two
        // values alone.
        fun level(type: DiagnosisType, score: Int) = AnalysisEntryTable(type = type.id, adjustedScore = score).skinHealth
        // For a plain category the bands are 0–19, 20–39, 40–59, 60–79 and 80 and up, so 39 is
        // still POOR and 40 is already MODERATE.
        assertEquals(listOf(SkinHealth.VERY_POOR, SkinHealth.POOR, SkinHealth.POOR, SkinHealth.MODERATE, SkinHealth.GOOD, SkinHealth.EXCELLENT, SkinHealth.EXCELLENT),
            listOf(0, 20, 39, 40, 60, 80, 100).map { level(CNDP_HAIR_DENSITY_AREA1, it) })
        // Impurity reads inverted: 0 becomes 100 (EXCELLENT), 35 becomes 65 (GOOD) and 100 becomes
        // 0 (VERY_POOR).
        assertEquals(listOf(SkinHealth.EXCELLENT, SkinHealth.GOOD, SkinHealth.VERY_POOR),
            listOf(0, 35, 100).map { level(CNDP_SCALP_IMPURITY_AREA2, it) })
        // Hydration keeps bands of twenty but names them from VERY_DEHYDRATED up to VERY_HYDRATED.
        assertEquals(listOf(SkinHealth.VERY_DEHYDRATED, SkinHealth.DEHYDRATED, SkinHealth.MODERATE, SkinHealth.HYDRATED, SkinHealth.VERY_HYDRATED),
            listOf(10, 30, 50, 70, 90).map { level(CNDP_SCALP_HYDRATION_AREA1, it) })
        // VERY_DEHYDRATED and POOR call for care, MODERATE does not.
        assertEquals(listOf(true, true, false), listOf(SkinHealth.VERY_DEHYDRATED, SkinHealth.POOR, SkinHealth.MODERATE).map { it.isCareNeeded })
        // The hair group's diagnoses map to these analysis types in this order, starting with
        // sebum.
        assertEquals(listOf(SCALP_SEBUM, HAIR_DENSITY, SCALP_KERATIN, SCALP_IMPURITY, SCALP_SENSITIVITY),
            AnalysisGroup.CNDP_HAIR.diagnosisList.map { DiagnosisType.fromId(it.id).analysisType })
        // The CMA hair group uses the same diagnosis list.
        assertEquals(AnalysisGroup.CNDP_HAIR.diagnosisList, AnalysisGroup.CMA_HAIR.diagnosisList)
    }
}
