/*
 * Holds up to two questionnaire questions, each with its answer options and a mutable score that
 * starts at 0.
 */
package com.dratavo.code.models

data class Questions(val question1: Questions1?, val question2: Questions2?) {

  data class Questions1(val id: Int, val stringId: Int, val answerList: List<AnswerData>, var score: Int = 0)

  data class Questions2(val id: Int, val stringId: Int, val answerList: List<AnswerData>, var score: Int = 0)

  data class AnswerData(val stringId: Int, val score: Int)
}
