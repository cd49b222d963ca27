/*
 * Collects the cloud analysis responses of one session and announces three milestones through
 * broadcasts on the application context. resetStatus must run first: it clears all flags and
 * callbacks and builds statusMap with one pending entry for each diagnosis type the current app
 * mode waits for. Each response then goes through updateStatus, which marks its type received,
 * records errors and calls sendConditionalBroadcast. That method sends the FFA result, the
 * sensitivity completion and the overall result, each at most once until the next resetStatus.
 * Errors end the waiting early, so a failure result can go out before all responses arrive.
 */
package com.dratavo.code.analysis

import android.content.ContextWrapper
import android.content.Intent
import android.widget.Toast
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.AppMode.*
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.DiagnosisType.*
import com.dratavo.code.utils.SharedData
import timber.log.Timber

/**
 * Built on first access over the application context, so DratavoApplication.onCreate must already
 * have stored its instance; broadcasts go out through that context.
 */
object CloudAnalysisCallback : ContextWrapper(DratavoApplication.appContext()) {

    /**
     * Intent actions for the broadcasts below; receivers have to register for these exact strings.
     */
    const val CLOUD_ANALYSIS_SUCCESS = "CLOUD_ANALYSIS_SUCCESS"
    const val CLOUD_ANALYSIS_FAILED = "CLOUD_ANALYSIS_FAILED"
    const val CLOUD_SENSITIVITY_COMPLETED = "CLOUD_SENSITIVITY_COMPLETED"
    const val CLOUD_FFA_SUCCESS = "CLOUD_FFA_SUCCESS"
    const val CLOUD_FFA_FAILED = "CLOUD_FFA_FAILED"

    /**
     * Holds one callback per diagnosis type; creating another for the same type replaces the
     * earlier one, and only resetStatus empties the map.
     */
    private var cndpCallbackMap: MutableMap<DiagnosisType, CndpAnalysisCallback> = mutableMapOf()
    /**
     * A value of false means the response for that type is still pending, and true means it
     * arrived, with or without error; updateStatus adds any type outside the map as true.
     */
    private var statusMap: MutableMap<DiagnosisType, Boolean> = mutableMapOf()
    /**
     * Error flags: the pre-analysis flag is set only by setPreAnalysisError, the FFA flag by an
     * errored FFA_PORE response, and the professional flag by an errored response of any other
     * type, including NONE.
     */
    private var isPreAnalysisInError = false
    private var isFFAInError = false
    private var isProfessionalAnalysisInError = false
    /**
     * Each sent flag stops its broadcast from repeating on later updateStatus calls until
     * resetStatus.
     */
    private var isFfaCompletedSent = false
    private var isCloudSensitivityCompletedSent = false
    private var isCloudAnalysisCompletedSent = false

    /**
     * Creates and assigns a CndpAnalysisCallback to a DiagnosisType key in the map
     */
    fun createCndpAnalysisCallback(diagnosisType: DiagnosisType): CndpAnalysisCallback {
        val callback = CndpAnalysisCallback(diagnosisType)
        cndpCallbackMap[diagnosisType] = callback

        var logMsg =
            """
                diagnosisType=$diagnosisType
                List of callback map entries:
            """.trimIndent()
        if (cndpCallbackMap.isNotEmpty()) {
            cndpCallbackMap.forEach { (diagnosisType, callback) ->
                logMsg += "diagnosisType=$diagnosisType, callback=$callback\n"
            }
        }
        Timber.d(logMsg)

        return callback
    }

