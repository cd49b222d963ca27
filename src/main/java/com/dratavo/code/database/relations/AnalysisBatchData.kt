/*
 * Wraps one stored analysis batch and its diagnosis entries, as loaded together by Room, and turns
 * those entries into per-category scores and an overall score. Every lookup finds entries by
 * diagnosis type id and takes the last match, or a new entry carrying only that type id when none
 * exists, so lookups never return null. compute() is the entry point for scoring: it fills the
 * @Ignore fields for the batch's group by copying or averaging entries, then derives overallScore
 * from those fields and builds the sorted computed lists. Callers must run compute() before
 * reading those fields, or they see the initial placeholder entries and a score of 0.
 * getAnalysisEntryList and getALLAnalysisEntryList read the raw entries directly and do not depend
 * on compute().
 */
package com.dratavo.code.database.relations

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

/**
 * Room result type rather than a table: the batch row is embedded and its entries are attached
 * through the relation below, so instances come from a query that selects batches.
 */
class AnalysisBatchData {
    /**
     * The batch columns are flattened into this object, so the relation below can match its id
     * column.
     */
    @Embedded
    var analysisBatch = AnalysisBatchTable()
    /**
     * Room fills this with every entry row whose batch_id equals the batch's id; several rows may
     * share a type, and the lookup helpers then use the last one.
     */
    @Relation(parentColumn = "id", entityColumn = "batch_id")
    var analysisEntryList: List<AnalysisEntryTable> = listOf()

    /**
     * Recomputed from the stored group id on every access, so changing analysisBatch.analysisGroup
     * changes the branch taken by every method below.
     */
    val analysisGroup: AnalysisGroup
        get() = AnalysisGroup.fromId(analysisBatch.analysisGroup)

    /**
     * Always three elements in the order front, left, right, whatever the stored paths contain.
     */
    val facialImagePaths: List<String>
        get() = listOf(analysisBatch.frontImagePath, analysisBatch.leftImagePath, analysisBatch.rightImagePath)

    /**
     * True only when each diagnosis type listed for the group has at least one entry; a group
     * whose list is empty counts as complete, because all() on an empty list is true.
     */
    fun isAnalysisComplete(): Boolean {
        return analysisGroup.diagnosisList.all { hasDiagnosisData(it) }
    }

