/*
 * Sets up process-wide state once per app start: attachBaseContext configures crash reporting
 * first, then onCreate stores the singleton, initializes the time, Firebase, preference and Wi-Fi
 * libraries, applies the keep-logged-in preference and starts customer and device loading.
 * Kotpref.init has to run before any SharedPref read in onCreate, and the instance must be stored
 * before anything calls appContext().
 */
package com.dratavo.code

import android.app.Application
import android.content.Context
import android.widget.Toast
import com.chibatching.kotpref.Kotpref
import com.dratavo.code.customer.UserViewModel
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.thanosfisherman.wifiutils.WifiUtils
import org.acra.ACRA
import org.acra.annotation.AcraToast
import org.acra.config.CoreConfigurationBuilder
import org.acra.config.MailSenderConfigurationBuilder
import org.acra.data.StringFormat
import timber.log.Timber

@AcraToast(resText = R.string.application_error, length = Toast.LENGTH_LONG)
class DratavoApplication : Application() {
    companion object {
        private var instance: DratavoApplication? = null
        /**
         * Casting a null instance throws, so callers must not run before onCreate has stored it;
         * objects built over this context on first access, such as CloudAnalysisCallback, depend
         * on that.
         */
        fun appContext(): DratavoApplication {
            return instance as DratavoApplication
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize components
        instance = this
        AndroidThreeTen.init(this)
        // Options from res/values/firebase.xml (no manifest merger adds Firebase's init provider).
        FirebaseApp.initializeApp(this)
        Kotpref.init(this)
        WifiUtils.enableLog(true)

        Timber.d(
            "loggedInCustomerId=%s, keepLoggedIn=%s",
            SharedPref.loggedInCustomerId,
            SharedPref.keepLoggedIn
        )
        // Without the keep-logged-in choice, each new process starts logged out.
        if (!SharedPref.keepLoggedIn) {
            SharedPref.logoutCustomer()
        }

        SharedData.showInternetConnectionOptions = SharedPref.showInternetConnectionOptions

        // Initialize ViewModels
        UserViewModel().fetchCustomer()
        DeviceViewModel().initDevice()
    }

    /**
     * The platform calls this before onCreate, so crash reporting is already in place for failures
     * in the rest of startup.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Ensure ACRA initialized after attachBase
        initAcra()
    }

    private fun initAcra() {
        // ACRA configuration
        val builder = CoreConfigurationBuilder(this)
            .setBuildConfigClass(BuildConfig::class.java)
            .setReportFormat(StringFormat.JSON)

        // Reports go out by mail with the JSON report attached as a file, and the subject joins
        // the app name and crash-log strings with one space.
        builder.getPluginConfigurationBuilder(MailSenderConfigurationBuilder::class.java)
            .setMailTo("crash-reports@mail.example,support@mail.example")
            .setReportAsFile(true)
            .setSubject(getString(R.string.app_name) + " " + getString(R.string.crash_log))
            .setBody("***PLEASE PROVIDE THE FOLLOWING INFO BEFORE CLICKING SEND***\n\nNAME:\nSCENARIO:")
            .setEnabled(true)

        // Initialize ACRA
        ACRA.init(this, builder)
    }

}