    /**
     * Initialize statusMap and check values
     */
    fun resetStatus() {
        Timber.d(" ")
        cndpCallbackMap.clear()
        isPreAnalysisInError = false
        isFFAInError = false
        isProfessionalAnalysisInError = false
        isFfaCompletedSent = false
        isCloudSensitivityCompletedSent = false
        isCloudAnalysisCompletedSent = false
        // Used as an expression, this when must cover every AppMode, so a new mode needs its own
        // list here. Hair modes have no FFA_PORE entry, so there the FFA broadcast waits for an
        // FFA_PORE update or an error flag.
        statusMap = when (SharedData.appMode) {
            FREE, WAYSKIN -> {
                mutableMapOf(
                    FFA_PORE to false,
                )
            }
            CMA -> {
                mutableMapOf(
                    FFA_PORE to false,

                    // SEBUM
                    CMA_SEBUM_T to false,
                    CMA_SEBUM_U to false,

                    // PORE
                    CMA_PORE_T to false,
                    CMA_PORE_U to false,

                    // IMPURITY
                    CMA_IMPURITY_T to false,
                    CMA_IMPURITY_U to false,

                    // WRINKLE
                    CMA_WRINKLE_LEFT_VSL to false,
                    CMA_WRINKLE_RIGHT_VSL to false,
                )
            }

            CNDP -> {
                mutableMapOf(
                    FFA_PORE to false,

                    // SEBUM
                    CNDP_SEBUM_T to false,
                    CNDP_SEBUM_U to false,

                    // PORE
                    CNDP_PORE_T to false,
                    CNDP_PORE_U to false,

                    // SPOT
                    CNDP_SPOT_T to false,
                    CNDP_SPOT_U to false,

                    // IMPURITY
                    CNDP_IMPURITY_T to false,
                    CNDP_IMPURITY_U to false,

                    // WRINKLE
                    CNDP_WRINKLE_LEFT_VSL to false,
                    CNDP_WRINKLE_RIGHT_VSL to false,

                    // SENSITIVITY REDNESS
                    CNDP_SENSITIVITY_REDNESS_U to false,
                )
            }

            CMA_HAIR, CNDP_HAIR -> {
                mutableMapOf(
                    // SEBUM
                    CNDP_SCALP_SEBUM_AREA1 to false,
                    CNDP_SCALP_SEBUM_AREA2 to false,

                    // DENSITY
                    CNDP_HAIR_DENSITY_AREA1 to false,
                    CNDP_HAIR_DENSITY_AREA2 to false,

                    // KERATIN
                    CNDP_SCALP_KERATIN_AREA1 to false,
                    CNDP_SCALP_KERATIN_AREA2 to false,
                    CNDP_SCALP_KERATIN_AREA3 to false,
                    CNDP_SCALP_KERATIN_AREA4 to false,

                    // IMPURITY
                    CNDP_SCALP_IMPURITY_AREA1 to false,
                    CNDP_SCALP_IMPURITY_AREA2 to false,

                    // SENSITIVITY
                    CNDP_SCALP_SENSITIVITY_AREA1 to false,
                    CNDP_SCALP_SENSITIVITY_AREA2 to false,
                    CNDP_SCALP_SENSITIVITY_AREA3 to false,
                    CNDP_SCALP_SENSITIVITY_AREA4 to false,
                )
            }
        }
        printStatusMap()
    }

    /**
     * Sets error flag to true if there is a problem from pre-analysis
     */
    fun setPreAnalysisError() {
        Timber.d(" ")
        isPreAnalysisInError = true
    }

