/*
 * Runs a nine-page questionnaire in a pager, adds up the scores of the picked answers and then
 * opens the result screen once both the questionnaire and the cloud analysis are done. The inner
 * adapter builds each page from the fixed list in questions and writes the score of every picked
 * radio button back into that list, so the list is the one store of answers. The page listener set
 * up in onInit turns the arrows on and off and shows a single button that reads proceed on
 * position 3 and analyze on position 8. Pressing analyze sums the stored scores, saves the total
 * in SharedData.analysisBatch through the view model, and then either shows results at once or
 * waits for onCloudAnalysisComplete. Whichever of those two comes first, isQuestionnaireComplete
 * makes sure results open only after analyze has been pressed.
 */
package com.dratavo.code.analysis

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.api.ViewModelFactory
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.customui.pager.CustomViewPager
import com.dratavo.code.models.Questions
import com.dratavo.code.utils.SharedData
import com.google.gson.Gson
import timber.log.Timber

class QuestionnaireActivity : BaseActivity() {

    private lateinit var analysisViewModel: AnalysisViewModel
    /**
     * Total of all question scores, built by the analyze click from the scores stored in questions
     * and copied into the analysis batch by doAnalyze.
     */
    private var questionnaireTotalPoint: Int = 0
    /**
     * Set only when analyze is pressed; until then onCloudAnalysisComplete and showResults do
     * nothing, so a cloud result that arrives early waits for the user to finish.
     */
    private var isQuestionnaireComplete = false
    /**
     * True while position 3 is shown, where the shared button reads proceed; its click then steps
     * to position 4 instead of analyzing. Page 3 can be left forward only through that click,
     * which clears the flag, so it is false again by the time position 8 is reached.
     */
    private var isHairDamage = false
    private lateinit var questionAdapter: QuestionnaireAdapter
    /**
     * Built once when the activity object is made; the adapter writes each picked answer's score
     * into these objects and the analyze click reads them back, so their order and contents must
     * stay in step with the positions used below.
     */
    private var questions: List<Questions> = getQuestionList()

    override fun onGetContentViewResource(): Int {
        return R.layout.questionnaire_activity
    }

