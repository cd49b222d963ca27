/*
 * Lists the supported languages with an id, a locale code, a flag drawable and a name string, and
 * resolves a code string to an entry.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class LanguageType(val id: Int, val code: String, val icon: Int, val language: Int) {
  ENGLISH(1, "en", R.drawable.flag_en, R.string.language_en),
  KOREAN(2, "ko", R.drawable.flag_kr, R.string.language_ko),
  JAPANESE(3, "ja", R.drawable.flag_jp, R.string.language_ja),
  CHINESE(4, "zh", R.drawable.flag_cn, R.string.language_zh),
  RUSSIAN(5, "ru", R.drawable.flag_ru, R.string.language_ru),
  CHINESE_SIMPLIFIED(7, "zh_CN", R.drawable.flag_cn, R.string.language_zh_CN),
  CHINESE_SIMPLIFIED_ZH_CN(9, "zh-CN", R.drawable.flag_cn, R.string.language_zh_CN),
  CHINESE_TRADITIONAL(8, "zh-TW", R.drawable.flag_cn, R.string.language_zh_TW);

  companion object {
    /**
     * Matching is exact and case-sensitive, so "zh_CN" and "zh-CN" hit different entries, and an
     * unknown code such as "fr" returns ENGLISH.
     */
    fun fromCode(code: String): LanguageType {
      LanguageType.values().forEach {
        if (it.code == code) {
          return it
        }
      }
      return ENGLISH
    }
  }
}
