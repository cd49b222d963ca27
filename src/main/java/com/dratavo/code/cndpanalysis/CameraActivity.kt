/*
 * Runs a guided scalp-capture session with a handheld camera device and sends the captures for
 * cloud analysis. Each CndpStep has up to five diagnosis slots that map to CaptureStep STEP_1 to
 * STEP_5, and STEP_6 is a review state where Retake or Next waits for the user. A capture starts
 * from the device button or a countdown, comes back through getPathSnapshot and the image-analysis
 * listener, and ends in processImage, which shows the thumbnail and moves to the next slot;
 * hydration slots read a moisture value instead. After the last CndpStep, AP mode saves only the
 * moisture score, since each capture was analysed as it came in. Device mode runs login, then
 * batch id, then every analysis and the moisture save, with analysisRequestState keeping these
 * requests from being sent twice.
 */
package com.dratavo.code.cndpanalysis

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.analysis.AnalysisViewModel
import com.dratavo.code.analysis.CloudAnalysisCallback
import com.dratavo.code.analysis.QuestionnaireActivity
import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.api.Status
import com.dratavo.code.api.ViewModelFactory
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.LedInfo
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.cloud.RequestCloudAnalysisParamHH
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.DratavoBatchAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.ti.sdk.android.CWImageAnalysis
import com.dratavo.ti.sdk.android.CWImageAnalysisListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.dratavo.ti.sdk.android.JStreamPlayer
import java.io.File
import kotlinx.android.synthetic.main.cndp_camera_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.opencv.android.OpenCVLoader
import timber.log.Timber

class CameraActivity : NetworkConnectionActivity(), JStreamPlayer.JStreamCallback {

    /**
     * Set at construction, so the flag already holds before onCreate or any lifecycle callback
     * runs.
     */
    init {
        isCndpWifiActivity = true
    }

    /**
     * Position in the CndpStep sequence; read from the intent extras, moved on by
     * prepareNextCndpStep and by Skip.
     */
    private var currentCndpStep: CndpStep = CndpStep.firstStep
    /**
     * Index into the current CndpStep's diagnosis slots; STEP_6 is the review state, where
     * currentDiagnosisType and currentImageView throw.
     */
    private var currentCaptureStep: CaptureStep = CaptureStep.firstStep
    /**
     * Set to true only in onConnected; requestCameraMode and the AP-mode batch-id success path
     * read it.
     */
    private var isDeviceConnected = false
    /**
     * Set once Next is pressed on the last CndpStep; only after that do the network callbacks
     * start post-capture processing.
     */
    private var isCaptureComplete = false
    /**
     * ROI path of the most recent scalp sensitivity capture, given as the xpl image to analyses
     * that need one; every Next press clears it.
     */
    private var xplPath = ""
    /**
     * True from requestSnapshot until processImage or an analysis error callback, so the capture
     * button cannot start an overlapping snapshot.
     */
    private var isSnapshotInProgress = false
    /**
     * Gates the post-capture requests: processPostCapture reads it, requestCndpAnalysisAsBatch
     * sets STARTED, batch-id errors set FAILED and showQuestionnaireActivity sets COMPLETED.
     */
    private var analysisRequestState = AnalysisRequestState.NOT_STARTED
    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoBatch: DratavoBatchAPI
    private lateinit var analysisViewModel: AnalysisViewModel
    private lateinit var resultViewModel: ResultViewModel

    /**
     * Built in onInit together with the listener that takes each snapshot to processImage.
     */
    internal lateinit var cWImageAnalysis: CWImageAnalysis

    /**
     * Last reading from getValueMoisture; saveCndpMoisture sends it as the score, so it stays 0 if
     * no reading arrived.
     */
    private var mMoistureValue = 0

    /**
     * These four flags tell whether slots 2 to 5 of the current CndpStep hold a diagnosis; they
     * control which thumbnails are visible.
     */
    private val hasSecondDiagnosis: Boolean
        get() = (currentCndpStep.diagnosisType2 != DiagnosisType.NONE).also { Timber.d("return=$it") }
    private val hasThirdDiagnosis: Boolean
        get() = (currentCndpStep.diagnosisType3 != DiagnosisType.NONE).also { Timber.d("return=$it") }
    private val hasFourthDiagnosis: Boolean
        get() = (currentCndpStep.diagnosisType4 != DiagnosisType.NONE).also { Timber.d("return=$it") }
    private val hasFifthDiagnosis: Boolean
        get() = (currentCndpStep.diagnosisType5 != DiagnosisType.NONE).also { Timber.d("return=$it") }

    /**
     * Starts the current CndpStep from its first slot and clears the per-step flags before
     * redrawing, so a new step never inherits a pending snapshot or request state.
     */
    private fun initCurrentCndpStep() {
        currentCaptureStep = CaptureStep.firstStep
        isSnapshotInProgress = false
        analysisRequestState = AnalysisRequestState.NOT_STARTED

        initUiForCurrentCndpStep()
        updateUiForCurrentCaptureStep()
    }