    /**
     * Returns the entries shown for one analysis type within the batch's group, one placeholder
     * per missing diagnosis, so list length depends only on group and type, never on which entries
     * exist.
     */
    fun getAnalysisEntryList(analysisType: AnalysisType): List<AnalysisEntryTable> {
        Timber.d("analysisType=$analysisType, analysisGroup=$analysisGroup")

        // Exhaustive over AnalysisGroup without an else, so adding a group forces a new branch
        // here; an analysis type that a group does not handle throws RuntimeException instead of
        // returning an empty list.
        return when (analysisGroup) {
            AnalysisGroup.FFA -> {
                when (analysisType) {
                    AnalysisType.PORE -> listOf(getDiagnosisData(DiagnosisType.FFA_PORE))
                    AnalysisType.WRINKLE -> listOf(getDiagnosisData(DiagnosisType.FFA_WRINKLE))
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT))
                    else -> throw RuntimeException("Invalid analysisType=$analysisType")
                }
            }
            // WAYSKIN yields an empty list for every analysis type, including ones other groups
            // reject.
            AnalysisGroup.WAYSKIN -> listOf()
            AnalysisGroup.CMA -> {
                when (analysisType) {
                    AnalysisType.PORE -> listOf(
                        getDiagnosisData(DiagnosisType.FFA_PORE),
                        getDiagnosisData(DiagnosisType.CMA_PORE_T),
                        getDiagnosisData(DiagnosisType.CMA_PORE_U)
                    )
                    AnalysisType.WRINKLE -> listOf(
                        getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                        getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL),
                        getDiagnosisData(DiagnosisType.CMA_WRINKLE_RIGHT_VSL)
                    )
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT))
                    // Hydration is accepted but has no entries listed here, so callers get an
                    // empty list rather than an exception.
                    AnalysisType.HYDRATION -> listOf()
                    AnalysisType.SEBUM -> listOf(
                        getDiagnosisData(DiagnosisType.CMA_SEBUM_T),
                        getDiagnosisData(DiagnosisType.CMA_SEBUM_U)
                    )
                    AnalysisType.IMPURITY -> listOf(
                        getDiagnosisData(DiagnosisType.CMA_IMPURITY_T),
                        getDiagnosisData(DiagnosisType.CMA_IMPURITY_U)
                    )
                    else -> throw RuntimeException("Invalid analysisType=$analysisType")
                }
            }
            AnalysisGroup.CNDP -> {
                when (analysisType) {
                    AnalysisType.PORE -> listOf(
                        getDiagnosisData(DiagnosisType.FFA_PORE),
                        getDiagnosisData(DiagnosisType.CNDP_PORE_T),
                        getDiagnosisData(DiagnosisType.CNDP_PORE_U)
                    )
                    AnalysisType.WRINKLE -> listOf(
                        getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                        getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL),
                        getDiagnosisData(DiagnosisType.CNDP_WRINKLE_RIGHT_VSL)
                    )
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                    AnalysisType.SPOT -> listOf(
                        getDiagnosisData(DiagnosisType.FFA_SPOT),
                        getDiagnosisData(DiagnosisType.CNDP_SPOT_T),
                        getDiagnosisData(DiagnosisType.CNDP_SPOT_U)
                    )
                    AnalysisType.HYDRATION -> listOf()
                    AnalysisType.SEBUM -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SEBUM_T),
                        getDiagnosisData(DiagnosisType.CNDP_SEBUM_U)
                    )
                    AnalysisType.IMPURITY -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_IMPURITY_T),
                        getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U)
                    )
                    AnalysisType.SENSITIVITY -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
                    )
                    else -> throw RuntimeException("Invalid analysisType=$analysisType")
                }
            }
            // Both hair groups share the CNDP scalp and hair diagnosis types; scalp hydration
            // returns an empty list while the others return two or four area entries.
            AnalysisGroup.CMA_HAIR, AnalysisGroup.CNDP_HAIR -> {
                when (analysisType) {
                    AnalysisType.SCALP_SEBUM -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SEBUM_AREA1),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SEBUM_AREA2)
                    )
                    AnalysisType.SCALP_HYDRATION -> listOf()
                    AnalysisType.HAIR_DENSITY -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_HAIR_DENSITY_AREA1),
                        getDiagnosisData(DiagnosisType.CNDP_HAIR_DENSITY_AREA2)
                    )
                    AnalysisType.SCALP_KERATIN -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA1),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA2),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA3),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA4)
                    )
                    AnalysisType.SCALP_IMPURITY -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_IMPURITY_AREA1),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_IMPURITY_AREA2)
                    )
                    AnalysisType.SCALP_SENSITIVITY -> listOf(
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3),
                        getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4)
                    )
                    else -> throw RuntimeException("Invalid analysisType=$analysisType")
                }
            }
        }
    }

    /**
     * Flat list of every entry for the group in a fixed order, with placeholders for missing ones,
     * so the size is fixed per group: 4 for FFA, 12 for CMA, 15 for CNDP, 14 for both hair groups,
     * 0 for WAYSKIN.
     */
    fun getALLAnalysisEntryList(): List<AnalysisEntryTable> {
        return when (analysisGroup) {
            AnalysisGroup.FFA -> {
                listOf(
                    getDiagnosisData(DiagnosisType.FFA_PORE),
                    getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                    getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE),
                    getDiagnosisData(DiagnosisType.FFA_SPOT)
                )
            }
            AnalysisGroup.WAYSKIN -> listOf()
            AnalysisGroup.CMA -> {
                listOf(
                    getDiagnosisData(DiagnosisType.CMA_IMPURITY_T),
                    getDiagnosisData(DiagnosisType.CMA_IMPURITY_U),
                    getDiagnosisData(DiagnosisType.CMA_SEBUM_T),
                    getDiagnosisData(DiagnosisType.CMA_SEBUM_U),
                    getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE),
                    getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                    getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL),
                    getDiagnosisData(DiagnosisType.CMA_WRINKLE_RIGHT_VSL),
                    getDiagnosisData(DiagnosisType.FFA_SPOT),
                    getDiagnosisData(DiagnosisType.FFA_PORE),
                    getDiagnosisData(DiagnosisType.CMA_PORE_T),
                    getDiagnosisData(DiagnosisType.CMA_PORE_U)
                )
            }
            AnalysisGroup.CNDP -> {
                listOf(
                    getDiagnosisData(DiagnosisType.FFA_PORE),
                    getDiagnosisData(DiagnosisType.CNDP_PORE_T),
                    getDiagnosisData(DiagnosisType.CNDP_PORE_U),
                    getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE),
                    getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                    getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL),
                    getDiagnosisData(DiagnosisType.CNDP_WRINKLE_RIGHT_VSL),
                    getDiagnosisData(DiagnosisType.FFA_SPOT),
                    getDiagnosisData(DiagnosisType.CNDP_SPOT_T),
                    getDiagnosisData(DiagnosisType.CNDP_SPOT_U),
                    getDiagnosisData(DiagnosisType.CNDP_SEBUM_T),
                    getDiagnosisData(DiagnosisType.CNDP_SEBUM_U),
                    getDiagnosisData(DiagnosisType.CNDP_IMPURITY_T),
                    getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U),
                    getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
                )
            }
            AnalysisGroup.CMA_HAIR, AnalysisGroup.CNDP_HAIR -> {
                listOf(
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SEBUM_AREA1),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SEBUM_AREA2),
                    getDiagnosisData(DiagnosisType.CNDP_HAIR_DENSITY_AREA1),
                    getDiagnosisData(DiagnosisType.CNDP_HAIR_DENSITY_AREA2),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA1),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA2),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA3),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_KERATIN_AREA4),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_IMPURITY_AREA1),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_IMPURITY_AREA2),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3),
                    getDiagnosisData(DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4)
                )
            }
        }
    }

    /**
     * Matches on the stored type id, so any entry with the right type counts, whatever its score.
     */
    private fun hasDiagnosisData(diagnosisType: DiagnosisType): Boolean {
        return analysisEntryList.any { it.type == diagnosisType.id }
    }

    /**
     * Takes the last matching entry, so when a type was stored more than once the later row in the
     * relation list wins; with no match it returns a new entry holding only the type id, which
     * keeps averaging code free of null checks.
     */
    private fun getDiagnosisData(diagnosisType: DiagnosisType): AnalysisEntryTable {
        return analysisEntryList.lastOrNull { it.type == diagnosisType.id } ?: AnalysisEntryTable(type = diagnosisType.id)
    }

    /**
     * Stays 0 until compute() runs with a non-empty entry list; Room ignores this and the fields
     * below, so they live only in memory.
     */
    @Ignore var overallScore: Int = 0
        private set

    /**
     * All entries scored for the group, sorted by adjustedScore from lowest to highest; filled by
     * compute().
     */
    @Ignore var computedAnalysisEntryList: List<AnalysisEntryTable> = listOf()
        private set
    /**
     * Same order as computedAnalysisEntryList, minus entries whose analysis type reports
     * isHydration().
     */
    @Ignore var computedNoHydrationAnalysisEntryList: List<AnalysisEntryTable> = listOf()
        private set
    /**
     * Each field below starts as a placeholder entry carrying only a type id and is replaced by
     * compute() only for the groups whose assign method sets it.
     */
    @Ignore var hydration: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
    @Ignore var hydrationT: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
    @Ignore var hydrationU: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_U.id)
        private set
    /**
     * For CMA and CNDP, sebum holds the T/U average, while sebumT and sebumU keep the single
     * latest entries.
     */
    @Ignore var sebum: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
    @Ignore var sebumT: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
    @Ignore var sebumU: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_U.id)
        private set
    /**
     * For FFA this is the FFA entry; for CMA and CNDP, assignCmaData or assignCndpData later
     * replace it with a weighted merge of FFA and zone data.
     */
    @Ignore var pore: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
    @Ignore var wrinkle: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
    /**
     * The FFA-suffixed fields keep the unmerged FFA entries even after CMA or CNDP overwrite the
     * plain fields.
     */
    @Ignore var poreFFA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
    @Ignore var wrinkleFFA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
    @Ignore var darkCircleFFA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
    @Ignore var spotFFA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
    /**
     * Set only in the CNDP branch as the T/U average, without the FFA weighting applied to pore.
     */
    @Ignore var poreCNDP: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_PORE_T.id)
        private set
    @Ignore var wrinkleCNDP: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_WRINKLE_LEFT_VSL.id)
        private set
    @Ignore var spotCNDP: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SPOT_T.id)
        private set
    /**
     * darkCircle always comes from the FFA entry, whatever the group.
     */
    @Ignore var darkCircle: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
    @Ignore var spot: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
    @Ignore var poreCMA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_PORE_T.id)
        private set
    @Ignore var wrinkleCMA: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_WRINKLE_LEFT_VSL.id)
        private set
    @Ignore var impurity: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CMA_IMPURITY_T.id)
        private set
    /**
     * Set only for CNDP, from the REDNESS_U entry, and used in the CNDP overall average and
     * computed list.
     */
    @Ignore var sensitivity: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
    @Ignore var sensitivityScab: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCAB_T.id)
        private set
    @Ignore var sensitivityRedness: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
    @Ignore var sensitivityScaling: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCALING_T.id)
        private set
    /**
     * The scalp and hair fields are set only for the two hair groups, by assignCndpHairData.
     */
    @Ignore var scalpSebum: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SCALP_SEBUM.id)
        private set
    @Ignore var scalpHydration: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SCALP_HYDRATION.id)
        private set
    @Ignore var hairDensity: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_HAIR_DENSITY.id)
        private set
    @Ignore var scalpKeratin: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SCALP_KERATIN.id)
        private set
    @Ignore var scalpImpurity: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SCALP_IMPURITY.id)
        private set
    @Ignore var scalpSensitivity: AnalysisEntryTable = AnalysisEntryTable(type = DiagnosisType.CNDP_SCALP_SENSITIVITY.id)
        private set

    /**
     * Order matters: fields are assigned first, then computeOverallScore reads them, then
     * setComputedAnalysisEntryList lists them.
     */
    fun compute() {
        Timber.d("List of completed diagnosis:")
        analysisEntryList.forEach {
            Timber.d("diagnosisType=${it.diagnosisType} adjustedScore=${it.adjustedScore}")
        }
        // Captured once, so the when below and the logging use one value instead of re-deriving it
        // from the stored id.
        val analysisGroup = this.analysisGroup

        // CMA and CNDP run assignFFAData first so the FFA-suffixed fields are set, then overwrite
        // the plain fields with their merges.
        when (analysisGroup) {
            AnalysisGroup.FFA -> assignFFAData()
            AnalysisGroup.CMA -> {
                assignFFAData()
                assignCmaData()
            }
            AnalysisGroup.CNDP -> {
                assignFFAData()
                assignCndpData()
            }
            // WAYSKIN falls to the empty branch, so no field is assigned and the scoring steps
            // read whatever the fields already hold.
            AnalysisGroup.CMA_HAIR, AnalysisGroup.CNDP_HAIR -> assignCndpHairData()
            else -> {}
        }

        // An empty entry list leaves overallScore unchanged, but the computed lists are still
        // rebuilt from the current field values.
        computeOverallScore()
        setComputedAnalysisEntryList()
    }

    /**
     * The plain and FFA-suffixed fields receive the same latest FFA entries. CMA and CNDP then
     * replace the plain ones with their merges.
     */
    private fun assignFFAData() {
        // Each call looks the entry up again in the list, so the plain and FFA-suffixed fields end
        // up referring to the same latest entry.
        pore = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkle = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)

        poreFFA = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkleFFA = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircleFFA = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spotFFA = getDiagnosisData(DiagnosisType.FFA_SPOT)

    }
    /**
     * CMA branch: dark circle comes from FFA and spot from FFA, while pore and wrinkle blend FFA
     * with CMA zone scores.
     */
    private fun assignCmaData() {
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)
        // 40% FFA pore plus 60% of the CMA T/U average; the result keeps the CMA_PORE_T entry's
        // other values.
        pore = mergeFfaWithPairedDiagnosisData(
            DiagnosisType.FFA_PORE,
            DiagnosisType.CMA_PORE_T,
            DiagnosisType.CMA_PORE_U
        )
        // Only the left VSL entry is blended with FFA here; the right VSL entry does not reach the
        // CMA wrinkle score.
        wrinkle = mergeFfaWithDiagnosisData(
            DiagnosisType.FFA_WRINKLE,
            DiagnosisType.CMA_WRINKLE_LEFT_VSL,
        )

