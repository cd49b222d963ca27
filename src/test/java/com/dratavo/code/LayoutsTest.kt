/*
 * Inflates each layout named in LAYOUTS with the app's theme and asserts that every id listed
 * after it resolves to a view in the inflated tree. The list is plain text read at run time, so
 * keeping the test in step with the code means editing a line of text. A misspelt layout or id is
 * not caught by the compiler: getIdentifier returns 0 for an unknown name, so inflation throws, or
 * the lookup finds no view and the assertion fails.
 */
package com.dratavo.code

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every layout of the app inflates, and holds each view id its code looks up (layout name, then the ids). */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // The wrapper applies AppTheme, so views that read theme attributes resolve them as they
        // would inside an activity of the app rather than against the bare application theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val res = context.resources
        // trimIndent drops the blank first and last lines of the literal and the common
        // indentation, so each remaining line starts with the layout name. Splitting on a single
        // space means words must be separated by exactly one space; two spaces would produce an
        // empty id.
        LAYOUTS.trimIndent().lines().map { it.split(" ") }.forEach { line ->
            val layout = res.getIdentifier(line[0], "layout", context.packageName)
            // A null parent is enough here, because only the view tree is searched and the root's
            // layout parameters are never used.
            val root = LayoutInflater.from(context).inflate(layout, null)
            // The failure message is the layout name and the id, for example "settings_activity:
            // rbLanguageKo", so a failing run names the missing view directly. findViewById
            // searches the whole inflated tree, not just the root's direct children.
            line.drop(1).forEach { id ->
                assertNotNull("${line[0]}: $id", root.findViewById(res.getIdentifier(id, "id", context.packageName)))
            }
        }
    }

    /**
     * Private, because the list only feeds the single test above.
     */
    private companion object {
        /**
         * One layout per line: the resource name first, then the view ids its code looks up. A
         * line with only a name, such as spinner_list or loading_dialog, checks only that the
         * layout inflates. Adding a findViewById call in the app means adding that id to its
         * layout's line here.
         */
        const val LAYOUTS = """
            main_activity header imgProfile btnNotification btnHistory btnAnalyze imgSettings txtTitle txtVersion txtLocation txtHumidity txtTemperature txtTemperatureDesc txtUvIndex txtSunscreen viewDebug bottomNav
            birth_year_activity txtTitle datePicker btnSave
            privacy_policy_activity txtTitle btn_i_understand
            user_login_activity loginLayout txtEmail txtPassword layoutPassword chkRememberMe txtRememberMe btnSubmit txtForgotPassword txtSignup forgotPasswordsLayout txtEmailForgotPassword btnSubmitForgotPassword btnCancelForgotPassword
            forgot_password btnSubmit txtEmail btnCancel
            user_signup_activity txtEmail txtPassword layoutPassword chkPrivacyPolicy chkReceiveLicenseTermination txtPrivacyPolicyLink btnSubmit
            user_profile_activity txtTitle imgProfile imgEdit txtEmail txtFirstName txtLastName btnMale btnFemale txtBirthYear spinCountryCode txtLocalPhone txtAddress txtCity spinCountry chkPrivacyPolicy txtPrivacyPolicy btnUpdate btnChangePassword layoutUserProfile layoutChangePassword txtCurrentPasswordChangePass txtNewPasswordChangePass txtConfirmPasswordChangePass layoutConfirmPasswordChangePass btnCancelChangePass btnSaveChangePass
            settings_activity txtTitleSettings ivBack btnDeviceSetup btnLanguage btnUserProfile btnUpgrade btnLogOut spinner_wifi_frequency llLanguages rbLanguageEn rbLanguageZh rbLanguageJa rbLanguageKo rbLanguageRu toggleSleepMode toggleShowGuidelines bottomNav
            spinner_list
            debug_activity txtTitle btnEmailLog
            language_activity txtTitle btn_ko btn_en btn_ru btn_zh_CN btn_zh_TW btn_ja
            activity_notifications btnBack layoutNotifMessage txtSearch bottomNav recyclerNotification txtMessageTitle txtDateTime txtLink txtMessage
            notification_item txtNotificationTitle txtNotificationDate
            loading_dialog
            message_dialog txtTitle txtSubTitle txtMessage btnFirst btnSecond btnThird
            lottie_dialog lottieAnimationView txtTitle txtSubTitle txtMessage btnFirst btnSecond btnThird ivClose
            bottom_message_dialog txtTitle txtMessage btnFirst btnSecond btnThird
            message_img_dialog imgDialog txtTitleDialog txtSubTitleDialog btnOkDialog imgCloseDialog
            internet_connection_dialog txtMessage btnMobileData btnRouterWifi btnCancel
            qr_scanner_activity header txtTitle content_frame btnCancel btnManualInput
            device_activation_activity txtTitle btnCancel btnSubmit txtSerialNumber layoutSerialNumber txtOpticNumber layoutOpticNumber radioGroupDeviceType btnCnd btnCdp imgDevice
            initialization_dialog chkAgree btnSubmit btnCancel imgCloseInitDialog
            cndp_selection_activity txtTitle layoutDeviceMode layoutApMode
            ble_wifi_setup_activity txtTitle imgBleConnectionState btnNext btnProceedHome layoutInstruction layoutScanForCndpBle layoutConnectDeviceToRouter layoutConnectDeviceToRouterSuccess
            device_setup_activity header txtTitle btnConnect btnDeviceConnection btnRemoveDevice imgDevice txtSerialNumber txtOpticNumber txtSsid txtBleId layoutSerialNumber layoutOpticNumber layoutSsid layoutBleId
            device_connection_activity header txtTitle imgHome btnDeviceMode btnApMode txtDeviceSsid imgConnectedDevice txtApSsid imgAccessPoint txtApNotice chkMobileData layoutMobileData txtMobileData
            access_point_dialog txtSsid txtPassword btnSave ivCloseAccessPoint
            scanning_for_device_dialog imgDevice btnCancel lottieAnimationView
            discovered_devices_dialog btnCancel deviceListView
            discovered_device_item
            cndp_camera_activity header jStreamPlayer cameraFocusView txtTitle txtStep txtInstruction imgInstruction lottieInstruction imgFirstCapture imgSecondCapture imgThirdCapture imgFourthCapture imgFifthCapture spaceSecondCapture spaceThirdCapture spaceFourthCapture spaceFifthCapture imgCountdown txtStepComplete lottieNextArrowDown btnSkip btnRetake btnNext
            questionnaire_activity txtTitle pagerQuestionnaire circleIndicatorQuestionnaire ivNextQuestion ivPrevQuestion btnQuestionnaireAnalyze
            question_item_holder txtNumber1 txtNumber2 txtQuestion1 txtQuestion2 txtTotalQuestions txtTotalQuestions2 radioGroupAnswer1 radioGroupAnswer2 btnAnswer1 btnAnswer2 btnAnswer3 btnAnswer4 btnAnswer21 btnAnswer22 btnAnswer23 btnAnswer24 ViewHorizontal2
            result_activity txtTitle imgHome layoutResultNew tvEmailResult tvDateResult tvScalpHairScoreValue tvScalpConditionValue radarChart tvHairDensityResult tvHairDensityResultLabel tvScalpSensitivityResult tvScalpSensitivityResultLabel tvScalpImpurityResult tvScalpImpurityResultLabel tvScalpKeratinResult tvScalpKeratinResultLabel tvScalpHydrationResult tvScalpHydrationResultLabel tvScalpSebumResult tvScalpSebumResultLabel tvNoWeakness tvScalpWeakness1 tvScalpWeakness2 tvScalpWeakness3 tvScalpWeakness1Value tvScalpWeakness2Value tvScalpWeakness3Value viewPager tabLayoutPager ivNextImage ivPrevImage btnShareResults btnHeathTips
            layout_dialog_qr_code imgPhoto btnClose
            image_pager_item txtAnalysisType txtCondition imgAnalyzedSpot1 imgAnalyzedSpot2 imgAnalyzedSpot3 imgAnalyzedSpot4 imgAnalyzedSpot3Girl imgAnalyzedSpot4Girl imgAExpandSpot1 imgAExpandSpot2 imgAExpandSpot3 imgAExpandSpot4 imgAExpandSpot3Girl imgAExpandSpot4Girl iv_hair_gender layoutAnalyzedSpot3 layoutAnalyzedSpot4 layoutAnalyzedSpot3Girl layoutAnalyzedSpot4Girl
            layout_dialog_photo_viewer imgPhoto btnClose
            progressbar_result_item layoutListItem txtTitle txtScoreDesc txtVeryPoor txtPoor txtModerate txtGood txtExcellent progressBar
            analysis_history_activity txtTitle imgWifiConnectionState recyclerView_history btnAnalysisHistoryAnalyze bottomNav
            analysis_history_item1 constraint_analysis_history txt_analysis_history_id txt_analysis_history_date txt_analysis_history_time txt_analysis_history_skin_health btnAnalysisHistoryDelete
        """
    }
}
