/*
 * Serves as the abstract base for the app's screens. onCreate registers a receiver for
 * cloud-result broadcasts, applies the saved locale, inflates the subclass layout and styles its
 * optional header. It then builds the loading and message dialogs and initializes the login, CRM
 * and batch SDK clients, and calls onInit last. Flags such as isDialogStyleActivity and
 * isCndpWifiActivity are read during onCreate, so subclasses must set them in property
 * initializers rather than in onInit. The receiver turns each broadcast action into one of the
 * open hooks, and most dialog helpers skip showing when the activity is finishing.
 */
package com.dratavo.code.customui

import android.Manifest.permission
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.dialog.MessageImageDialog
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.ErrorCode
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.DratavoBatchAPI
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Passed to setContentView in onCreate, so this layout decides which header ids exist; lookups
     * use safe calls, so layouts without a header still work.
     */
    protected abstract fun onGetContentViewResource(): Int
    /**
     * Runs last in onCreate, after the dialogs and SDK clients are assigned, so subclasses can use
     * them here.
     */
    protected abstract fun onInit()
    /**
     * Replaced by every showMessageDialog call, so onDestroy dismisses only the most recent
     * instance.
     */
    protected lateinit var messageDialog: Dialog
    /**
     * Assigned in setupLoadingDialog; calling show or hide before onCreate has run would throw an
     * uninitialized lateinit error.
     */
    private lateinit var loadingDialog: Dialog
    /**
     * These three clients are assigned in setupDratavoLoginAPI during onCreate.
     */
    protected lateinit var dratavoCrmApi: DratavoCRMAPI
    protected lateinit var dratavoBatchApi: DratavoBatchAPI
    protected lateinit var dratavoLoginApi: DratavoLoginAPI

    /**
     * Read only once, in setupHeaderIconsVisibility; the BLE icon stays visible only when this is
     * true and the app mode isCma.
     */
    protected var isCndpWifiActivity = false
    /**
     * When true, the home icon becomes INVISIBLE, which keeps its layout space unlike GONE.
     */
    protected var isDialogStyleActivity = false

    /**
     * True only between onResume and onPause.
     */
    protected var isActivityResumed = false

    protected var forceLockedOrientation = true

    /**
     * Checked by areAllPermissionsGranted; subclasses may replace the array with their own set.
     */
    protected var permissionList =
        arrayOf(
            permission.ACCESS_FINE_LOCATION,
            permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_NETWORK_STATE,
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE,
            permission.CAMERA
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // listen to cloud result broadcasts
        val intentFilter = IntentFilter()
        intentFilter.addAction("CLOUD_ANALYSIS_SUCCESS")
        intentFilter.addAction("CLOUD_ANALYSIS_FAILED")
        intentFilter.addAction("CLOUD_FFA_SUCCESS")
        intentFilter.addAction("CLOUD_FFA_FAILED")
        intentFilter.addAction("CLOUD_SENSITIVITY_COMPLETED")
        // On API 33 and above the receiver is registered as not exported, so broadcasts sent by
        // other apps are not delivered to it.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(broadcastReceiver, intentFilter)

        // set localization for activity
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        // The locale is updated before inflation so that strings in the layout resolve in the
        // selected language.
        setContentView(onGetContentViewResource())

        // Header setup must follow setContentView, because findViewById returns null before a
        // layout is set.
        setupHeaderBackground()
        setupHeaderIconsVisibility()
        setupHeaderIconsListener()
        setupLoadingDialog()
        setupMessageDialog()
        setupDratavoLoginAPI()
        onInit()
    }

    /**
     * Lock the screen orientation to Portrait mode.
     */
    override fun onResume() {
        Timber.d(" ")
        super.onResume()
        isActivityResumed = true
        // This runs on every resume, so portrait is forced each time the activity returns to the
        // front, unless a subclass has cleared forceLockedOrientation.
        if (forceLockedOrientation) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Dismissing the dialog keeps its window from
        // outliving the activity.
        unregisterReceiver(broadcastReceiver)
        messageDialog.dismiss()
    }

    // get current screen orientation, portrait if height value > width value, landscape otherwise
    private fun getScreenOrientation(): Int {
        // Compares the current display size. For example, 1080x1920 gives portrait, and a square
        // 1000x1000 gives landscape because the test is a strict less-than.
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        return if (point.x < point.y) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * get current device orientation is portrait mode or not
     * @return    true if portrait(height > width) mode, false for landscape mode
     */
    protected fun isPortrait(): Boolean {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * check is all permissions are granted
     * @return true if all permission are granted, false for otherwise
     */
    protected fun areAllPermissionsGranted(): Boolean {
        Timber.d(" ")
        // Returns false at the first permission that is not granted; an empty permissionList
        // returns true.
        for (permission in permissionList) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    private fun setupHeaderBackground() {
        findViewById<ConstraintLayout>(R.id.header)?.apply {
            setBackgroundColor(ContextCompat.getColor(this@BaseActivity, R.color.layoutHeaderBackground))
        }
    }

    private fun setupHeaderIconsVisibility() {

        val imgHome = findViewById<ImageView>(R.id.imgHome)
        val imgWifi = findViewById<ImageView>(R.id.imgWifiConnectionState)
        val imgBle = findViewById<ImageView>(R.id.imgBleConnectionState)
        // The battery text starts blank until updateDeviceBatteryLevel fills it, and the Wi-Fi
        // icon is always hidden.
        findViewById<TextView>(R.id.txtBatteryLevel)?.text = ""
        imgWifi?.visibility = View.GONE

        if (isDialogStyleActivity) {
            imgHome?.visibility = View.INVISIBLE
        }
        // For example, in CMA mode with isCndpWifiActivity false, the BLE icon is hidden; it shows
        // only when both conditions hold.
        if (!SharedData.appMode.isCma() || !isCndpWifiActivity) {
            imgBle?.visibility = View.GONE
        }
    }

    private fun setupHeaderIconsListener() {
        /*For extra protection for multiple click*/
        findViewById<ImageView>(R.id.btnBack)?.apply {
            setSafeOnClickListener {
                onBackPressed()
            }
        }
        findViewById<ImageView>(R.id.imgHome)?.apply {
            setSafeOnClickListener {
                startMainActivity()
            }
        }
    }

    protected fun startMainActivity() {
        // Clears this activity and those below it with the same affinity, so MainActivity starts
        // as the only screen and back does not return here.
        this.finishAffinity()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }


    private fun setupLoadingDialog() {
        loadingDialog = Dialog(this)
        val loadingView = layoutInflater.inflate(R.layout.loading_dialog, null)
        loadingDialog.run {
            setContentView(loadingView)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Defaults to non-cancelable; showLoadingDialog overrides this on each call.
            setCancelable(false)
        }
    }

    private fun setupMessageDialog() {
        // Guarantees messageDialog is initialized, so the dismiss in onDestroy does not fail when
        // no message was ever shown.
        messageDialog = MessageDialog(this, "")
    }

    protected fun updateDeviceBatteryLevel(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        val txtBatteryLevel = findViewById<TextView>(R.id.txtBatteryLevel)
        // Zero clears the text. Values above 50 use the high color and everything else the low
        // color; for example, 50 shows "50%" in the low color and 73 shows "73%" in the high
        // color.
        if (batteryLevel == 0) {
            txtBatteryLevel?.text = ""
        } else {
            txtBatteryLevel?.text = String.format("%d%%", batteryLevel)
            if (batteryLevel > 50) {
                txtBatteryLevel?.setTextColor(resources.getColor(R.color.batteryHigh))
            } else {
                txtBatteryLevel?.setTextColor(resources.getColor(R.color.batteryLow))
            }
        }
    }

    /**
     * display loading dialog
     */
    fun showLoadingDialog(cancelable: Boolean = false) {
        Timber.d("isFinishing=${isFinishing}")
        // Showing a dialog on a finishing activity can fail to attach its window, so the call is
        // skipped in that case.
        if (!isFinishing) {
            loadingDialog.run {
                // Both cancel flags are reapplied on every call, so a previous cancelable=true
                // does not carry over to a later default call.
                setCancelable(cancelable)
                setCanceledOnTouchOutside(cancelable)
                show()
            }
        }
    }

    /**
     * hide loading dialog
     */
    fun hideLoadingDialog() {
        Timber.d("isShowing=${loadingDialog.isShowing}")
        if (!isFinishing) {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    protected fun showMessageDialog(message: String, onClickListener: View.OnClickListener? = null) {
        // Builds a fresh dialog for each message; an earlier one still showing is not dismissed
        // here.
        messageDialog = MessageDialog(this, message, firstButtonOnClickListener = onClickListener)
        showDialog(messageDialog)
    }

    protected fun showMessageImgDialog(
        title: String,
        subTitle: String,
        buttonText: String,
        imgResource: Int,
        onClickListener: View.OnClickListener? = null
    ) {
        val dialog = MessageImageDialog(this, title, subTitle, buttonText, imgResource, onClickListener)
        dialog.show()
    }

    protected fun showSuccessDialog(message: String) {
        val dialog = LottieDialog(this, message, true)
        if (!isFinishing) {
            dialog.show()
        }
    }

    protected fun showErrorDialog(message: String) {
        val dialog = LottieDialog(this, message, false)
        if (!isFinishing) {
            dialog.show()
        }
    }

    protected fun showToastMsg(message: String, debugModeOnly: Boolean = false) {
        // Posting to the UI thread lets network or broadcast callbacks on other threads call this
        // helper.
        runOnUiThread {
            if (debugModeOnly) {
                // Debug-only messages are dropped silently when debug mode is off.
                if (SharedData.debugMode) {
                    Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    open fun showDialog(dialog: Dialog) {
        Timber.d(" ")
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Default no-op hooks for subclasses. Analysis success and failure both reach
     * onCloudAnalysisComplete without the outcome, while the FFA hook receives a success flag.
     */
    open fun onCloudAnalysisComplete() {}
    open fun onCloudFFAComplete(isSuccess: Boolean) {}
    open fun onCloudSensitivityComplete() {}

    /**
     * Initialized during construction, before onCreate, so the receiver exists by the time it is
     * registered.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action becomes an empty string, which matches no branch and is
            // ignored.
            val action = intent?.action.orEmpty()
            Timber.d("action=$action")
            when (action) {
                "CLOUD_ANALYSIS_SUCCESS",
                "CLOUD_ANALYSIS_FAILED" -> {
                    onCloudAnalysisComplete()
                }

                "CLOUD_FFA_SUCCESS" -> {
                    onCloudFFAComplete(true)
                }

                "CLOUD_FFA_FAILED" -> {
                    onCloudFFAComplete(false)
                }

                "CLOUD_SENSITIVITY_COMPLETED" -> {
                    onCloudSensitivityComplete()
                }
            }
        }
    }

    protected fun showErrorCodeDialog(errorData: CWErrorData, onClickListener: View.OnClickListener? = null) {
        var errorMessage = errorData.errorMessage
        try {
            // the error id may not be numeric
            val errorCode = ErrorCode.fromId(errorData.toString().toInt())
            if (errorCode != ErrorCode.NONE) {
                errorMessage = getString(errorCode.stringId)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        showMessageDialog(errorMessage, onClickListener)
    }

    /**
     * Runs on every BaseActivity onCreate, fetching each client through getInstance and
     * initializing it with the application context and the saved language.
     */
    fun setupDratavoLoginAPI() {
        dratavoLoginApi = DratavoLoginAPI.getInstance()
        dratavoLoginApi.initialize(
            this.applicationContext,
            54,
            Constants.USER_TYPE,
            Constants.SERVER_TYPE,
            SharedPref.selectedLanguage
        )
        // The CRM API takes dratavoLoginApi.accountID, so the login API must be initialized first.
        dratavoCrmApi = DratavoCRMAPI.getInstance()
        // The account ID is read from the login client just initialized above, so this call must
        // come after it.
        dratavoCrmApi.initialize(
            this.applicationContext,
            dratavoLoginApi.accountID,
            Constants.SERVER_TYPE,
            54,
            Constants.USER_TYPE
        )
        // The batch client needs no account ID, so its position relative to the other two does not
        // matter.
        dratavoBatchApi = DratavoBatchAPI.getInstance()
        dratavoBatchApi.initialize(
            this.applicationContext,
            54,
            Constants.SERVER_TYPE,
            Constants.USER_TYPE
        )
    }
}