//cma
        poreCMA = mergePairedDiagnosisData(
            DiagnosisType.CMA_PORE_T,
            DiagnosisType.CMA_PORE_U
        )
        // Latest left VSL entry unchanged, with no averaging.
        wrinkleCMA = getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL)

        // Integer average of the T and U entries, e.g. 45 and 60 give 105 / 2 = 52.
        hydration = mergePairedDiagnosisData(
            DiagnosisType.CMA_HYDRATION_T,
            DiagnosisType.CMA_HYDRATION_U
        )
        hydrationT = getDiagnosisData(DiagnosisType.CMA_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CMA_HYDRATION_U)

        sebum = mergePairedDiagnosisData(
            DiagnosisType.CMA_SEBUM_T,
            DiagnosisType.CMA_SEBUM_U
        )
        sebumT = getDiagnosisData(DiagnosisType.CMA_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CMA_SEBUM_U)
        // Impurity is the T/U average and feeds both the CMA overall score and the computed list.
        impurity = mergePairedDiagnosisData(
            DiagnosisType.CMA_IMPURITY_T,
            DiagnosisType.CMA_IMPURITY_U
        )

    }

    /**
     * CNDP branch: unlike CMA, spot is blended as well and wrinkle uses both left and right VSL
     * entries.
     */
    private fun assignCndpData() {
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        // Example: FFA 50, T 71, U 72 gives 50 * 0.4 + (143 / 2) * 0.6 = 20 + 71 * 0.6 = 62.6,
        // truncated to 62.
        pore = mergeFfaWithPairedDiagnosisData(
            DiagnosisType.FFA_PORE,
            DiagnosisType.CNDP_PORE_T,
            DiagnosisType.CNDP_PORE_U
        )
        wrinkle = mergeFfaWithPairedDiagnosisData(
            DiagnosisType.FFA_WRINKLE,
            DiagnosisType.CNDP_WRINKLE_LEFT_VSL,
            DiagnosisType.CNDP_WRINKLE_RIGHT_VSL
        )
        spot = mergeFfaWithPairedDiagnosisData(
            DiagnosisType.FFA_SPOT,
            DiagnosisType.CNDP_SPOT_T,
            DiagnosisType.CNDP_SPOT_U
        )

// cndp
        poreCNDP = mergePairedDiagnosisData(
            DiagnosisType.CNDP_PORE_T,
            DiagnosisType.CNDP_PORE_U
        )
        wrinkleCNDP = mergePairedDiagnosisData(
            DiagnosisType.CNDP_WRINKLE_LEFT_VSL,
            DiagnosisType.CNDP_WRINKLE_RIGHT_VSL
        )
        spotCNDP = mergePairedDiagnosisData(
            DiagnosisType.CNDP_SPOT_T,
            DiagnosisType.CNDP_SPOT_U
        )

        // The CNDP hydration types override the CMA defaults that these fields start with.
        hydration = mergePairedDiagnosisData(
            DiagnosisType.CNDP_HYDRATION_T,
            DiagnosisType.CNDP_HYDRATION_U
        )
        hydrationT = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_U)

        sebum = mergePairedDiagnosisData(
            DiagnosisType.CNDP_SEBUM_T,
            DiagnosisType.CNDP_SEBUM_U
        )
        sebumT = getDiagnosisData(DiagnosisType.CNDP_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CNDP_SEBUM_U)

        impurity = mergePairedDiagnosisData(
            DiagnosisType.CNDP_IMPURITY_T,
            DiagnosisType.CNDP_IMPURITY_U
        )

        // sensitivity and sensitivityRedness both take the latest REDNESS_U entry, while the field
        // defaults use the T types.
        sensitivity = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        sensitivityRedness = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        // Scab and scaling are read from their U types but do not enter the overall score or the
        // computed list.
        sensitivityScab = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCAB_U)
        sensitivityScaling = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCALING_U)

    }

    // hair
    private fun assignCndpHairData() {
        // Hair fields average two or four areas with integer division; scalp hydration uses only
        // area 1.
        scalpSebum = mergePairedDiagnosisData(
            DiagnosisType.CNDP_SCALP_SEBUM_AREA1,
            DiagnosisType.CNDP_SCALP_SEBUM_AREA2
        )

        scalpHydration = getDiagnosisData(DiagnosisType.CNDP_SCALP_HYDRATION_AREA1)

        hairDensity = mergePairedDiagnosisData(
            DiagnosisType.CNDP_HAIR_DENSITY_AREA1,
            DiagnosisType.CNDP_HAIR_DENSITY_AREA2
        )

        // Four-area integer average, e.g. 10, 20, 30, 41 give 101 / 4 = 25.
        scalpKeratin = mergeQuadrupleDiagnosisData(
            DiagnosisType.CNDP_SCALP_KERATIN_AREA1,
            DiagnosisType.CNDP_SCALP_KERATIN_AREA2,
            DiagnosisType.CNDP_SCALP_KERATIN_AREA3,
            DiagnosisType.CNDP_SCALP_KERATIN_AREA4
        )

        scalpImpurity = mergePairedDiagnosisData(
            DiagnosisType.CNDP_SCALP_IMPURITY_AREA1,
            DiagnosisType.CNDP_SCALP_IMPURITY_AREA2
        )

        scalpSensitivity = mergeQuadrupleDiagnosisData(
            DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1,
            DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2,
            DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3,
            DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4
        )
    }

    /**
     * Weighted blend, 40% from the FFA entry and 60% from the other one, e.g. 50 and 70 give 20.0
     * + 42.0 = 62; the result keeps the second entry's other values.
     */
    private fun mergeFfaWithDiagnosisData(ffaDiagnosisType: DiagnosisType, diagnosisType: DiagnosisType): AnalysisEntryTable {
        // Computed as a Double, then truncated toward zero by toInt() below, so 62.9 becomes 62.
        val adjustedScore = (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4
        + getDiagnosisData(diagnosisType).adjustedScore * 0.6)

        // The score is written only onto the object returned by copy(), and that object is what
        // the field receives.
        val result = getDiagnosisData(diagnosisType).copy()
        result.adjustedScore = adjustedScore.toInt()

        return result
    }

    /**
     * The two zone scores are summed and divided by 2 as integers before the 0.6 weight, so an odd
     * sum loses its half point, e.g. 71 + 72 = 143 gives 71.
     */
    private fun mergeFfaWithPairedDiagnosisData(ffaDiagnosisType: DiagnosisType, diagnosisType1: DiagnosisType, diagnosisType2: DiagnosisType): AnalysisEntryTable {
        // Only this outer expression is a Double; toInt() below then truncates it.
        val adjustedScore = (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4
        + (getDiagnosisData(diagnosisType1).adjustedScore + getDiagnosisData(diagnosisType2).adjustedScore) / 2 * 0.6)

        val result = getDiagnosisData(diagnosisType1).copy()
        result.adjustedScore = adjustedScore.toInt()

        return result
    }

    /**
     * Result carries the first type's entry from copy(), with adjustedScore replaced by the
     * integer mean of both.
     */
    private fun mergePairedDiagnosisData(diagnosisType1: DiagnosisType, diagnosisType2: DiagnosisType): AnalysisEntryTable {
        val result = getDiagnosisData(diagnosisType1).copy()
        // Integer division truncates, e.g. 33 + 34 = 67 gives 33; a missing type adds the
        // placeholder's default adjustedScore to the sum.
        result.adjustedScore = (getDiagnosisData(diagnosisType1).adjustedScore + getDiagnosisData(diagnosisType2).adjustedScore) / 2

        return result
    }

    private fun mergeTripleDiagnosisData(
        diagnosisType1: DiagnosisType, diagnosisType2: DiagnosisType, diagnosisType3: DiagnosisType
    ): AnalysisEntryTable {
        val result = getDiagnosisData(diagnosisType1).copy()
        result.adjustedScore = (getDiagnosisData(diagnosisType1).adjustedScore
                + getDiagnosisData(diagnosisType2).adjustedScore
                + getDiagnosisData(diagnosisType3).adjustedScore) / 3

        return result
    }

    /**
     * Same rule as the paired merge, over four entries, with the first type's entry as the base of
     * the result.
     */
    private fun mergeQuadrupleDiagnosisData(
        diagnosisType1: DiagnosisType,
        diagnosisType2: DiagnosisType,
        diagnosisType3: DiagnosisType,
        diagnosisType4: DiagnosisType
    ): AnalysisEntryTable {
        val result = getDiagnosisData(diagnosisType1).copy()
        result.adjustedScore =
            (getDiagnosisData(diagnosisType1).adjustedScore
                    + getDiagnosisData(diagnosisType2).adjustedScore
                    + getDiagnosisData(diagnosisType3).adjustedScore
                    + getDiagnosisData(diagnosisType4).adjustedScore) / 4

        return result
    }

    /**
     * Averages the group's merged fields with integer division, then turns the average into a
     * score where higher is better.
     */
    private fun computeOverallScore() {
        // With no entries at all, overallScore keeps its previous value, 0 on a new object.
        if (analysisEntryList.isEmpty()) {
            return
        }
        // Each branch divides by its number of fields, e.g. FFA with pore 20, wrinkle 30, dark
        // circle 40, spot 50 gives 140 / 4 = 35.
        val average = when(analysisGroup) {
            AnalysisGroup.FFA -> {
                (pore.adjustedScore +
                        wrinkle.adjustedScore +
                        darkCircle.adjustedScore +
                        spot.adjustedScore) / 4
            }
            AnalysisGroup.WAYSKIN -> {
                (pore.adjustedScore +
                        wrinkle.adjustedScore +
                        darkCircle.adjustedScore +
                        spot.adjustedScore +
                        hydration.adjustedScore) / 5
            }
            AnalysisGroup.CMA -> {
                (pore.adjustedScore +
                        wrinkle.adjustedScore +
                        darkCircle.adjustedScore +
                        spot.adjustedScore +
                        hydration.adjustedScore +
                        impurity.adjustedScore) / 6
            }
            AnalysisGroup.CNDP -> {
                (pore.adjustedScore +
                        wrinkle.adjustedScore +
                        darkCircle.adjustedScore +
                        spot.adjustedScore +
                        hydration.adjustedScore +
                        impurity.adjustedScore +
                        sensitivity.adjustedScore) / 7
            }
            // Impurity, keratin and sensitivity are inverted against 100 while density and
            // hydration are not, and scalp sebum is left out; e.g. 60, 50, 20, 30, 10 give (60 +
            // 50 + 80 + 70 + 90) / 5 = 70.
            AnalysisGroup.CMA_HAIR,
            AnalysisGroup.CNDP_HAIR -> {
                (hairDensity.adjustedScore +
                        scalpHydration.adjustedScore +
                        (100 - scalpImpurity.adjustedScore) +
                        (100 - scalpKeratin.adjustedScore) +
                        (100 - scalpSensitivity.adjustedScore)) / 5
            }
            else -> 0
        }

        // Face groups invert the average, so the FFA example above scores 100 - 35 = 65; hair
        // groups already inverted the lower-is-better parts and use the average as it is.
        val analysisScore = if (listOf(AnalysisGroup.CMA_HAIR, AnalysisGroup.CNDP_HAIR).contains(analysisGroup)) {
            average
        } else {
            100 - average
        }
        // The questionnaire score is only logged and does not affect overallScore.
        overallScore = analysisScore
        Timber.d("average=$average")
        Timber.d("analysisScore=$analysisScore")
        Timber.d("questionnaireScore=${analysisBatch.questionnaireScore}")
        Timber.d("overallScore=$overallScore")
    }

    /**
     * Builds the lists from the fields set by the assign methods, so it must run after them.
     */
    private fun setComputedAnalysisEntryList() {
        Timber.d("analysisGroup=$analysisGroup")
        // Exhaustive over AnalysisGroup; sortedBy is stable, so entries with equal scores keep the
        // order listed here.
        val computedList = when (analysisGroup) {
            AnalysisGroup.FFA -> listOf(pore, wrinkle, darkCircle, spot)
            AnalysisGroup.WAYSKIN -> listOf(pore, wrinkle, darkCircle, spot, hydration)
            AnalysisGroup.CMA -> listOf(pore, wrinkle, darkCircle, spot, hydration, impurity)
            AnalysisGroup.CNDP -> listOf(pore, wrinkle, darkCircle, spot, hydration, impurity, sensitivity)
            AnalysisGroup.CMA_HAIR,
            AnalysisGroup.CNDP_HAIR -> listOf(
                scalpSebum, scalpHydration, hairDensity, scalpKeratin, scalpImpurity, scalpSensitivity
            )
        }
            .sortedBy { it.adjustedScore }

        computedList.forEach {
            Timber.d("diagnosisType=${it.diagnosisType}, analysisType=${it.analysisType}, adjustedScore=${it.adjustedScore}")
        }
        computedAnalysisEntryList = computedList

        // Built from the sorted list, so the order is kept after hydration entries are removed.
        computedNoHydrationAnalysisEntryList = computedAnalysisEntryList.filter { !it.diagnosisType.analysisType.isHydration() }
    }
}
