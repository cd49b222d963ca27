/*
 * Drives the home dashboard: setup obtains the analysis view model, registers the push token,
 * wires the buttons and debug gestures, and then shows either a disclaimer (when permissions are
 * missing) or the login screen. Each resume redraws the title, header icons, buttons and cached
 * dashboard values. It then either requests permissions or, once they are granted, creates storage
 * folders and looks up the location on a background coroutine. The location feeds geocoder,
 * weather and UV lookups, which store their results in SharedData.weatherData and push them back
 * to the views with runOnUiThread. Starting an analysis needs a selected device and a connection;
 * when offline, isAnalysisPending holds the request until onCndpWifiConnected fires.
 */
package com.dratavo.code

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.text.InputType
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.analysis.AnalysisViewModel
import com.dratavo.code.analysis.CloudAnalysisCallback
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.api.ViewModelFactory
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.device.CndpDeviceActivationActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.NotificationCallBack
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.notification.NotificationActivity
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.DebugMenu
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.ResponseCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements NotificationCallBack so that onNotificationChange can switch the bell icon; onInit
 * stores this instance in notificationCallBack.
 */
class MainActivity : NetworkConnectionActivity(), NotificationCallBack {

    private lateinit var analysisViewModel: AnalysisViewModel
    private lateinit var gestureDetector: GestureDetector
    /**
     * Set by startAnalysis when no connection exists yet and cleared as soon as showAnalysis is
     * called, either right away or from onCndpWifiConnected, so a Wi-Fi connect that the analyze
     * button did not request does not open the camera.
     */
    private var isAnalysisPending = false
    private var isLoginPending = false
    /**
     * Assigned in onInit and later read on the background coroutine in getLocation.
     */
    private lateinit var locationManager: LocationManager
    /**
     * Public and set to this activity in onInit; calls made through it land in
     * onNotificationChange.
     */
    var notificationCallBack: NotificationCallBack? = null

    /**
     * Runs inside the constructor, so these base-class settings are already in place before any
     * lifecycle callback, including onInit.
     */
    init {
        isCndpWifiActivity = true
        setMainActivity(true)
    }

    /**
     * Counts rapid taps on the hidden debug view; seven taps with less than a second between
     * consecutive taps call enableDebugMode. The gap is measured from tap to tap, not over the
     * whole series.
     */
    private val continuousClickListener: View.OnClickListener = object : View.OnClickListener {
        private var clickCount = 0
        private var lastTimeMs: Long = 0
        private val requiredClickCount = 7
        private val timeBetweenClickMs = 1000
        override fun onClick(v: View) {

            //reset clickcount or not
            val timeNow = System.currentTimeMillis()
            // A pause of a second or more resets the count to 1 and clears lastTimeMs, so the next
            // tap is accepted whatever its delay and becomes the second. Example: after a pause,
            // the pausing tap gives 1 and six more quick taps reach 7. The very first tap skips
            // this branch because lastTimeMs starts at 0.
            if (lastTimeMs != 0L && (timeNow - lastTimeMs >= timeBetweenClickMs)) {
                lastTimeMs = 0
                clickCount = 1
                Timber.d("RESET clickCount=$clickCount, lastTimeMs=$lastTimeMs")
                return
            }

            //increase click count and save click time
            lastTimeMs = timeNow
            // The check is for equality, so continued quick tapping goes on to 8, 9 and so on
            // without firing again; only a pause and a fresh series can trigger it once more.
            clickCount++

            //check if required click count is done
            if (clickCount == requiredClickCount) {
                Timber.d("DONE clickCount=$clickCount, lastTimeMs=$lastTimeMs")
                enableDebugMode()
            } else {
                Timber.d("CONTINUE clickCount=$clickCount, lastTimeMs=$lastTimeMs")
            }
        }
    }

