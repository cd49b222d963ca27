/*
 * Persists user settings, login state and device pairing details through a Kotpref model backed by
 * Android SharedPreferences, so values survive app restarts. Login state, device selection and
 * connection preference have private setters, so they change only through the helper methods.
 */
package com.dratavo.code.utils

import com.chibatching.kotpref.KotprefModel
import com.dratavo.code.models.InternetConnectionPreference
import java.util.Locale

object SharedPref : KotprefModel() {
    /**
     * With no stored value, the default is the device locale's language code, such as "en".
     */
    var selectedLanguage by stringPref(default = Locale.getDefault().language)
    var showFfaGuideline by booleanPref(default = true)
    var push_token by stringPref(default = "")
    /**
     * An id of 0 means no device is selected, and hasDeviceSelection tests exactly that.
     */
    var selectedDeviceId by longPref(default = 0L)
        private set
    fun hasDeviceSelection(): Boolean {
        return selectedDeviceId != 0L
    }
    fun selectDevice(deviceId: Long) {
        selectedDeviceId = deviceId
    }
    fun clearDeviceSelection() {
        selectedDeviceId = 0L
    }
    var cmaPairedMacAddress by stringPref(default = "")
    var cmaPairedBleId by stringPref(default = "")
    var routerWifiSsid by stringPref(default = "")
    var routerWifiPassword by stringPref(default = "")
    var lastRouterWifiSsid by stringPref(default = "")
    var email by stringPref(default = "")
    var password by stringPref(default = "")
    var token by stringPref(default = "")
    /**
     * 0 stands for no logged-in customer, and isCustomerLoggedIn relies on it.
     */
    var loggedInCustomerId by longPref(default = 0L)
        private set
    var keepLoggedIn by booleanPref(default = false)
        private set
    fun isCustomerLoggedIn(): Boolean {
        return loggedInCustomerId != 0L
    }
    fun loginCustomer(customerId: Long, _keepLoggedIn: Boolean) {
        loggedInCustomerId = customerId
        keepLoggedIn = _keepLoggedIn
    }
    /**
     * Resets the customer id and keep-logged-in flag and blanks the stored email, password and
     * push token.
     */
    fun logoutCustomer() {
        loggedInCustomerId = 0L
        keepLoggedIn = false
        email = ""
        password = ""
        push_token = ""
    }

    /**
     * Coordinates are stored as text; with nothing stored they read as "0.0".
     */
    var lastKnowLatitude by stringPref("0.0")
    var lastKnowLongitude by stringPref("0.0")
    var showInternetConnectionOptions by booleanPref(default = false)
    /**
     * Stores the enum's int id; getInternetConnectionPref converts it back with fromId.
     */
    var internetConnectionPreference by intPref(default = InternetConnectionPreference.ALLOW_MOBILE_DATA.id)
        private set
    fun setInternetConnectionPreference(_internetConnectionPreference: InternetConnectionPreference) {
        internetConnectionPreference = _internetConnectionPreference.id
    }
    fun getInternetConnectionPref(): InternetConnectionPreference {
        return InternetConnectionPreference.fromId(internetConnectionPreference)
    }
    var wifiFrequency by intPref(default = 0)

    var debugMode by booleanPref(default = false)

}
