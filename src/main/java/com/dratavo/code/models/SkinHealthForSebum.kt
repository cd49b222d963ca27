package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Sebum levels from dry to oily, each with its label.
 */
enum class SkinHealthForSebum(val stringId: Int) {
    DRY(R.string.dry),
    MODERATE(R.string.moderate),
    OILY(R.string.oily),
}
