/*
 * Checks plain model rules. DeviceTable.fromQRCodeString turns a comma-separated SN, ON and
 * radio-key string into a device type and its fields. WeatherData sets temperature and UV index
 * bands. The device stored in SharedData sets the app mode and the two CNDP flags. AppMode and
 * AnalysisGroup map to each other in declaration order. The mode test writes the shared
 * SharedData.device and ends by clearing the selection.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.utils.SharedData
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelRulesTest {

    @Test
    fun qrCodeGivesCmaOrCndpDevice() {
        // The third key picks the radio field. BLEID fills bleId and leaves ssid empty, and the
        // next assertion shows that BTID also gives CMA_HAIR.
        val cma = DeviceTable.fromQRCodeString("SN:CMA0001,ON:F1234,BLEID:BLE-01")
        assertEquals(listOf(DeviceType.CMA_HAIR, "CMA0001", "BLE-01", ""), listOf(cma.deviceType, cma.serialNumber, cma.bleId, cma.ssid))
        assertEquals(DeviceType.CMA_HAIR, DeviceTable.fromQRCodeString("SN:CMA0001,ON:F1234,BTID:BT-01").deviceType)

        // With SSID the ssid field is filled and bleId stays empty. The serial prefix CND gives
        // CND_HAIR and CDP gives CDP_HAIR.
        val cnd = DeviceTable.fromQRCodeString("SN:CND0001,ON:F1234,SSID:CID-01")
        assertEquals(listOf(DeviceType.CND_HAIR, "F1234", "CID-01", ""), listOf(cnd.deviceType, cnd.opticNumber, cnd.ssid, cnd.bleId))
        assertEquals(DeviceType.CDP_HAIR, DeviceTable.fromQRCodeString("SN:CDP0001,ON:F1234,SSID:CDP-01").deviceType)
        // Without a serial number the optic number decides.
        assertEquals(DeviceType.CDP_HAIR, DeviceTable.fromQRCodeString("SN:,ON:D1234,SSID:CDP-01").deviceType)
        // An optic number starting with F gives CND_HAIR, where D gave CDP_HAIR just above.
        assertEquals(DeviceType.CND_HAIR, DeviceTable.fromQRCodeString("SN:,ON:F1234,SSID:CID-01").deviceType)
    }

    @Test
    fun malformedQrCodeGivesNoScannableDevice() {
        // Each input falls back to FFA: the empty string, a string with no keys, an unknown third
        // key (WIFI), and the right keys in the wrong order. The input itself is the assertion
        // message, so a failure names its case.
        listOf("", "CND0001", "SN:CND0001,ON:F1234,WIFI:CID-01", "ON:F1234,SN:CND0001,SSID:CID-01").forEach {
            assertEquals(it, DeviceType.FFA, DeviceTable.fromQRCodeString(it).deviceType)
        }
    }

    @Test
    fun weatherDescriptionAndSpfFollowThresholds() {
        // Both sides of each edge are checked. 9.9 is still cold and 10.0 is mild; 24.9 is mild
        // and 25.0 is hot. Each band's lower edge is therefore inclusive.
        mapOf(-3.0 to R.string.temperature_cold, 9.9 to R.string.temperature_cold, 10.0 to R.string.temperature_mild,
            24.9 to R.string.temperature_mild, 25.0 to R.string.temperature_hot, 38.0 to R.string.temperature_hot
        ).forEach { (temperature, stringId) ->
            assertEquals("$temperature", stringId, WeatherData(temperature = temperature).getTemperatureDescStringId())
        }
        // UV index 2 still gives SPF 15 and 3 gives SPF 30. SPF 30 runs up to 5, and 6 starts SPF
        // 50.
        mapOf(1 to R.string.spf_15, 2 to R.string.spf_15, 3 to R.string.spf_30, 5 to R.string.spf_30,
            6 to R.string.spf_50, 11 to R.string.spf_50
        ).forEach { (uvIndex, stringId) ->
            assertEquals("$uvIndex", stringId, WeatherData(uvIndex = uvIndex).getSpfStringId())
        }
    }

    @Test
    fun cndpModeFollowsDeviceTypeAndApMode() {
        // Exactly these two modes count as CNDP, in declaration order.
        assertEquals(listOf(AppMode.CNDP, AppMode.CNDP_HAIR), AppMode.values().filter { it.isCndp() })

        // Assigning SharedData.device alone moves appMode and both flags. Each call replaces the
        // state the last one left.
        fun modes(deviceType: DeviceType, apMode: Boolean): List<Any> {
            SharedData.device = DeviceTable(null, deviceType.id, apMode = apMode)
            return listOf(SharedData.appMode, SharedData.isCndpDeviceMode(), SharedData.isCndpApMode())
        }
        // Device mode needs a CND type with AP mode off, and AP mode counts only for the CDP
        // types.
        assertEquals(listOf(AppMode.CNDP_HAIR, true, false), modes(DeviceType.CND_HAIR, false))
        assertEquals(listOf(AppMode.CNDP_HAIR, false, true), modes(DeviceType.CDP_HAIR, true))
        // A plain CDP device keeps the app in CNDP rather than CNDP_HAIR.
        assertEquals(listOf(AppMode.CNDP, false, true), modes(DeviceType.CDP, true))
        // A CMA device reports neither flag, even with apMode set.
        assertEquals(listOf(AppMode.CMA_HAIR, false, false), modes(DeviceType.CMA_HAIR, true))

        // Clearing the selection returns the app to FREE with both flags false.
        SharedData.clearDeviceSelection()
        assertEquals(listOf(AppMode.FREE, false, false), listOf(SharedData.appMode, SharedData.isCndpDeviceMode(), SharedData.isCndpApMode()))
    }

    @Test
    fun appModeAndAnalysisGroupNameEachOtherWhicheverIsUsedFirst() {
        // AnalysisBatchData reads a batch's group by id; a new batch takes the app mode's group.
        assertEquals(AppMode.CNDP_HAIR, AnalysisGroup.fromId(6).appMode)
        // Mapping every mode to its group, and every group to its mode, gives both enums back in
        // the same order. The two enums must therefore keep the same length and matching
        // positions.
        assertEquals(AnalysisGroup.values().toList(), AppMode.values().map { it.analysisGroup })
        assertEquals(AppMode.values().toList(), AnalysisGroup.values().map { it.appMode })
    }
}