    /**
     * Marks the current mode's sebum entries as received without setting an error flag, so the
     * overall result stops waiting for them. It sends nothing itself, so the effect shows at the
     * next updateStatus. FREE and WAYSKIN have no sebum entries to mark.
     */
    fun skipSebumAnalysis() {
        when(SharedData.appMode) {
            CMA -> {
                statusMap[CMA_SEBUM_T] = true
                statusMap[CMA_SEBUM_U] = true
            }
            CNDP -> {
                statusMap[CNDP_SEBUM_T] = true
                statusMap[CNDP_SEBUM_U] = true
            }
            CMA_HAIR, CNDP_HAIR -> {
                statusMap[CNDP_SCALP_SEBUM_AREA1] = true
                statusMap[CNDP_SCALP_SEBUM_AREA2] = true
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Updates the status of a specified [diagnosisType] depending if its response has been
     * already received and shows if it was as success or failed
     */
    fun updateStatus(diagnosisType: DiagnosisType, isError: Boolean) {
        Timber.d("diagnosisType=$diagnosisType, isError=$isError")
        // NONE is never stored in the map, but an error reported with NONE still sets the
        // professional error flag.
        if (diagnosisType != NONE) {
            statusMap[diagnosisType] = true
        }
        if (isError) {
            if (diagnosisType == FFA_PORE) {
                isFFAInError = true
            } else {
                isProfessionalAnalysisInError = true
            }
        }
        printStatusMap()

        sendConditionalBroadcast()
    }

    private fun sendConditionalBroadcast() {
        // check if the FFA_PORE response has been received
        if (!isFfaCompletedSent && isFFAResponseReceived()) {
            sendBroadcast(
                if (!isPreAnalysisInError && !isFFAInError) {
                    CLOUD_FFA_SUCCESS
                } else {
                    CLOUD_FFA_FAILED
                }
            )

            isFfaCompletedSent = true
        }

        // check if all the sensitivity responses have been received
        if (!isCloudSensitivityCompletedSent && isAllSensitivityResponseReceived()) {
            sendBroadcast(CLOUD_SENSITIVITY_COMPLETED)

            isCloudSensitivityCompletedSent = true
        }

        // check if all the cloud analysis response has been received
        if (!isCloudAnalysisCompletedSent && isAllResponseReceivedOrProfAnalysisInError()) {
            sendBroadcast(
                if (!isPreAnalysisInError && !isFFAInError && !isProfessionalAnalysisInError) {
                    CLOUD_ANALYSIS_SUCCESS
                } else {
                    CLOUD_ANALYSIS_FAILED
                }
            )

            isCloudAnalysisCompletedSent = true
        }
    }

    private fun sendBroadcast(action: String) {
        // The Intent carries only the action, and the call below resolves to
        // ContextWrapper.sendBroadcast(Intent) on the application context.
        val intent = Intent(action)
        Timber.d("action=$action")
        sendBroadcast(intent)
    }

    /**
     * Returns true if all responses from different diagnosis types have been received
     * or if an error occurred at professional analysis
     * check if there is still a false value
     */
    fun isAllResponseReceivedOrProfAnalysisInError(): Boolean {
        // filterNot keeps the pending entries, so an empty map also counts as all received.
        val isAllResponseReceived = statusMap.filterNot { it.value }.isEmpty()
        val isAllResponseReceivedOrProfAnalysisInError =
            isAllResponseReceived || isPreAnalysisInError || isFFAInError || isProfessionalAnalysisInError
        Timber.d(
            """
                isAllResponseReceived=$isAllResponseReceived
                isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                isAllResponseReceivedOrProfAnalysisInError=$isAllResponseReceivedOrProfAnalysisInError
            """.trimIndent())
        return isAllResponseReceivedOrProfAnalysisInError
    }

    /**
     * Returns true if the response has been received from FFA_PORE diagnosis type or
     * if there is an error on FFA_PORE or pre-analysis
     */
    fun isFFAResponseReceived(): Boolean {
        val isFfaResponseReceived = statusMap[FFA_PORE] == true
        // Example: after setPreAnalysisError, the next updateStatus of any type reports FFA as
        // done and sends CLOUD_FFA_FAILED.
        val isFfaResponseReceivedOrInError = isFfaResponseReceived || isPreAnalysisInError || isFFAInError
        Timber.d(
            """
                isFfaResponseReceived=$isFfaResponseReceived
                isFfaResponseReceivedOrInError=$isFfaResponseReceivedOrInError
            """.trimIndent())
        return isFfaResponseReceivedOrInError
    }

    /**
     * Returns true if all response for sensitivity types have been received
     * check if there is still a false value
     */
    private fun isAllSensitivityResponseReceived(): Boolean {
        // Only statusMap entries whose type is in DiagnosisType.sensitivityList count. When there
        // are none, the pending map is empty and this returns true, so the sensitivity broadcast
        // goes out on the first updateStatus after resetStatus.
        val sensitivityStateMap = statusMap
            .filter { it.key in DiagnosisType.sensitivityList }

        val pendingSensitivityList = sensitivityStateMap
            .filter { !it.value }

        val isAllSensitivityResponseReceived = pendingSensitivityList.isEmpty()
        Timber.d("return=$isAllSensitivityResponseReceived")
        return isAllSensitivityResponseReceived
    }

    private fun printStatusMap() {
        var logMsg = """
                isPreAnalysisInError=$isPreAnalysisInError
                isFFAInError=$isFFAInError
                isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                List of status map entries:
            """.trimIndent()

        if (statusMap.isNotEmpty()) {
            statusMap.forEach { (diagnosisType, isReceived) ->
                logMsg += "diagnosisType=$diagnosisType, isReceived=$isReceived\n"
            }
        }
        Timber.d(logMsg)
    }

    fun showToastMessage(message: String) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }
}
