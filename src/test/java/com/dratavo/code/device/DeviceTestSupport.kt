package com.dratavo.code.device

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.WifiService
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.stub.DeviceServer
import com.dratavo.stub.StandIns
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as a fresh process has it and the phone as the device jobs find it: the stand-ins running,
 * Wi-Fi on and joined to the router "HomeWifi", location and Bluetooth on.
 */
fun phoneOnRouterWifi() {
    StandIns.start()
    val app = RuntimeEnvironment.getApplication()
    // Process-wide state outlives each test's application in the sandbox: start it afresh.
    SharedPref.clear()
    AppDatabase.getInstance()?.close()
    AppDatabase.destroyInstance()
    DeviceViewModel().initDevice()
    SharedData.shouldRequestDeviceTurnOn = true
    JHandsetConfiguration.getInstance().setContext(app)
    shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
        WifiInfo.Builder().setSsid("HomeWifi".toByteArray()).setNetworkId(3).build())
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
    shadowOf(app).grantPermissions(*info.requestedPermissions!!) // granted at the first start
    // as AppStart does: Android hands the bound service's binder over; Robolectric is given it
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WifiService::class.java),
        Robolectric.setupService(WifiService::class.java).onBind(null))
}

/**
 * The camera activated as far as this machine allows: the SDK downloads its calibration files as
 * the activation screen has it do, then the row is stored and selected the way the activation's
 * success path stores it (product registration, a licence step, is refused by the stand-in).
 */
fun activatedCamera(opticNumber: String = DeviceServer.OPTIC_NUMBER, ssid: String = ""): DeviceTable {
    var downloaded = false
    DeviceConfiguration.setupHandset(object : DeviceConfiguration.DeviceConfigurationCallback {
        override fun onSetupHandsetSuccess() { downloaded = true }
        override fun onSetupHandsetError(errorCode: Int) = throw AssertionError("calibration download: $errorCode")
        override fun onSetupHandsetApModeSuccess() {}
        override fun onSetupHandsetApModeError(errorCode: Int) {}
    }, opticNumber)
    waitFor { downloaded }
    return DeviceTable(null, DeviceType.fromCndpOpticNumber(opticNumber).id, null, opticNumber, ssid, null, null, false)
        .also { DeviceViewModel().insertDevice(it) }
}

/** Runs the main looper until the condition holds (network and task callbacks come on other threads). */
fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The activity the intent names, taken through create, start and resume. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The intent with which this activity started the screen of the class. */
fun Activity.started(screen: Class<out Activity>): Intent {
    while (true) {
        val intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("${screen.simpleName} not started")
        if (intent.component?.className == screen.name) return intent
    }
}
