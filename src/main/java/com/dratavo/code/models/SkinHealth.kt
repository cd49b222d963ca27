package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Level of one result, from very poor to excellent; hydration results name the same five levels
 * from very dehydrated to very hydrated.
 */
enum class SkinHealth(val stringId: Int, val circleStrokeId: Int, val colorId: Int, val isCareNeeded: Boolean) {
    VERY_POOR(R.string.very_poor, R.drawable.circle_stroke_very_poor, R.color.level_very_poor, true),
    POOR(R.string.poor, R.drawable.circle_stroke_poor, R.color.level_poor, true),
    MODERATE(R.string.moderate, R.drawable.circle_stroke_moderate, R.color.level_moderate, false),
    GOOD(R.string.good, R.drawable.circle_stroke_good, R.color.level_good, false),
    EXCELLENT(R.string.excellent, R.drawable.circle_stroke_excellent, R.color.level_excellent, false),

    VERY_DEHYDRATED(R.string.very_dehydrated, R.drawable.circle_stroke_very_poor, R.color.level_very_poor, true),
    DEHYDRATED(R.string.dehydrated, R.drawable.circle_stroke_poor, R.color.level_poor, true),
    HYDRATED(R.string.hydrated, R.drawable.circle_stroke_good, R.color.level_good, false),
    VERY_HYDRATED(R.string.very_hydrated, R.drawable.circle_stroke_excellent, R.color.level_excellent, false);

    companion object {
        private val levels = listOf(VERY_POOR, POOR, MODERATE, GOOD, EXCELLENT)
        private val hydrationLevels = listOf(VERY_DEHYDRATED, DEHYDRATED, MODERATE, HYDRATED, VERY_HYDRATED)

        /**
         * One level per 20 points of a 0..100 value where higher is better: 0-19 very poor,
         * 20-39 poor, 40-59 moderate, 60-79 good, 80 and more excellent.
         */
        fun fromValue(analysisType: AnalysisType, value: Int): SkinHealth =
            (if (analysisType.isHydration()) hydrationLevels else levels)[(value / 20).coerceIn(0, 4)]
    }
}
