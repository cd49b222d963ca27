/*
 * Holds process-wide session state in memory: the current customer, device and analysis batch,
 * weather data and several flags. Logout and deselection swap in an id-0 object instead of null,
 * so readers need no null checks.
 */
package com.dratavo.code.utils

import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.WeatherData

object SharedData {
    var debugMode = false
    var ffaBatchId: Int = 0
    var showInternetConnectionOptions: Boolean = false

    var weatherData = WeatherData()

    var customer: CustomerTable = CustomerTable(0L)
    var device: DeviceTable = DeviceTable(0L)
    var shouldRequestDeviceTurnOn = true

    var analysisBatch = AnalysisBatchTable(0L)
    var analysisBatchData = AnalysisBatchData()


    fun logoutCustomer() {
        customer = CustomerTable(0L)
    }
    fun clearDeviceSelection() {
        device = DeviceTable(0L)
    }

    val appMode: AppMode
        get() = device.deviceType.appMode
    /**
     * appMode is read from the current device on every call, so these two checks are never both
     * true, and both are false when appMode is not CNDP.
     */
    fun isCndpDeviceMode(): Boolean {
        return appMode.isCndp() && !device.apMode
    }
    fun isCndpApMode(): Boolean {
        return appMode.isCndp() && device.apMode
    }

    val productionMode: Boolean
        get() = !debugMode
}