    /**
     * Both arrows start disabled: next until both questions of the first page are answered, prev
     * because position 0 has nothing before it.
     */
    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.scalp_hydration_questionnaire)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE

        isQuestionnaireComplete = false

        analysisViewModel = ViewModelProvider(this, ViewModelFactory(RetrofitBuilder.cloudService))[AnalysisViewModel::class.java]
        findViewById<CustomViewPager>(R.id.pagerQuestionnaire).setSwipeDisabled()
        /*instantiate adapter*/
        questionAdapter =
            QuestionnaireAdapter(this)
        // The adapter is an inner class, so its pages read and write questions and reach this
        // activity's arrows and button directly.
        findViewById<CustomViewPager>(R.id.pagerQuestionnaire).adapter = questionAdapter
        findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem = 0
        findViewById<CirclePageIndicator>(R.id.circleIndicatorQuestionnaire).setViewPager(findViewById(R.id.pagerQuestionnaire))
        findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = false
        findViewById<ImageView>(R.id.ivPrevQuestion).isEnabled = false
        /*for pager next page*/
        findViewById<ImageView>(R.id.ivNextQuestion).setOnClickListener {
            // Next is enabled only once both answers on the page are picked; the page listener
            // then sets the arrows and button for the new position.
            findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem = findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem + 1
        }
        /* for pager prev page*/
        findViewById<ImageView>(R.id.ivPrevQuestion).setOnClickListener {
            // Prev is turned off only on position 0 and on at position 1; later positions keep it
            // on, since the handlers here move one step at a time and so pass through position 1
            // first.
            findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem = findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem - 1
        }
        findViewById<CustomViewPager>(R.id.pagerQuestionnaire).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Next is enabled on a page change only when both questions of that page are
                // still answered, as on a page gone back to. Else an answer picked while this page
                // is shown enables it.
                val page = findViewById<CustomViewPager>(R.id.pagerQuestionnaire).findViewWithTag<View?>(position)
                // A group or page that can't be found counts as -1, which keeps next disabled. On
                // position 3 the second group's buttons are hidden, so this is false there
                // whatever is picked.
                findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = listOf(R.id.radioGroupAnswer1, R.id.radioGroupAnswer2)
                    .all { (page?.findViewById<RadioGroup>(it)?.checkedRadioButtonId ?: -1) > -1 }
                // Positions 2 and 4 to 7 fall to the else branch and show the next arrow in place
                // of the button.
                when (position) {
/*                    first page*/
                    0 -> {
                        findViewById<ImageView>(R.id.ivPrevQuestion).isEnabled = false
                    }
/*                    for page prev enable*/
                    1 -> {
                        findViewById<ImageView>(R.id.ivPrevQuestion).isEnabled = true
                    }
                    // Position 3 is the last scalp hydration page and has one question. The button
                    // here reads proceed and is enabled at once, without waiting for an answer,
                    // and the flag makes its click step to position 4.
                    3 -> {
                        isHairDamage = true
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = true
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).text = getString(R.string.proceed)
                        findViewById<ImageView>(R.id.ivNextQuestion).visibility = View.GONE
                    }
                    // Position 8 is the last of the nine pages, so the button here starts the
                    // analysis. It takes the place of the next arrow and, like it, waits for both
                    // answers.
                    8 -> {
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).text = getString(R.string.analyze)
                        // Copies the state just computed for the hidden next arrow, so analyze is
                        // enabled on arrival only when both answers are already picked; the radio
                        // listeners keep it in step after that.
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = findViewById<ImageView>(R.id.ivNextQuestion).isEnabled
                        findViewById<ImageView>(R.id.ivNextQuestion).visibility = View.GONE
                    }
                    /*btnAnalyze GONE for other page*/
                    else -> {
                        // Undoes what positions 3 and 8 set, putting the next arrow back in the
                        // button's place.
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).visibility = View.GONE
                        findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = false
                        findViewById<ImageView>(R.id.ivNextQuestion).visibility = View.VISIBLE
                    }
                }
            }
        })
        // One button with two roles, told apart by isHairDamage: proceed on position 3 and analyze
        // on position 8.
        findViewById<Button>(R.id.btnQuestionnaireAnalyze).setOnClickListener {
            if (isHairDamage) {
                // Page 3's next arrow is gone, so this is the only way shown here from position 3
                // to position 4.
                findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem = findViewById<CustomViewPager>(R.id.pagerQuestionnaire).currentItem + 1
                isHairDamage = false
                return@setOnClickListener
            }
            isQuestionnaireComplete = true
            Timber.d("questionnairesScore = ${Gson().toJson(questions)}")
            for (data in questions) {
                // A missing second question adds 0. With every question answered and the first
                // answer picked everywhere, scalp hydration gives 7 × 14 = 98 and hair damage 10 ×
                // 3 = 30, so 128 in all; the full range is 30 to 198.
                questionnaireTotalPoint += (data.question1?.score ?: 0) + (data.question2?.score ?: 0)
            }
            Timber.d("questionnaireTotalPoint = $questionnaireTotalPoint")
            // do analyze
            findViewById<ImageView>(R.id.ivPrevQuestion).isEnabled = false
            findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = false

            doAnalyze()
        }
    }

    /**
     * Stores the total in the shared batch and passes the batch to the view model, then decides
     * whether results can open now or must wait.
     */
    private fun doAnalyze() {
        Timber.d(" ")

        // SharedData.analysisBatch is the same object whose id showResults passes on to
        // ResultActivity.
        SharedData.analysisBatch.questionnaireScore = questionnaireTotalPoint
        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

        // Set again here so that an onCloudAnalysisComplete call arriving while the loading dialog
        // is up goes on to open the results.
        isQuestionnaireComplete = true
        // don't show the result if not all the results are present
        if (CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()) {
            showResults()
        } else {
            Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")
            // The dialog stays up until onCloudAnalysisComplete hides it.
            showLoadingDialog()
        }
    }

    /**
     * Before analyze is pressed this does nothing, and the check in doAnalyze decides later; after
     * analyze it closes the loading dialog and opens the results.
     */
    override fun onCloudAnalysisComplete() {
        Timber.d(" ")
        if (isQuestionnaireComplete) {
            hideLoadingDialog()
            showResults()
        }
    }

    /**
     * Checks the flag again since both doAnalyze and onCloudAnalysisComplete lead here. finish()
     * takes this screen off the back stack, so back from the results does not return to the
     * questionnaire.
     */
    private fun showResults() {
        Timber.d(" ")
        if (isQuestionnaireComplete) {
            hideLoadingDialog()

            val intent = Intent(this, ResultActivity::class.java)
            // ResultActivity receives only the batch id under EXTRA_BATCH_ID, not the batch
            // itself.
            intent.putExtra("EXTRA_BATCH_ID", SharedData.analysisBatch.id)
            startActivity(intent)
            finish()
        }
    }

    /**
     * There are nine pages. Positions 0 to 3 hold scalp hydration questions 1 to 7, and position 3
     * has no second question. Positions 4 to 8 hold hair damage questions 1 to 10. Scalp answers
     * score 14, 12, 8, 0 in button order; hair damage answers score 3, 5, 8, 10. The positions
     * checked in onPageSelected and getPageView rely on this order.
     */
    private fun getQuestionList(): List<Questions> {
        // Each question has four answers, matching the four radio buttons per group that
        // getPageView fills by index 0 to 3. Question ids restart at 1 for the hair damage pages
        // and are shown as the question number on each page.
        return listOf(
            /* question 1*/
            Questions(
                Questions.Questions1(
                    1, R.string.scalp_hydration_q1,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q1_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q1_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q1_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q1_a4, 0)
                    )
                ),
                Questions.Questions2(
                    2, R.string.scalp_hydration_q2,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q2_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q2_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q2_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q2_a4, 0)
                    )
                )
            ),
            Questions(
                Questions.Questions1(
                    3, R.string.scalp_hydration_q3,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q3_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q3_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q3_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q3_a4, 0)
                    )
                ),
                Questions.Questions2(
                    4, R.string.scalp_hydration_q4,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q4_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q4_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q4_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q4_a4, 0)
                    )
                )
            ),
            /* question 3*/
            Questions(
                Questions.Questions1(
                    5, R.string.scalp_hydration_q5,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q5_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q5_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q5_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q5_a4, 0)
                    )
                ),
                Questions.Questions2(
                    6, R.string.scalp_hydration_q6,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q6_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q6_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q6_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q6_a4, 0)
                    )
                )
            ),
            /* question 4*/
            Questions(
                Questions.Questions1(
                    7, R.string.scalp_hydration_q7,
                    listOf(
                        Questions.AnswerData(R.string.scalp_hydration_q7_a1, 14),
                        Questions.AnswerData(R.string.scalp_hydration_q7_a2, 12),
                        Questions.AnswerData(R.string.scalp_hydration_q7_a3, 8),
                        Questions.AnswerData(R.string.scalp_hydration_q7_a4, 0)
                    )
                ),
                null
            ),
            /* hair_damage question 1*/
            Questions(
                Questions.Questions1(
                    1, R.string.hair_damage_q1,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q1_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q1_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q1_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q1_a4, 10)
                    )
                ),
                Questions.Questions2(
                    2, R.string.hair_damage_q2,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q2_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q2_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q2_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q2_a4, 10)
                    )
                )
            ),
            /* hair_damage question 2*/
            Questions(
                Questions.Questions1(
                    3, R.string.hair_damage_q3,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q3_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q3_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q3_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q3_a4, 10)
                    )
                ),
                Questions.Questions2(
                    4, R.string.hair_damage_q4,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q4_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q4_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q4_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q4_a4, 10)
                    )
                )
            ),
            /* hair_damage question 3*/
            Questions(
                Questions.Questions1(
                    5, R.string.hair_damage_q5,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q5_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q5_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q5_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q5_a4, 10)
                    )
                ),
                Questions.Questions2(
                    6, R.string.hair_damage_q6,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q6_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q6_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q6_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q6_a4, 10)
                    )
                )
            ),
            /* hair_damage question 4*/
            Questions(
                Questions.Questions1(
                    7, R.string.hair_damage_q7,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q7_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q7_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q7_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q7_a4, 10)
                    )
                ),
                Questions.Questions2(
                    8, R.string.hair_damage_q8,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q8_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q8_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q8_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q8_a4, 10)
                    )
                )
            ),
            /* hair_damage question 5*/
            Questions(
                Questions.Questions1(
                    9, R.string.hair_damage_q9,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q9_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q9_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q9_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q9_a4, 10)
                    )
                ),
                Questions.Questions2(
                    10, R.string.hair_damage_q10,
                    listOf(
                        Questions.AnswerData(R.string.hair_damage_q10_a1, 3),
                        Questions.AnswerData(R.string.hair_damage_q10_a2, 5),
                        Questions.AnswerData(R.string.hair_damage_q10_a3, 8),
                        Questions.AnswerData(R.string.hair_damage_q10_a4, 10)
                    )
                )
            )
        )
    }

    /**
     * Builds one page view per entry of questions, using the outer activity's list and its arrows
     * and button.
     */
    inner class QuestionnaireAdapter(val context: Context) : PagerAdapter() {
        /**
         * Last score picked in the first and second group on any page; the value that counts for
         * the total is the one written into questions.
         */
        private var answer1 = 0
        private var answer2 = 0
        /**
         * The page view itself is the key returned to the pager, which isViewFromObject compares
         * against.
         */
        override fun instantiateItem(pager: View, position: Int): Any {
            val v = getPageView(position, context)
            (pager as ViewPager).addView(v)
            return v
        }

        /**
         * Inflates a fresh page for position, fills both questions from questions[position], and
         * attaches listeners that save scores and update next and analyze.
         */
        fun getPageView(position: Int, context: Context): View {
            val ctx = context as Activity
            // Inflated with no parent; instantiateItem adds it to the pager afterwards.
            val view: View = ctx.layoutInflater.inflate(R.layout.question_item_holder, null)
            val txtNumber1: TextView = view.findViewById(R.id.txtNumber1)
            val txtNumber2: TextView = view.findViewById(R.id.txtNumber2)
            val txtQuestion1: TextView = view.findViewById(R.id.txtQuestion1)
            val txtQuestion2: TextView = view.findViewById(R.id.txtQuestion2)
            val btnAnswer1: RadioButton = view.findViewById(R.id.btnAnswer1)
            val btnAnswer2: RadioButton = view.findViewById(R.id.btnAnswer2)
            val btnAnswer3: RadioButton = view.findViewById(R.id.btnAnswer3)
            val btnAnswer4: RadioButton = view.findViewById(R.id.btnAnswer4)
            val btnAnswer21: RadioButton = view.findViewById(R.id.btnAnswer21)
            val btnAnswer22: RadioButton = view.findViewById(R.id.btnAnswer22)
            val btnAnswer23: RadioButton = view.findViewById(R.id.btnAnswer23)
            val btnAnswer24: RadioButton = view.findViewById(R.id.btnAnswer24)
            val viewHorizontal: View = view.findViewById(R.id.ViewHorizontal2)
            val radioAnswerGroup1: RadioGroup = view.findViewById(R.id.radioGroupAnswer1)
            val radioAnswerGroup2: RadioGroup = view.findViewById(R.id.radioGroupAnswer2)
            val txtTotalQuestions2: TextView = view.findViewById(R.id.txtTotalQuestions2)
            val txtTotalQuestions: TextView = view.findViewById(R.id.txtTotalQuestions)
            // onPageSelected finds the page of a position by this tag.
            view.tag = position

            // Positions 4 to 8 are hair damage with ten questions and 0 to 3 scalp hydration with
            // seven, so the total shown beside each number is / 10 or / 07.
            if (position >= 4) {
                txtTotalQuestions.text = "/ 10"
                txtTotalQuestions2.text = "/ 10"
            }
            if (position < 4) {
                txtTotalQuestions.text = "/ 07"
                txtTotalQuestions2.text = "/ 07"
            }
            // Each page built hides the button; onPageSelected shows it again on positions 3 and
            // 8.
            findViewById<Button>(R.id.btnQuestionnaireAnalyze).visibility = View.GONE
            // Button order maps to answer index: btnAnswer1 to btnAnswer4 take entries 0 to 3 of
            // the list, so on position 4 btnAnswer3 stores a score of 8.
            radioAnswerGroup1.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = findViewById(checkedId)
                when (radio.id) {
                    /* question1 first answer */
                    R.id.btnAnswer1 -> {
                        val answerList = questions[position].question1?.answerList
                        answer1 = answerList!![0].score
                        // Saved into the shared list, so the analyze click counts it even after
                        // this page view has been destroyed.
                        questions[position].question1?.score = answer1
                        // Next is only turned on here, never off; onPageSelected recomputes it for
                        // each new page.
                        if (radioAnswerGroup2.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                        Timber.d("questions = ${questions[position].question1?.score}")
                    }
                    /* question1 second answer */
                    R.id.btnAnswer2 -> {
                        val answerList = questions[position].question1?.answerList
                        answer1 = answerList!![1].score
                        questions[position].question1?.score = answer1
                        if (radioAnswerGroup2.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                    /* question1 third answer */
                    R.id.btnAnswer3 -> {
                        val answerList = questions[position].question1?.answerList
                        answer1 = answerList!![2].score
                        questions[position].question1?.score = answer1
                        if (radioAnswerGroup2.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                    /* question1 fourth answer */
                    R.id.btnAnswer4 -> {
                        val answerList = questions[position].question1?.answerList
                        answer1 = answerList!![3].score
                        questions[position].question1?.score = answer1
                        if (radioAnswerGroup2.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                }
                // On the last page the analyze button follows the next arrow's state, since the
                // arrow itself is hidden there.
                if (position == 8) {
                    findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = findViewById<ImageView>(R.id.ivNextQuestion).isEnabled
                }
            }
            // Works like the first group for the second question and reads from question2; on
            // position 3 its buttons are hidden, so no answer is picked there.
            radioAnswerGroup2.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = findViewById(checkedId)
                when (radio.id) {
                    R.id.btnAnswer21 -> {
                        val answerList = questions[position].question2?.answerList
                        answer2 = answerList!![0].score
                        questions[position].question2?.score = answer2
                        if (radioAnswerGroup1.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                    R.id.btnAnswer22 -> {
                        val answerList = questions[position].question2?.answerList
                        answer2 = answerList!![1].score
                        questions[position].question2?.score = answer2
                        if (radioAnswerGroup1.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                    R.id.btnAnswer23 -> {
                        val answerList = questions[position].question2?.answerList
                        answer2 = answerList!![2].score
                        questions[position].question2?.score = answer2
                        if (radioAnswerGroup1.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                    R.id.btnAnswer24 -> {
                        val answerList = questions[position].question2?.answerList
                        answer2 = answerList!![3].score
                        questions[position].question2?.score = answer2
                        if (radioAnswerGroup1.checkedRadioButtonId > -1) {
                            findViewById<ImageView>(R.id.ivNextQuestion).isEnabled = true
                        }
                    }
                }
                if (position == 8) {
                    findViewById<Button>(R.id.btnQuestionnaireAnalyze).isEnabled = findViewById<ImageView>(R.id.ivNextQuestion).isEnabled
                }
            }
            // Position 3 is the only entry with no second question; its part of the page is
            // hidden, while the group and its listener stay in place.
            if (questions[position].question2 == null) {
                btnAnswer21.visibility = View.GONE
                btnAnswer22.visibility = View.GONE
                btnAnswer23.visibility = View.GONE
                btnAnswer24.visibility = View.GONE
                txtQuestion2.visibility = View.GONE
                txtNumber2.visibility = View.GONE
                txtTotalQuestions2.visibility = View.GONE
                viewHorizontal.visibility = View.GONE
            }
            // Ids are prefixed with 0 and followed by a space, so id 7 reads 07.
            txtNumber1.text = "0" + questions[position].question1?.id + " "
            txtNumber2.text = "0" + questions[position].question2?.id + " "
            // A null question2 leaves the text null, which happens only on position 3 where these
            // views are hidden.
            txtQuestion1.text = questions[position].question1?.stringId?.let { ctx.getString(it) }
            txtQuestion2.text = questions[position].question2?.stringId?.let { ctx.getString(it) }
            // get(0) to get(3) rely on every question having four answers, as each entry in
            // getQuestionList has.
            btnAnswer1.text = questions[position].question1?.answerList?.get(0)?.stringId?.let { ctx.getString(it) }
            btnAnswer2.text = questions[position].question1?.answerList?.get(1)?.stringId?.let { ctx.getString(it) }
            btnAnswer3.text = questions[position].question1?.answerList?.get(2)?.stringId?.let { ctx.getString(it) }
            btnAnswer4.text = questions[position].question1?.answerList?.get(3)?.stringId?.let { ctx.getString(it) }
            btnAnswer21.text = questions[position].question2?.answerList?.get(0)?.stringId?.let { ctx.getString(it) }
            btnAnswer22.text = questions[position].question2?.answerList?.get(1)?.stringId?.let { ctx.getString(it) }
            btnAnswer23.text = questions[position].question2?.answerList?.get(2)?.stringId?.let { ctx.getString(it) }
            btnAnswer24.text = questions[position].question2?.answerList?.get(3)?.stringId?.let { ctx.getString(it) }
            return view
        }

        /**
         * Nine, the size of the list, which the positions checked in onPageSelected and
         * getPageView depend on.
         */
        override fun getCount(): Int {
            return questions.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * A page destroyed here is rebuilt later by instantiateItem with no radio button checked,
         * while the scores already stored in questions stay.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged
         * is called.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

    }
}