    /**
     * weakActivity is set here, so appContext() only returns this activity after onInit has run;
     * the view model and location manager are also created here before any resume work can use
     * them.
     */
    override fun onInit() {
        Timber.d(" ")
        super.onInit()
        analysisViewModel =
            ViewModelProvider(this, ViewModelFactory(RetrofitBuilder.cloudService))
                .get(AnalysisViewModel::class.java)
        locationManager = applicationContext.getSystemService(
            Context.LOCATION_SERVICE) as LocationManager
        weakActivity = WeakReference(this)
        notificationCallBack = this;
        // The token arrives asynchronously; on success it is saved to SharedPref before
        // updatePushToken reads it back from there. A failed fetch is only logged and nothing is
        // stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener {
            task ->
            if (!task.isSuccessful) {
                Timber.d("Fetching FCM registration token failed ${task.exception}")
                return@OnCompleteListener
            }
            val token = task.result
            Timber.d("Fetching FCM rd $token")
            SharedPref.push_token = token
            updatePushToken()

        })
        // Keeps the display on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupAppVersion()
        setupDratavoLoginAPI()
        setupButtonListeners()
        setupDebugListeners()
        // Without every permission the disclaimer comes first and its OK button leads to login;
        // with all permissions the login screen opens directly for a customer who is not logged
        // in. The permission request itself is made in onResume.
        if(!areAllPermissionsGranted())
            showDisclaimer()
        else if (!SharedPref.isCustomerLoggedIn()) {
            showLogin()
        }
    }

    /**
     * Sends the stored email and push token to the backend only when an email is stored; with an
     * empty email nothing is sent. Failures are logged and passed to onError, which does nothing
     * here, and success is only logged.
     */
    private fun updatePushToken(){
        if(SharedPref.email.length > 0){
            dratavoLoginApi.updatePushToken(object : ResponseCallback<Any?>() {

                    override fun onDidStart() {
                    }

                    override fun onFailure(result: CWErrorData) {
                        Timber.d("result=$result")
                        onError(result)
                    }

                    override fun onSuccess(response: Any?) {
                        Timber.d("response=$response")
                    }

                    override fun onError(result: CWErrorData) {
                    }

                }, SharedPref.email,SharedPref.push_token)
        }
    }

    /**
     * The dialog has only an OK button; its listener checks the login state when tapped, not when
     * the dialog opens.
     */
    private fun showDisclaimer() {
        val title = getString(R.string.disclaimer)
        val content = getString(R.string.disclaimer_content)
        val positiveText = getString(R.string.ok)
        MessageDialog(this, content, title, "", positiveText, "", "",
            View.OnClickListener {
                if (!SharedPref.isCustomerLoggedIn()) {
                    showLogin()
                }
            }, null, null).show()
    }

    /**
     * Runs on every return to this screen, so title, icons, buttons and dashboard values are
     * re-read from SharedPref and SharedData each time; cached dashboard values are drawn first
     * and redrawn when fresh data arrives.
     */
    override fun onResume() {
        Timber.d(" ")
        // Computed before super.onResume() is called, so the flag is already current while the
        // base class resumes.
        setMustUseCndpWifi()
        super.onResume()
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        setupTitle()
        setupUiState()
        displayDashboardData()
        // Permissions are requested again on every resume until granted; a denial finishes the
        // activity in onRequestPermissionsResult.
        if (areAllPermissionsGranted()) {
            performPermissionDependentSetup()
        } else {
            ActivityCompat.requestPermissions(this, permissionList, REQUEST_CODE_PERMISSIONS)
        }
    }

    override fun setMustUseCndpWifi() {
        Timber.d(" ")
        // Required only when SharedData.appMode.isCndp() is true and a customer is logged in; in
        // every other case it is false.
        mustUseCndpWifi = if (SharedData.appMode.isCndp()) SharedPref.isCustomerLoggedIn() else false
    }

    private fun showLogin() {
        Timber.d(" ")
        startActivity(Intent(this, UserLoginActivity::class.java))
    }

    /**
     * Refreshes mustUseCndpWifi just before the connection check. When already connected, the
     * camera opens at once; otherwise the pending flag waits for onCndpWifiConnected.
     */
    private fun startAnalysis() {
        Timber.d(" ")
        setMustUseCndpWifi()
        isAnalysisPending = true
        if (isConnected()) {
            isAnalysisPending = false
            showAnalysis()
        } else {
            connectToNetwork()
        }
    }

    /**
     * Opens the camera only if startAnalysis asked for it; the flag is cleared first so a second
     * connect event cannot start another analysis.
     */
    override fun onCndpWifiConnected() {
        Timber.d(" ")
        if (isAnalysisPending) {
            isAnalysisPending = false
            showAnalysis()
        }
    }

    /**
     * A new analysis batch is created and the cloud callback status is reset before CameraActivity
     * starts, so the camera flow begins from fresh state.
     */
    private fun showAnalysis() {
        Timber.d(" ")
        analysisViewModel.createAnalysisBatch()
        CloudAnalysisCallback.resetStatus()
        startActivity(Intent(this, CameraActivity::class.java))
    }

    private fun setupUiState() {
        Timber.d(" ")
        setupHeaderIconState()
        setupButtonState()
    }

    /**
     * The profile image reflects the login state. The bell click handler switches back to the
     * plain bell before opening NotificationActivity, while onNotificationChange sets the badged
     * one.
     */
    private fun setupHeaderIconState() {
        Timber.d(" ")
        findViewById<ImageView>(R.id.imgProfile).setImageBitmap(
            BitmapFactory.decodeResource(
                resources, if (SharedPref.isCustomerLoggedIn()) {
                    R.drawable.profile_logged_in
                } else {
                    R.drawable.profile_logged_out
                }))
        findViewById<AppCompatImageButton>(R.id.btnNotification).setOnClickListener{
            findViewById<AppCompatImageButton>(R.id.btnNotification).setImageResource(R.drawable.ic_bell)

            startActivity(Intent(this,NotificationActivity::class.java))
        }
    }

    /**
     * History is enabled only for a logged-in customer and visible only when debug mode is on in
     * either SharedData or SharedPref; a logged-out user in debug mode sees it disabled.
     */
    private fun setupButtonState() {
        Timber.d(" ")
        findViewById<Button>(R.id.btnHistory).isEnabled = SharedPref.isCustomerLoggedIn()
        findViewById<Button>(R.id.btnHistory).visibility =
            if (SharedData.debugMode || SharedPref.debugMode) View.VISIBLE else View.GONE
    }

    /**
     * The when is used as an expression over AppMode, so it must cover every value and a new
     * AppMode will not compile until it gets a title here. Example: WAYSKIN gives the professional
     * analysis title, a newline, then the wayskin string.
     */
    private fun setupTitle() {
        Timber.d(" ")
        val title = getString(R.string.professional_analysis)
        findViewById<TextView>(R.id.txtTitle).text = when (SharedData.appMode) {
            AppMode.FREE -> getString(R.string.no_device_activated)
            AppMode.WAYSKIN -> String.format("%s\n%s", title, getString(R.string.wayskin))
            AppMode.CMA, AppMode.CMA_HAIR -> String.format("%s\n%s", title,
                getString(R.string.dpiharris))
            AppMode.CNDP, AppMode.CNDP_HAIR -> String.format("%s\n%s", title,
                getString(R.string.dsharris))
        }
    }

    /**
     * If the package info cannot be read, the version label is hidden instead of being left empty.
     */
    private fun setupAppVersion() {
        Timber.d(" ")
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.txtVersion).text= packageInfo.versionName
        } catch (e: Exception) {
            Timber.e(e)
            findViewById<TextView>(R.id.txtVersion).visibility = View.GONE
        }
    }

    private fun setupButtonListeners() {
        Timber.d(" ")
        findViewById<ImageView>(R.id.imgProfile).setOnClickListener {
            Timber.d("loggedInCustomerId=%s, keepLoggedIn=%s",
                SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn)
            Timber.d("isCustomerLoggedIn=%s", SharedPref.isCustomerLoggedIn())
            // When logged in, a confirmation dialog clears the customer from both SharedPref and
            // SharedData and then redraws the header and buttons; when logged out, the login
            // screen opens.
            if (SharedPref.isCustomerLoggedIn()) {
                MessageDialog(this, getString(R.string.log_out_confirmation),
                    "", "", getString(R.string.ok), getString(R.string.cancel), "",
                    View.OnClickListener { v ->
                        SharedPref.logoutCustomer()
                        SharedData.logoutCustomer()
                        setupUiState()
                        Toast.makeText(applicationContext, R.string.logged_out,
                            Toast.LENGTH_SHORT).show()
                    }, null, null).show()
            } else {
                showLogin()
            }
        }
        findViewById<ImageView>(R.id.imgSettings).setOnClickListener { view: View? ->
            startActivity(
            Intent(this, SettingsActivity::class.java)
        ) }
        findViewById<Button>(R.id.btnAnalyze).setOnClickListener {
            // Without a selected device, the analyze button shows a dialog whose action opens
            // device activation; startAnalysis is reached only once a device selection exists.
            if (!SharedPref.hasDeviceSelection()){
                showMessageImgDialog(
                    getString(R.string.input_device),
                    getString(R.string.no_device_found),
                    getString(R.string.add_device),
                    R.drawable.ic_optic_number,
                    View.OnClickListener {
                        startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
                    })
            }else{
                startAnalysis()
            }
        }

        findViewById<Button>(R.id.btnHistory).setOnClickListener {
            startActivity(Intent(this, AnalysisHistoryActivity::class.java))
        }

        //navigation
        val onNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    // History from the bottom bar needs a logged-in customer; otherwise the
                    // prompt's OK button opens login.
                    R.id.history -> {
                        if (!SharedPref.isCustomerLoggedIn()) {
                            MessageDialog(this,
                                getString(R.string.please_login_first),
                                "",
                                "",
                                getString(R.string.ok),
                                "",
                                "",
                                View.OnClickListener {
                                    v -> showLogin()
                                }, null, null).show()
                        } else {
                            startActivity(
                                Intent(this, AnalysisHistoryActivity::class.java))
                        }
                        // Returning true marks the item as handled; any other item id returns
                        // false.
                        true
                    }
                    R.id.settings -> {
                        startActivity(Intent(this, SettingsActivity::class.java))
                        true
                    }
                    else -> false
                }
            }
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNav)
        bottomNavigationView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
    }

    /**
     * The router SSID is saved only while on router Wi-Fi, so it keeps the last such network. Path
     * creation and location lookup then run in a GlobalScope coroutine on the default dispatcher,
     * off the main thread, so the waits in getLocation do not block the UI; nothing awaits the
     * result.
     */
    private fun performPermissionDependentSetup() {
        Timber.d(" ")
        if (WifiStatus.isConnectedToRouterWifi()) {
            SharedPref.lastRouterWifiSsid = WifiStatus.getCurrentWifiSsid()
        }
        GlobalScope.async {
            createPaths()
            getLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        Timber.d("grantResults.size=${grantResults.size}")
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS -> {
                // An empty result array, which Android delivers when the request is cancelled,
                // counts as not granted, and so does any single denial. Example: [GRANTED, DENIED]
                // sets allGranted to false and the activity finishes.
                var allGranted = grantResults.isNotEmpty()
                if (allGranted) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false
                            break
                        }
                    }
                }
                if (allGranted) {
                    performPermissionDependentSetup()
                } else {
                    // The activity closes instead of running any setup with only part of the
                    // permissions.
                    finish()
                }
            }
            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * mkdirs returns false both when a folder already exists and when it cannot be created; the
     * result is only logged and does not stop the loop.
     */
    private fun createPaths() {
        Timber.d(" ")
        for (path in Constants.PATH_LIST) {
            val fileHandle = File(path)
            val result = fileHandle.mkdirs()
            Timber.d("path=$path, created=$result")
        }
    }

    /**
     * Runs on the background coroutine. A cached location goes straight to getDashboardData.
     * Otherwise up to three attempts read every enabled provider's last known fix, 500 ms apart,
     * and the loop stops as soon as SharedData.weatherData reports a location.
     */
    private fun getLocation() {
        Timber.d(" ")
        if (SharedData.weatherData.hasLocation) {
            getDashboardData()
            return
        }
        try {
            // Without fine location permission nothing is fetched and the dashboard keeps its
            // dashes.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                var retryCount = 0
                while (!SharedData.weatherData.hasLocation && retryCount < 3) {
                    Timber.d("retryCount=$retryCount")
                    val locations = locationManager.getProviders(true)
                    var bestLocation: Location? = null
                    for (locationName in locations) {
                        val location = locationManager.getLastKnownLocation(locationName)
                        if (location != null) {
                            // Across providers, the fix with the smallest accuracy radius wins and
                            // is written to both SharedPref and SharedData. Example: network at
                            // 100 m then gps at 20 m picks gps; with gps first, gps is kept
                            // because 100 is not below 20.
                            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                                SharedPref.lastKnowLatitude = location.latitude.toString()
                                SharedPref.lastKnowLongitude = location.longitude.toString()
                                SharedData.weatherData.latitude = location.latitude
                                SharedData.weatherData.longitude = location.longitude
                                bestLocation = location
                            }
                        }
                    }
                    if (SharedData.weatherData.hasLocation) {
                        getDashboardData()
                        return
                    }
                    // Half a second passes after each failed attempt, so three failures take about
                    // 1.5 s.
                    retryCount++
                    Thread.sleep(500)
                }
                // Fall back to the last saved coordinates
                if (retryCount == 3 && SharedPref.lastKnowLatitude != "0.0" && SharedPref.lastKnowLongitude != "0.0") {
                    // After all three attempts fail, the saved coordinates are used unless either
                    // one equals the string "0.0", which is treated as never saved.
                    SharedData.weatherData.longitude = SharedPref.lastKnowLongitude.toDouble()
                    SharedData.weatherData.latitude = SharedPref.lastKnowLatitude.toDouble()
                    getDashboardData()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Each request runs only when its part of SharedData.weatherData is missing, so values fetched
     * once are reused on later resumes. Geocoding runs on the calling thread, while weather and UV
     * are queued on OkHttp threads.
     */
    private fun getDashboardData() {
        Timber.d(" ")
        if (!SharedData.weatherData.hasCityData) {
            getCityData()
        }
        if (!SharedData.weatherData.hasWeatherData) {
            getWeatherData()
        }
        if (!SharedData.weatherData.hasUvData) {
            getUvData()
        }
    }

    /**
     * Draws whatever is cached now; missing values show as dashes until the fetches finish and
     * call the same display methods again through runOnUiThread.
     */
    private fun displayDashboardData() {
        Timber.d(" ")
        displayCityData()
        displayWeatherData()
        displayUvData()
    }

    /**
     * The geocoder uses the selected language and returns one result; the label is the first
     * non-null of locality, sub-admin area, admin area and country. If all of them are null the
     * city becomes empty and is displayed as "--". Any exception is logged and leaves the city
     * unchanged.
     */
    private fun getCityData() {
        Timber.d(" ")
        try {
            val geocoder = Geocoder(this, Locale(SharedPref.selectedLanguage))
            val addresses =
                geocoder.getFromLocation(SharedData.weatherData.latitude,
                    SharedData.weatherData.longitude,
                    1)
            Timber.d("addresses=$addresses")
            if (addresses != null && addresses.size > 0) {
                var locationName = ""
                if (addresses[0].locality != null) {
                    Timber.d("addresses[0]=%s", addresses[0])
                    Timber.d("addresses[0].locality=%s", addresses[0].locality)
                    locationName = addresses[0].locality
                } else if (addresses[0].subAdminArea != null) {
                    locationName = addresses[0].subAdminArea
                } else if (addresses[0].adminArea != null) {
                    locationName = addresses[0].adminArea
                } else if (addresses[0].countryName != null) {
                    locationName = addresses[0].countryName
                }
                SharedData.weatherData.city = locationName
                // This method runs off the main thread, so the view update is posted to the UI
                // thread.
                runOnUiThread {
                    displayCityData()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun displayCityData() {
        Timber.d(" ")
        if (SharedData.weatherData.city.isEmpty()) {
            findViewById<TextView>(R.id.txtLocation).text = "--"
        } else {
            findViewById<TextView>(R.id.txtLocation).text = SharedData.weatherData.city
        }
    }

    /**
     * Requests current weather for the stored coordinates; units=metric gives temperatures in
     * Celsius to match the °C label.
     */
    private fun getWeatherData() {
        Timber.d(" ")
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.openweathermap.org")
            .addPathSegment("data")
            .addPathSegment("2.5")
            .addPathSegment("weather")
            .addQueryParameter("lat", java.lang.String.valueOf(SharedData.weatherData.latitude))
            .addQueryParameter("lon", java.lang.String.valueOf(SharedData.weatherData.longitude))
            .addQueryParameter("appid", "YOUR_OPENWEATHER_APP_ID")
            .addQueryParameter("units", "metric")
            .build()
        // The logged URL has appid removed, so the key does not reach the log.
        Timber.d(url.newBuilder().removeAllQueryParameters("appid").build().toString())
        val request = Request.Builder()
            .url(url)
            .method("GET", null)
            .build()
        // enqueue runs the call on OkHttp's thread pool, so both callbacks come back off the main
        // thread.
        OkHttpClient.Builder().build()
            .newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseStatusCode = response.code
                    Timber.d("responseStatusCode=$responseStatusCode")
                    // Only a 200 response is parsed; any other code closes the response and leaves
                    // the cached values as they were.
                    if (responseStatusCode == 200) {
                        val responseBody = response.body?.string()
                        Timber.d("responseBody=$responseBody")
                        try {
                            val jsonObject = JSONObject(responseBody!!).getJSONObject("main")
                            SharedData.weatherData.humidity =
                                jsonObject["humidity"].toString().toDouble()
                            SharedData.weatherData.temperature =
                                jsonObject["temp"].toString().toDouble()
                            SharedData.weatherData.minTemperature =
                                jsonObject["temp_min"].toString().toDouble()
                            SharedData.weatherData.maxTemperature =
                                jsonObject["temp_max"].toString().toDouble()
                            Timber.d("weatherData=%s", SharedData.weatherData)
                            runOnUiThread {
                                displayWeatherData()
                            }
                        } catch (e: JSONException) {
                            Timber.e(e)
                        }
                    } else {
                        response.close()
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    Timber.e(e)
                }
            })
    }

    private fun displayWeatherData() {
        Timber.d(" ")
        // Humidity serves as the loaded flag: a value that rounds to 0 shows dashes in all three
        // weather fields.
        if (SharedData.weatherData.humidity.roundToInt() == 0) {
            findViewById<TextView>(R.id.txtHumidity).text = "--"
            findViewById<TextView>(R.id.txtTemperature).text ="--"
            findViewById<TextView>(R.id.txtTemperatureDesc).text = "--"
        } else {
            // Values are rounded to whole numbers, e.g. humidity 64.6 shows as 65% and a
            // temperature of 21.4 as 21 °C; %% in the format prints a literal percent sign.
            findViewById<TextView>(R.id.txtHumidity).text =
                String.format("%s%%",SharedData.weatherData.humidity.roundToInt())
            findViewById<TextView>(R.id.txtTemperature).text =
                String.format("%s °C",SharedData.weatherData.temperature.roundToInt())

            findViewById<TextView>(R.id.txtTemperatureDesc).text = getString(
                SharedData.weatherData.getTemperatureDescStringId())
        }
    }

    /**
     * Same flow as getWeatherData but against the uvi endpoint; the returned value is rounded to
     * an integer, e.g. 5.6 becomes 6.
     */
    private fun getUvData() {
        Timber.d(" ")
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.openweathermap.org")
            .addPathSegment("data")
            .addPathSegment("2.5")
            .addPathSegment("uvi")
            .addQueryParameter("lat", java.lang.String.valueOf(SharedData.weatherData.latitude))
            .addQueryParameter("lon", java.lang.String.valueOf(SharedData.weatherData.longitude))
            .addQueryParameter("appid", "YOUR_OPENWEATHER_APP_ID")
            .build()
        Timber.d(url.newBuilder().removeAllQueryParameters("appid").build().toString())
        val request = Request.Builder()
            .url(url)
            .method("GET", null)
            .build()
        OkHttpClient.Builder().build()
            .newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseStatusCode = response.code
                    Timber.d("responseStatusCode=$responseStatusCode")
                    if (responseStatusCode == 200) {
                        val responseBody = response.body?.string()
                        Timber.d("responseBody=$responseBody")
                        try {
                            val jsonObject = JSONObject(responseBody!!)
                            SharedData.weatherData.uvIndex =
                                jsonObject["value"].toString().toDouble().roundToInt()
                            Timber.d("weatherData=%s", SharedData.weatherData)
                            runOnUiThread {
                                displayUvData()
                            }
                        } catch (e: JSONException) {
                            Timber.e(e)
                        }
                    } else {
                        response.close()
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    Timber.e(e)
                }
            })
    }

    private fun displayUvData() {
        Timber.d(" ")
        // A UV index of 0 counts as no data: the index shows dashes and the sunscreen line is
        // blank, so a reading that rounds to 0, such as 0.4, looks the same as a missing one.
        if (SharedData.weatherData.uvIndex == 0) {
            findViewById<TextView>(R.id.txtUvIndex).text ="--"
            findViewById<TextView>(R.id.txtSunscreen).text = ""
        } else {
            findViewById<TextView>(R.id.txtUvIndex).text =
                SharedData.weatherData.uvIndex.toString()
            // Otherwise the SPF string chosen from the UV index is shown, with PA+++ on a second
            // line.
            findViewById<TextView>(R.id.txtSunscreen).text = String.format("%s\nPA+++",
                resources.getString(SharedData.weatherData.getSpfStringId()))
        }
    }

    /**
     * Two debug entry points: the hidden view counts taps, and the gesture detector receives
     * events through onTouchEvent.
     */
    private fun setupDebugListeners() {
        findViewById<View>(R.id.viewDebug).setOnClickListener(continuousClickListener)
        setupGestureDetector()
    }

    /**
     * Switching off needs no password and takes effect at once; switching on goes through the
     * password dialog. Either way, setupButtonState reapplies History visibility, and
     * SharedPref.debugMode alone still keeps it visible.
     */
    private fun enableDebugMode() {
        Timber.d(" ")
        if (SharedData.debugMode) {
            SharedData.debugMode = false
            Toast.makeText(applicationContext, "Debug mode off", Toast.LENGTH_SHORT).show()
            setupButtonState()
        } else {
            askForDebugModePassword()
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, only with its buttons. A wrong
     * entry closes it without any message, and debug mode stays off.
     */
    private fun askForDebugModePassword() {
        Timber.d(" ")
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.password))
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setView(input)
        builder.setPositiveButton(resources.getText(R.string.ok)) { dialog, which ->
            if (input.text.toString() == DEBUG_MODE_PASSWORD) {
                SharedData.debugMode = true
                Toast.makeText(applicationContext, "Debug mode on", Toast.LENGTH_SHORT).show()
                setupButtonState()
            }
        }
        builder.setNegativeButton(resources.getText(R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    /**
     * Every touch the activity itself receives goes to the gesture detector; the activity only
     * gets touches that its views did not consume.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(this,
            object : GestureDetector.SimpleOnGestureListener() {
                // A long press opens the debug settings menu, and a double tap opens the debug
                // launcher list.
                override fun onLongPress(e: MotionEvent) {
                    Toast.makeText(applicationContext,
                        "DEBUG: Long press detected",
                        Toast.LENGTH_SHORT).show()
                    DebugMenu.showSettings(this@MainActivity)
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    Toast.makeText(applicationContext,
                        "DEBUG: double tap detected",
                        Toast.LENGTH_SHORT).show()
                    DebugMenu.showLaunchers(this@MainActivity)
                    return super.onDoubleTap(e)
                }
            })
    }

    /**
     * Swaps between the badged and the plain bell; the bell click handler also resets it to plain
     * when notifications are opened.
     */
    override fun onNotificationChange(isChange: Boolean) {
        Timber.d("onNotificationChange ${isChange}")
        if(isChange)
            findViewById<AppCompatImageButton>(R.id.btnNotification).setImageResource(R.drawable.ic_bell_with_notif)
        else
            findViewById<AppCompatImageButton>(R.id.btnNotification).setImageResource(R.drawable.ic_bell)
    }

    /**
     * Layout for this screen; every findViewById in this class expects its ids to exist in it.
     */
    override fun onGetContentViewResource(): Int {
        return R.layout.main_activity
    }

    private fun showNoDeviceFoundDialog(){
    }
    private fun setUpAutoRefreshToken(){
    }

    companion object {

        /**
         * Held weakly so the static field does not keep a destroyed activity alive; it is set in
         * onInit.
         */
        var weakActivity : WeakReference<MainActivity>? = null

        /**
         * Throws NullPointerException if called before any onInit has set weakActivity, and
         * returns null once the activity has been collected.
         */
        fun appContext() : MainActivity? {
            return weakActivity!!.get()
        }

        /**
         * Identifies the permission request made in onResume when its result comes back.
         */
        private const val REQUEST_CODE_PERMISSIONS = 1000
        /**
         * Compared with the text typed into the debug password dialog.
         */
        private const val DEBUG_MODE_PASSWORD = "magnify"
    }
}