    /**
     * Both buttons are disabled first so a second tap cannot run this twice. On the last CndpStep
     * it drops the device Wi-Fi requirement, shows battery 0, and either processes now or asks for
     * a network. The outcome of that request comes back through onInternetDetected,
     * onInternetNotDetected or onConnectionSetupIncomplete.
     */
    private fun onNextButtonClick() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep, mustUseCndpWifi=$mustUseCndpWifi")
        btnRetake.isEnabled = false
        btnNext.isEnabled = false
        xplPath = ""
        if (currentCndpStep.isLastStep()) {
            isCaptureComplete = true
            mustUseCndpWifi = false
            updateWifiIcon()
            updateDeviceBatteryLevel(0)
            if (isConnected()) {
                processPostCapture(true)
            } else {
                connectToNetwork()
            }
        } else {
            prepareNextCndpStep()
        }
    }

    /**
     * Once the captures are done, a working connection lets post-capture processing go on.
     */
    override fun onInternetDetected() {
        super.onInternetDetected()
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(true)
        }
    }
    /**
     * With no internet, post-capture processing only re-enables Next so the user can try again.
     */
    override fun onInternetNotDetected() {
        super.onInternetNotDetected()
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(false)
        }
    }

    /**
     * An incomplete setup counts the same as no internet.
     */
    override fun onConnectionSetupIncomplete() {
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(false)
        }
    }

    /**
     * AP mode has already sent each analysis at capture time, so only the moisture save is left,
     * and it is allowed until the state is COMPLETED. Device mode starts the batch only from
     * NOT_STARTED or FAILED, so a request that is still STARTED is not sent again. When
     * shouldContinue is false, Next is enabled again so the same path can be retried.
     */
    private fun processPostCapture(shouldContinue: Boolean) {
        Timber.d("analysisRequestState=$analysisRequestState")
        if(SharedData.isCndpApMode()){
            if (analysisRequestState.isNotCompleted()) {
                if (shouldContinue) {
                    enableNextButton(false)
                    saveCndpMoisture()
                } else {
                    enableNextButton(true)
                }
            }
        }
        else {
            if (analysisRequestState.isNotStartedOrFailed()) {
                if (shouldContinue) {
                    enableNextButton(false)
                    requestCndpAnalysisAsBatch()
                } else {
                    enableNextButton(true)
                }
            }
        }
    }

    /**
     * Runs on the UI thread so network and device callbacks can call it.
     */
    private fun enableNextButton(enable: Boolean) {
        Timber.d("enable=$enable")
        runOnUiThread { btnNext.isEnabled = enable }
    }

    /**
     * If there are no extras, the default firstStep stays; if the extra is missing, the first
     * step's id is used.
     */
    private fun extractIntentExtras() {
        Timber.d(" ")
        intent.extras?.let { bundle ->
            currentCndpStep = CndpStep.fromId(bundle.getInt(EXTRA_CURRENT_CNDP_STEP, CndpStep.firstStep.id))
        }
    }

    override fun onGetContentViewResource(): Int = R.layout.cndp_camera_activity

    /**
     * The SDK singletons and view models are set up before the listeners and the first UI pass.
     * Extras must be read before initCurrentCndpStep, because the texts, images and thumbnails all
     * come from currentCndpStep. The loading dialog stays up until onConnected or, in AP mode,
     * until the batch id arrives.
     */
    override fun onInit() {
        Timber.d(" ")

        super.onInit()

        CWCloudAnalysisAPI.getInstance()
            .initialize(this, 54)

        CWCloudAnalysisAPI.getInstance()
            .setServer(Constants.SERVER_TYPE_CNDP)

        CWCloudAnalysisAPI.getInstance()
            .setMasking(false)

        // The listener attached here is the success path for snapshots: onAnalysisMaskingValue
        // leads to processImage.
        cWImageAnalysis = CWImageAnalysis.getInstance()
            .setContext(this)
            .setAnalysisCallBack(getCWImageAnalysisListener())

        dratavoBatch = DratavoBatchAPI.getInstance()
        dratavoBatch.initialize(
            applicationContext,
            54,
            Constants.SERVER_TYPE,
            Constants.USER_TYPE
        )
        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 54, Constants.USER_TYPE, Constants.SERVER_TYPE,SharedPref.selectedLanguage)

        // Both view models use the same factory wrapping RetrofitBuilder.cloudService.
        analysisViewModel = ViewModelProvider(this, ViewModelFactory(RetrofitBuilder.cloudService)).get(AnalysisViewModel::class.java)
        resultViewModel = ViewModelProvider(this, ViewModelFactory(RetrofitBuilder.cloudService)).get(ResultViewModel::class.java)

        cameraFocusView.setCanvassColor(ContextCompat.getColor(this, R.color.layoutActivityBackground))

        // Skip moves to the next CndpStep without any capture; it is only shown on STEP_1 of
        // STEP_0_SCALP_SEBUM.
        btnSkip.setOnClickListener {
            prepareNextCndpStep()
        }
        btnRetake.setOnClickListener {resetStep()}
        btnNext.setOnClickListener {onNextButtonClick()}

        extractIntentExtras()
        initCurrentCndpStep()
        // AP mode logs in and gets its batch id at the start, because each capture is analysed as
        // soon as it is taken.
        if(SharedData.isCndpApMode()) {
            GlobalScope.async {
                requestLogin()
            }
        }
        showLoadingDialog(true)
    }

    /**
     * On success the token is stored and a batch id is requested; onFailure passes the error to
     * onError, so both failures take the same UI path.
     */
    private fun requestLogin() {
        dratavoLogin.requestLogin(object : ResponseCallback<Any?>() {
            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val token = (result as UserAccount?)!!.token
                // Stored for later; saveCndpMoisture sends it as a Bearer header.
                SharedPref.token = token
                GlobalScope.async { requestBatchID() }
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")
                runOnUiThread {
                    // In device mode the login follows the last step: as after a failed batch id,
                    // FAILED and Next let the user start the batch request again.
                    if (SharedData.isCndpDeviceMode()) {
                        analysisRequestState = AnalysisRequestState.FAILED
                        btnNext.isEnabled = true
                        hideLoadingDialog()
                    }
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {
            }
        },SharedPref.email,SharedPref.password)
    }

    /**
     * The first thumbnail's visibility is never changed here; only slots 2 to 5 are shown or
     * hidden, depending on whether the step has that diagnosis.
     */
    private fun initUiForCurrentCndpStep() {
        Timber.d(" ")
        txtTitle.setText(currentCndpStep.titleStringId)
        txtTitle.visibility = View.VISIBLE
        txtStep.setText(currentCndpStep.stepStringId)
        txtInstruction.setText(currentCndpStep.instructionStringId)

        val genderType = SharedData.customer.genderType
        imgInstruction.visibility = View.VISIBLE
        lottieInstruction.visibility = View.GONE
        imgInstruction.setImageResource(
            currentCndpStep.instructionImage.getImageId(
                genderType
            )
        )

        spaceSecondCapture.visibility = if (hasSecondDiagnosis) View.VISIBLE else View.GONE
        imgSecondCapture.visibility = if (hasSecondDiagnosis) View.VISIBLE else View.GONE

        spaceThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE
        imgThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE

        spaceFourthCapture.visibility =
            if (hasFourthDiagnosis) View.VISIBLE else View.GONE
        imgFourthCapture.visibility =
            if (hasFourthDiagnosis) View.VISIBLE else View.GONE

        spaceFifthCapture.visibility =
            if (hasFifthDiagnosis) View.VISIBLE else View.GONE
        imgFifthCapture.visibility =
            if (hasFifthDiagnosis) View.VISIBLE else View.GONE
    }

    /**
     * Thumbnail for the slot being captured. Callers must use it before the step moves on, which
     * is why displayImage runs before prepareNextCaptureStep.
     */
    private val currentImageView: ImageView
        get() {
            return when (currentCaptureStep) {
                CaptureStep.STEP_1 -> imgFirstCapture
                CaptureStep.STEP_2 -> imgSecondCapture
                CaptureStep.STEP_3 -> imgThirdCapture
                CaptureStep.STEP_4 -> imgFourthCapture
                CaptureStep.STEP_5 -> imgFifthCapture
                else -> throw RuntimeException("Invalid value=$currentCaptureStep")
            }
        }

    /**
     * Diagnosis for the slot being captured; it throws at STEP_6, so code that may run in the
     * review state has to check isLastStep first.
     */
    internal val currentDiagnosisType: DiagnosisType
        get() = when (currentCaptureStep) {
            CaptureStep.STEP_1 -> currentCndpStep.diagnosisType1
            CaptureStep.STEP_2 -> currentCndpStep.diagnosisType2
            CaptureStep.STEP_3 -> currentCndpStep.diagnosisType3
            CaptureStep.STEP_4 -> currentCndpStep.diagnosisType4
            CaptureStep.STEP_5 -> currentCndpStep.diagnosisType5
            else -> throw RuntimeException("Invalid value=$currentCaptureStep")
        }.also { Timber.d("return=$it") }

    /**
     * Diagnosis of the following slot; STEP_5 gives NONE, since there is no sixth slot.
     */
    private val nextDiagnosisType: DiagnosisType
        get() = when (currentCaptureStep) {
            CaptureStep.STEP_1 -> currentCndpStep.diagnosisType2
            CaptureStep.STEP_2 -> currentCndpStep.diagnosisType3
            CaptureStep.STEP_3 -> currentCndpStep.diagnosisType4
            CaptureStep.STEP_4 -> currentCndpStep.diagnosisType5
            CaptureStep.STEP_5 -> DiagnosisType.NONE
            else -> throw RuntimeException("Invalid value=$currentCaptureStep")
        }.also { Timber.d("return=$it") }

    /**
     * The handset is put into device or AP mode before the player gets its callback and starts, so
     * the player starts in the chosen mode.
     */
    private fun initJStreamPlayer() {
        Timber.d("isCndpDeviceMode=${SharedData.isCndpDeviceMode()}")
        JHandsetConfiguration.getInstance().let { jHandsetConfiguration ->
            jHandsetConfiguration.setContext(this)
            if (SharedData.isCndpDeviceMode()) {
                jHandsetConfiguration.changeDeviceMode()
            } else {
                jHandsetConfiguration.changeAPMode()
            }

            jStreamPlayer.setCallback(this)
            jStreamPlayer.init(this)
            jStreamPlayer.start()
        }
    }

    /**
     * The camera mode is not requested at STEP_6, because currentDiagnosisType would throw there.
     */
    private fun updateUiForCurrentCaptureStep() {
        Timber.d(" ")

        if(!currentCaptureStep.isLastStep()) requestCameraMode()

        when (currentCaptureStep) {
            CaptureStep.STEP_1 -> {
                showCamera()

                // Inside the STEP_1 branch the second condition is always true, so only the
                // CndpStep decides whether Skip is shown.
                showSkipButton(currentCndpStep == CndpStep.STEP_0_SCALP_SEBUM && currentCaptureStep == CaptureStep.STEP_1)
                // Entering STEP_1, including on Retake, disables Retake and Next and greys all
                // five thumbnails, so leftover images from an earlier attempt do not stay on
                // screen.
                btnRetake.isEnabled = false
                btnNext.isEnabled = false
                imgFirstCapture.setImageDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.GREY
                        )
                    )
                )
                imgSecondCapture.setImageDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.GREY
                        )
                    )
                )
                imgThirdCapture.setImageDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.GREY
                        )
                    )
                )
                imgFourthCapture.setImageDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.GREY
                        )
                    )
                )
                imgFifthCapture.setImageDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this,
                            R.color.GREY
                        )
                    )
                )
                Timber.d("Waiting for user to press CNDP device button at onPressCaptureButton()")
            }
            // Auto-capture steps take slots 2 to 5 after a countdown; other steps wait for the
            // device button.
            CaptureStep.STEP_2 -> {
                showSkipButton(false)
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            CaptureStep.STEP_3, CaptureStep.STEP_4, CaptureStep.STEP_5 -> {
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            // Review state: the overlay covers the preview and the LED is turned off until Retake
            // or Next.
            CaptureStep.STEP_6 -> {
                showSkipButton(false)
                btnRetake.isEnabled = true
                btnNext.isEnabled = true
                hideCamera()
                Timber.d("Waiting for user to press Retake or Next button.")
                jStreamPlayer.requestLEDOff()
            }
            else -> {
            }
        }
    }

    /**
     * Skip and the Retake/Next pair are never shown together.
     */
    private fun showSkipButton(showButton: Boolean = true) {
        if (showButton){
            btnSkip.visibility = View.VISIBLE
            btnRetake.visibility = View.GONE
            btnNext.visibility = View.GONE
        } else {
            btnSkip.visibility = View.GONE
            btnRetake.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
        }
    }

    /**
     * Starting at 3, the handler shows 3 at 0 ms, 2 at 500 ms, 1 at 1000 ms and 0 at 1500 ms, then
     * takes the capture at 2000 ms.
     */
    private fun startCountdownTimer() {
        Timber.d(" ")
        // A step shown again (onConnected refreshes it) restarts its countdown; a second one
        // running beside it would take the capture twice.
        countHandler.removeCallbacksAndMessages(null)
        val message = Message()
        message.what = MESSAGE_COUNTDOWN_TIMER
        message.obj = 3 // countdown starts at 3
        countHandler.sendMessage(message)
    }

    /**
     * Clears the countdown and completion overlay so the live preview can be seen.
     */
    private fun showCamera() {
        imgCountdown.visibility = View.GONE
        txtStepComplete.visibility = View.GONE
        lottieNextArrowDown.visibility = View.GONE
    }

    /**
     * Shows the completion overlay over the preview for the review state.
     */
    private fun hideCamera() {
        imgCountdown.visibility = View.VISIBLE
        imgCountdown.background = ContextCompat.getDrawable(
            this,
            R.drawable.circle_solid_white_stroke_color_primary
        )
        txtStepComplete.visibility = View.VISIBLE
        lottieNextArrowDown.visibility = View.VISIBLE
    }

    /**
     * Handler() with no Looper binds to the thread that builds the activity, so handleMessage can
     * touch views directly.
     */
    var countHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Timber.d("msg.what=${msg.what}")
            when (msg.what) {
                MESSAGE_COUNTDOWN_TIMER -> {
                    val countdown = msg.obj as Int

                    imgCountdown.visibility = View.VISIBLE
                    // The countdown value is also the index into numberImageList, so the value
                    // must stay between 0 and 5.
                    imgCountdown.setBackgroundResource(numberImageList[countdown])
                    val animation = AnimationUtils.loadAnimation(this@CameraActivity, R.anim.intro_fade_in_out)
                    imgCountdown.startAnimation(animation)

                    val nextCountdown = countdown - 1
                    // After 0 is shown, nextCountdown is -1, which ends the countdown and sets up
                    // the capture 500 ms later.
                    if (nextCountdown >= 0) {
                        val message = Message()
                        message.what = MESSAGE_COUNTDOWN_TIMER
                        message.obj = nextCountdown
                        sendMessageDelayed(message, 500)
                    } else {
                        imgCountdown.visibility = View.GONE
                        imgCountdown.clearAnimation()
                        sendEmptyMessageDelayed(MESSAGE_CAPTURE_IMAGE, 500)
                    }
                }
                // requestSnapshot returns without doing anything if the step has already reached
                // STEP_6 when this message runs.
                MESSAGE_CAPTURE_IMAGE -> {
                    requestSnapshot()
                    Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
                }
            }
        }
    }

    /**
     * Each drawable sits at the index equal to the digit it shows; the countdown uses indices 0 to
     * 3.
     */
    private val numberImageList = intArrayOf(
        R.drawable.number_0,
        R.drawable.number_1,
        R.drawable.number_2,
        R.drawable.number_3,
        R.drawable.number_4,
        R.drawable.number_5
    )

    /**
     * A hydration slot has no picture, so it shows a fixed drawable. Other slots load the ROI file
     * from FileNameGenerator with memory and disk caching turned off, so a retake written under
     * the same generated path is read again rather than taken from cache.
     */
    private fun displayImage() {
        Timber.d(" ")
        if(shouldRequestMoisture()){
            currentImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hydration))
        }
        else{
            val fileNameGenerator = FileNameGenerator(currentDiagnosisType)

            val roiImageFilePath = fileNameGenerator.roiImageFilePath

            Glide.with(applicationContext).load(roiImageFilePath)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(currentImageView)
        }
    }

    /**
     * The error callbacks only clear isSnapshotInProgress, which leaves the slot unchanged so the
     * capture button can try again; onAnalysisMaskingValue is the only callback that moves the
     * capture forward.
     */
    private fun getCWImageAnalysisListener(): CWImageAnalysisListener = object : CWImageAnalysisListener {
        override fun onAnalysisPreRequest() {
            Timber.d(" ")
        }

        override fun onAnalysisCancelRequest() {
            Timber.d(" ")
        }

        // A failed snapshot ends here, so the capture button takes the snapshot again.
        override fun onAnalysisResponseError(errorCode: Int) {
            Timber.d("errorCode=$errorCode")
            isSnapshotInProgress = false
        }

        override fun onAnalysisMaskingError(errorCode: Int) {
            Timber.d("errorCode=$errorCode")
            isSnapshotInProgress = false
        }

        override fun onAnalysisResponseValue(image: CWImage?) {
            Timber.d("image=$image")
        }

        // The ROI file check is only logged; processImage runs either way.
        override fun onAnalysisMaskingValue(value: Int) {
            Timber.d("value=$value, currentDiagnosisType=${currentDiagnosisType}")

            val fileNameGenerator = FileNameGenerator(currentDiagnosisType)
            val roiImageFilePath = fileNameGenerator.roiImageFilePath

            Timber.d("roiImageFilePath exists=${File(roiImageFilePath).exists()}")

            processImage()
        }
    }

    /**
     * Walks every slot of every CndpStep, skipping NONE and hydration slots, since hydration goes
     * through saveCndpMoisture. Slots that were never captured send nothing, because the
     * three-argument overload needs the CPG file to exist.
     */
    private fun requestCndpAnalysisOfAllCndpSteps() {
        Timber.d(" ")

        for (cndpStep in CndpStep.values()) {
            val diagnosisTypeList = listOf(cndpStep.diagnosisType1, cndpStep.diagnosisType2, cndpStep.diagnosisType3, cndpStep.diagnosisType4, cndpStep.diagnosisType5)
            for (diagnosisType in diagnosisTypeList) {
                if(diagnosisType != DiagnosisType.NONE && !diagnosisType.analysisType.isHydration()){
                    requestCndpAnalysis(diagnosisType)
                }
            }
        }
    }

    /**
     * For a sensitivity slot, the sensitivity request is sent first and then xplPath is set to its
     * ROI, which the keratin request that follows uses. For example, SENSITIVITY_AREA2 sends
     * sensitivity, then KERATIN_AREA2 with the same CPG and ROI, then SEBUM_AREA2 with the
     * HAIR_DENSITY_AREA2 files, three requests in all. Areas 3 and 4 send no sebum request.
     */
    private fun requestCndpAnalysis(diagnosisType: DiagnosisType) {
        Timber.d("diagnosisType=$diagnosisType")

        val fileNameGenerator = FileNameGenerator(diagnosisType)

        val cpgFilePath = fileNameGenerator.cpgFilePath
        val roiImageFilePath = fileNameGenerator.roiImageFilePath

        requestCndpAnalysis(diagnosisType, cpgFilePath, roiImageFilePath)

        if (diagnosisType.analysisType == AnalysisType.SCALP_SENSITIVITY) {
            xplPath = roiImageFilePath

            // Keratin is analysed from the same capture as the matching sensitivity area.
            val scalpKeratinDiagnosisType = when (diagnosisType) {
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1 -> DiagnosisType.CNDP_SCALP_KERATIN_AREA1
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2 -> DiagnosisType.CNDP_SCALP_KERATIN_AREA2
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3 -> DiagnosisType.CNDP_SCALP_KERATIN_AREA3
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4 -> DiagnosisType.CNDP_SCALP_KERATIN_AREA4
                else -> throw RuntimeException("Invalid value=$diagnosisType")
            }
            requestCndpAnalysis(scalpKeratinDiagnosisType, cpgFilePath, roiImageFilePath)

            // Sebum is analysed from the hair density capture of the same area.
            var hairDensityDiagnosisType = DiagnosisType.CNDP_HAIR_DENSITY_AREA1
            val scalpSebumDiagnosisType = when (diagnosisType) {
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1 -> DiagnosisType.CNDP_SCALP_SEBUM_AREA1
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2 -> {
                    hairDensityDiagnosisType = DiagnosisType.CNDP_HAIR_DENSITY_AREA2
                    DiagnosisType.CNDP_SCALP_SEBUM_AREA2
                }
                else -> null
            }
            scalpSebumDiagnosisType?.let {
                requestCndpAnalysis(it, FileNameGenerator(hairDensityDiagnosisType).cpgFilePath, FileNameGenerator(hairDensityDiagnosisType).roiImageFilePath)
            }
        }
    }

    /**
     * Picks the SDK function by analysis type and returns without a request for any other type,
     * such as hydration. Nothing is sent unless the CPG file exists. The result for each diagnosis
     * arrives through the callback built for that diagnosis type.
     */
    private fun requestCndpAnalysis(diagnosisType: DiagnosisType, cpgFilePath: String, roiImageFilePath: String) {
        Timber.d("diagnosisType=$diagnosisType, cpgFilePath=$cpgFilePath, roiImageFilePath=$roiImageFilePath")

        val cWCloudAnalysisAPI = CWCloudAnalysisAPI.getInstance()

        val analysisFunction = when (diagnosisType.analysisType) {
            AnalysisType.SCALP_SEBUM -> CWCloudAnalysisAPI::scalpSebumAnalysisFunction
            AnalysisType.HAIR_DENSITY -> CWCloudAnalysisAPI::hairDensityAnalysisFunction
            AnalysisType.SCALP_KERATIN -> CWCloudAnalysisAPI::scalpKeratinAnalysisFunction
            AnalysisType.SCALP_IMPURITY -> CWCloudAnalysisAPI::scalpImpurityAnalysisFunction
            AnalysisType.SCALP_SENSITIVITY -> CWCloudAnalysisAPI::scalpSensitivityAnalysisFunction
            else -> return
        }
        Timber.d("analysisFunction=${analysisFunction.name}")

        if (File(cpgFilePath).exists()) {
            Timber.d(
                """
                            inputCPGPath=$cpgFilePath
                            xplImagePath=$xplPath
                            batch_id=${SharedData.analysisBatch.profBatchId}
                            customer_id=${SharedData.customer.cloudId}
                            latitude=${if(SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude}
                            longitude=${if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude}
                            temperature=${if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature}
                            humidity=${if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity}
                            uv_index=${if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex}
                            skin_color_group=${SharedData.customer.skinColorType.getSG1IfUnset()}
                        """.trimIndent()
            )

            val params = RequestCloudAnalysisParamHH.builder()
                .inputCPGPath(cpgFilePath)
                .roiImagePath(roiImageFilePath)
                .xplImagePath(if (diagnosisType.analysisType.isXplImageNeeded()) xplPath else "")
                .batch_id(SharedData.analysisBatch.profBatchId)
                .customer_id(SharedData.customer.crmId)
                .latitude(
                    if (SharedData.weatherData.latitude == 0.0) 1.0
                    else SharedData.weatherData.latitude
                )
                .longitude(
                    if (SharedData.weatherData.longitude == 0.0) 1.0
                    else SharedData.weatherData.longitude
                )
                .build()

            // This measures only how long the call takes to return; the analysis result arrives
            // later in the callback.
            val start = System.currentTimeMillis()

            analysisFunction.invoke(cWCloudAnalysisAPI, params, CloudAnalysisCallback.createCndpAnalysisCallback(diagnosisType))

            Timber.d("elapsedTime=${System.currentTimeMillis() - start}ms")
            Timber.d("Waiting for each CNDP cloud analysis to be received at CloudAnalysisCallback::onAnalysisResponseValue().")
        }
    }

    /**
     * Example: a step with diagnosisType1 and diagnosisType2 set and diagnosisType3 NONE goes from
     * STEP_1 to STEP_2, then from STEP_2 straight to STEP_6 (the review state).
     */
    private fun prepareNextCaptureStep() {
        Timber.d(" ")
        currentCaptureStep =
            if (nextDiagnosisType == DiagnosisType.NONE) CaptureStep.lastStep
            else currentCaptureStep.nextStep
        updateUiForCurrentCaptureStep()
    }

    /**
     * Moving to a new CndpStep also resets the capture step and request state through
     * initCurrentCndpStep.
     */
    private fun prepareNextCndpStep() {
        Timber.d(" ")
        currentCndpStep = currentCndpStep.getNextStep()
        initCurrentCndpStep()
    }

    /**
     * Only the capture step goes back to the start; the CndpStep and analysisRequestState stay the
     * same.
     */
    private fun resetStep() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        currentCaptureStep = CaptureStep.firstStep
        updateUiForCurrentCaptureStep()
    }

    /**
     * Does nothing until the device is connected; onConnected runs updateUiForCurrentCaptureStep
     * again, which sets the mode then. A diagnosis with any other ledInfo throws.
     */
    private fun requestCameraMode() {
        Timber.d("currentCaptureStep=$currentCaptureStep, currentDiagnosisType=$currentDiagnosisType, analysisType=${currentDiagnosisType.analysisType}")
        if (isDeviceConnected) {
            when (currentDiagnosisType.ledInfo) {
                LedInfo.VSL -> jStreamPlayer.requestCameraHHDensity()
                LedInfo.UVL -> jStreamPlayer.requestCameraHHUVL()
                LedInfo.XPL -> jStreamPlayer.requestCameraHHSensitivityKeratin()
                else -> throw RuntimeException("Invalid ledInfo=${currentDiagnosisType.ledInfo}")
            }
        }
    }

    /**
     * Device-mode entry for post-capture work: it marks STARTED so processPostCapture won't send
     * it again, then runs login, then batch id, then the analyses.
     */
    private fun requestCndpAnalysisAsBatch(){
        Timber.d(" ")

        showLoadingDialog()

        Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()

        analysisRequestState = AnalysisRequestState.STARTED
        GlobalScope.async { requestLogin() }
    }

    /**
     * On success the batch id is saved to SharedData and the database. AP mode only closes the
     * dialog if the device is already connected, because otherwise onConnected does it once
     * hasProfBatchId holds. Device mode sends every analysis and then saves moisture. On error the
     * state becomes FAILED, so Next and the retry dialog can start again.
     */
    internal fun requestBatchID() {
        Timber.d(" ")
        dratavoBatch.onRequestBatchID(
            object : ResponseCallback<Any?>() {
                override fun onFailure(result: CWErrorData) {
                    Timber.d("result=$result")
                    onError(result)
                }

                override fun onSuccess(result: Any?) {
                    Timber.d("result=$result")
                    // The result must be an Int; any other type makes this cast throw.
                    SharedData.analysisBatch.profBatchId = result as Int
                    analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                    if(SharedData.isCndpApMode()){
                        if (isDeviceConnected) {
                            hideLoadingDialog()
                        }
                    }
                    else {
                        requestCndpAnalysisOfAllCndpSteps()
                        // Runs on the UI thread because saveCndpMoisture observes LiveData with
                        // this activity as owner, and LiveData observe must be called on the main
                        // thread.
                        runOnUiThread { saveCndpMoisture() }
                    }
                }

                override fun onError(result: CWErrorData) {
                    Timber.d("result=$result")
                    analysisRequestState = AnalysisRequestState.FAILED
                    SharedData.analysisBatch.profBatchId = 1
                    analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                    runOnUiThread {
                        if (SharedData.isCndpDeviceMode()) {
                            btnNext.isEnabled = true
                        }

                        hideLoadingDialog()

                        val message = result.errorMessage
                        showErrorRetryDialog(message)
                    }
                }

                override fun onDidStart() {
                }
            },
            SharedData.customer.crmId,
            Constants.CNDP_PORT.toInt()
        )

        Timber.d("Waiting for batch id to be received at onSuccess() or fail.")
    }

    /**
     * COMPLETED stops processPostCapture from sending anything again before finish takes effect.
     */
    private fun showQuestionnaireActivity() {
        analysisRequestState = AnalysisRequestState.COMPLETED
        val intent = Intent(this, QuestionnaireActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Retry asks only for the batch id again, using the token already stored. Offline, it asks for
     * a network instead, and the network callback then goes back through processPostCapture, which
     * allows FAILED.
     */
    private fun showErrorRetryDialog(message: String) {
        showMessageDialog(
            MessageDialog(
                this,
                message = message,
                firstButtonText = getString(R.string.ok),
                secondButtonText = getString(R.string.retry),
                secondButtonOnClickListener = View.OnClickListener {
                    if(isConnected()) { requestBatchID() }
                    else { connectToNetwork() }
                }
            )
        )
    }

    override fun onStart() {
        Timber.d(" ")
        super.onStart()
    }

    /**
     * The player closed in onPause is built again here.
     */
    override fun onResume() {
        Timber.d(" ")
        super.onResume()

        // The native library is loaded only if OpenCV's debug initialisation succeeds.
        if (OpenCVLoader.initDebug()) System.loadLibrary("opencv_java4")

        // The player closed in onPause starts again; the step restarts only while captures remain.
        initJStreamPlayer()
        if (!currentCaptureStep.isLastStep()) {
            resetStep()
        }
    }

    /**
     * The player is closed in onPause, onStop and onDestroy, so it is closed whichever of them
     * runs.
     */
    override fun onPause() {
        Timber.d(" ")
        super.onPause()
        jStreamPlayer.close()
    }

    override fun onStop() {
        Timber.d(" ")
        super.onStop()
        jStreamPlayer.close()
    }

    override fun onDestroy() {
        Timber.d(" ")
        super.onDestroy()
        hideLoadingDialog()
        jStreamPlayer.close()
    }

    /**
     * Only a HEAD_AREA1 zone is stored; any other zone throws. The insert needs
     * SharedData.analysisBatch.id to be set. When the current slot is hydration, the thumbnail is
     * updated before the step moves on, the same order used by processImage.
     */
    override fun getValueMoisture(moistureValue: Int) {
        Timber.d("moistureValue=$moistureValue")
        mMoistureValue = moistureValue
        AppDatabase.getInstance()?.analysisEntryDao()?.let {
            val capturedZoneCode = currentDiagnosisType.capturedZoneCode
            val batchId = SharedData.analysisBatch.id!!
            when (capturedZoneCode){
                CapturedZoneCode.HEAD_AREA1 -> {
                    val diagnosisTypeId = DiagnosisType.CNDP_SCALP_HYDRATION_AREA1.id
                    val profBatchId = SharedData.analysisBatch.profBatchId

                    val analysisEntry = AnalysisEntryTable(null,batchId,diagnosisTypeId,moistureValue,moistureValue,0,null,"",null,profBatchId)

                    it.insert(analysisEntry)

                }
                else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
            }
        }

        if (shouldRequestMoisture()) {
            hideLoadingDialog()
            displayImage()
            prepareNextCaptureStep()
        }
    }

    /**
     * Sends the batch id, the last moisture reading and the raw coordinates; unlike the analysis
     * requests, 0.0 coordinates are not replaced here.
     */
    private fun saveCndpMoisture() {
        val token = "Bearer " + SharedPref.token
        val body: HashMap<String, Any> = HashMap()
        body.put("batch_id", SharedData.analysisBatch.profBatchId)
        body.put("score", mMoistureValue)
        body.put("lat", SharedData.weatherData.latitude)
        body.put("long", SharedData.weatherData.longitude)

        resultViewModel.saveMoistureAnalysisData(token,body).observe(this,
            { resource->
                resource?.let {
                    // SUCCESS and ERROR both continue to the questionnaire, so a failed moisture
                    // save does not stop the flow.
                    when (it.status) {
                        Status.SUCCESS -> {
                            hideLoadingDialog()
                            showQuestionnaireActivity()
                        }
                        Status.ERROR -> {
                            hideLoadingDialog()
                            showQuestionnaireActivity()
                        }
                        Status.LOADING -> {
                            showLoadingDialog()
                        }
                    }
                }
            }
        )
    }

    /**
     * The user must acknowledge the message, and closing it finishes the activity.
     */
    override fun onDisconnectedByOTPLicense() {
        runOnUiThread {
            hideLoadingDialog()
            showMessageDialog(
                getString(R.string.no_device_activated),
                onClickListener = View.OnClickListener { finish() }
            )
        }
    }

    /**
     * Since && binds tighter than ||, the dialog closes in device mode, or in AP mode once a batch
     * id exists. The UI pass is run again so the camera mode and any auto countdown now apply to
     * the connected device.
     */
    override fun onConnected() {
        Timber.d(" ")
        isDeviceConnected = true
        if (SharedData.isCndpDeviceMode() || SharedData.isCndpApMode() && SharedData.analysisBatch.hasProfBatchId()) {
            hideLoadingDialog()
        }

        updateUiForCurrentCaptureStep()
    }

    override fun onDisconnected() {
        Timber.d(" ")
    }

    override fun onPressModeButton() {
        Timber.d(" ")
    }

    /**
     * At STEP_6 the device button works as Next: always in AP mode, but in device mode only while
     * the state is NOT_STARTED, because && binds first. Before that, hydration slots read
     * moisture. A snapshot is taken on STEP_1 or when the step is not auto-capture; later
     * auto-capture slots ignore the press, since the countdown takes them.
     */
    override fun onPressCaptureButton() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        if (currentCaptureStep.isLastStep()) {
            if(
                SharedData.isCndpApMode() || SharedData.isCndpDeviceMode() && this@CameraActivity.analysisRequestState == AnalysisRequestState.NOT_STARTED
            ) {
                // Posted to the UI thread because onNextButtonClick changes views.
                runOnUiThread {onNextButtonClick()}
            }
        }
        else {
            if(shouldRequestMoisture()) {
                Timber.d("requestMoistureValue")
                jStreamPlayer.requestMoistureValue()
                showLoadingDialog(true)
                Timber.d("Waiting for moisture value to be received at getValueMoisture().")
                Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()

            }
            else if (currentCaptureStep.isFirstStep() || !currentCndpStep.autoCapture) {
                // Guards against a second press before processImage or an analysis error clears
                // the flag.
                if (!isSnapshotInProgress) {
                    requestSnapshot()
                    Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
                } else {
                    Timber.d("Pressing capture button ignored.")
                }
            }
            else {
                Timber.d("Pressing capture button ignored.")
            }
        }

    }

    /**
     * Returns early at STEP_6 so a late countdown message cannot capture in the review state. The
     * CWImage carries the customer fields with fallback defaults and the zone of the current slot;
     * the file goes to the path FileNameGenerator builds from the current diagnosis type.
     */
    private fun requestSnapshot() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        if (currentCaptureStep == CaptureStep.lastStep) {
            return
        }

        isSnapshotInProgress = true

        val cWImage = CWImage().apply {
            val data = """
                    inputSubjectID=${SharedData.customer.cloudId}
                    inputGender=${SharedData.customer.genderType.femaleIfUnset.cwImageGender}
                    inputAge=${SharedData.customer.age30IfUnset}
                    inputSkinColor=${SharedData.customer.ethnicityType.getAsianEastIfUnset().cwImageSkinScalpColor}
                    inputCaptureZoneCode=${currentDiagnosisType.capturedZoneCode.cloudId}
                """
            Timber.d(data.trimIndent())

            inputSubjectID(SharedData.customer.cloudId.toString())
            inputGender(SharedData.customer.genderType.femaleIfUnset.cwImageGender)
            inputAge(SharedData.customer.age30IfUnset)
            inputSkinColor(SharedData.customer.ethnicityType.getAsianEastIfUnset().cwImageSkinScalpColor)
            inputCaptureZoneCode(
                currentDiagnosisType.capturedZoneCode.cloudId
            )
        }
        val fileNameGenerator = FileNameGenerator(currentDiagnosisType)
        jStreamPlayer.requestSnapshot(cWImage, fileNameGenerator.directoryPath, fileNameGenerator.fileName)
    }

    override fun onStatusSleep(status: Int) {
        Timber.d(" ")
    }

    override fun noticeLowBattery() {
        Timber.d(" ")
        Toast.makeText(this, R.string.charge_camera_msg, Toast.LENGTH_SHORT).show()
    }

    override fun noticeChargingBattery() {
        Timber.d(" ")
    }

    override fun getLevelBattery(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        updateDeviceBatteryLevel(batteryLevel)
    }

    override fun getLevelFocusLocation(focusLevel: Int) {
        Timber.d("focusLevel=$focusLevel")
    }

    override fun getPathSnapshot(path: String) {
        Timber.d("path=$path")
        // The path is passed to PathSnapshotTask together with this activity.
        PathSnapshotTask(path, this).execute()
    }

    /**
     * AP mode sends the analysis for this capture right away, since its batch id was obtained at
     * start. The thumbnail is set before the step moves on because currentImageView follows
     * currentCaptureStep, and the snapshot flag is cleared last.
     */
    private fun processImage() {
        if(SharedData.isCndpApMode()) {
            requestCndpAnalysis(currentDiagnosisType)
        }
        displayImage()
        prepareNextCaptureStep()
        isSnapshotInProgress = false
    }

    /**
     * Hydration slots take a moisture reading from the device instead of a snapshot.
     */
    private fun shouldRequestMoisture(): Boolean {
        Timber.d("currentCndpStep=$currentCndpStep, currentDiagnosisType=$currentDiagnosisType")
        return currentDiagnosisType.analysisType.isHydration()
    }

    override fun getVersionFirmware(version: String) {
        Timber.d("version=$version")
    }

    override fun onErrorCode(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
    }

    override fun getCurrentSleepIntervalTime(intervalTime: Int) {
        Timber.d("intervalTime=$intervalTime")
    }

    override fun getNewSleepIntervalTime(intervalTime: Int) {
        Timber.d("intervalTime=$intervalTime")
    }

    override fun setStatusSleep(status: Boolean) {
        Timber.d("status=$status")
    }

    companion object {
        const val EXTRA_CURRENT_CNDP_STEP = "EXTRA_CURRENT_CNDP_STEP"
        /**
         * The two countdown handler message codes.
         */
        const val MESSAGE_COUNTDOWN_TIMER = 0
        const val MESSAGE_CAPTURE_IMAGE = 1
    }

    /**
     * The five capture slots plus the review state STEP_6. nextStep on STEP_6 throws because no
     * value has ordinal 6; prepareNextCaptureStep avoids this by jumping to lastStep when the next
     * slot is NONE.
     */
    private enum class CaptureStep {
        STEP_1,
        STEP_2,
        STEP_3,
        STEP_4,
        STEP_5,
        STEP_6;

        val nextStep: CaptureStep
            get() = fromOrdinal(ordinal + 1).also { Timber.d("return=$it") }

        fun isFirstStep(): Boolean = this == firstStep
        fun isLastStep(): Boolean = this == lastStep

        companion object {
            val firstStep: CaptureStep
                get() = values().first()

            val lastStep: CaptureStep
                get() = values().last()

            fun fromOrdinal(ordinal: Int): CaptureStep = values()
                .find { it.ordinal == ordinal }
                ?: throw RuntimeException("Invalid ordinal=$ordinal")
        }
    }

    /**
     * NOT_STARTED and FAILED let the device-mode batch request start; every state except COMPLETED
     * still allows the AP-mode moisture save.
     */
    enum class AnalysisRequestState() {
        NOT_STARTED,
        STARTED,
        FAILED,
        COMPLETED;

        fun isNotStartedOrFailed(): Boolean = listOf(NOT_STARTED, FAILED).contains(this)
        fun isNotCompleted(): Boolean = this != COMPLETED
    }
}
