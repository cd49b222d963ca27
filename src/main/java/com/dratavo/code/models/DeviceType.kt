/*
 * Lists the supported scanner devices, each with an id, a cloud id, the AppMode it runs under and
 * a scanning drawable. The companion classifies values read from QR codes, serial and optic
 * numbers and Wi-Fi SSIDs, and converts SSIDs between plain and -5G forms.
 */
package com.dratavo.code.models

import androidx.annotation.DrawableRes
import com.dratavo.code.R

enum class DeviceType(
    val id: Int,
    val cloudId: Int,  // 0=WaySkin, 1=CND-CDP, 2=CND-CDP Hair, 3=CND, 4=CND Hair, 5=CMA, 6=CMA Hair, 7=FFA
    val appMode: AppMode,
    @DrawableRes val scanningImageId: Int,
) {
    FFA(1, 7, AppMode.FREE, 0),
    WAYSKIN(2, 0, AppMode.WAYSKIN, R.drawable.scan_wayskin),
    CMA(3, 5, AppMode.CMA, R.drawable.scan_cma),
    CND(4, 3, AppMode.CNDP, R.drawable.scan_cndp),
    CDP(5, 1, AppMode.CNDP, R.drawable.scan_cndp),
    CMA_HAIR(6, 6, AppMode.CMA_HAIR, R.drawable.scan_cma),
    CND_HAIR(7, 4, AppMode.CNDP_HAIR, R.drawable.scan_cndp),
    CDP_HAIR(8, 2, AppMode.CNDP_HAIR, R.drawable.scan_cndp);

    companion object {

        /**
         * Unknown ids throw instead of falling back to a default.
         */
        fun fromId(id: Int): DeviceType {
            return values().find { it.id == id } ?: throw RuntimeException("Invalid id=$id")
        }

        // QR code values
        const val QR_CODE_PATTERN = "SN:([^,]*),ON:([^,]*),(BLEID|BTID|SSID):(.*)"

        /**
         * These match the third key captured by QR_CODE_PATTERN: BLEID or BTID marks a CMA code,
         * SSID a CNDP one.
         */
        val cmaQrCodeThirdKeyList = listOf("BLEID", "BTID")
        val cndpQrCodeThirdKeyList = listOf("SSID")
        val cndpSsidPrefixList = listOf("CID", "CDP", "BLUETWIN")
        /**
         * Entry names in declaration order: contentToString gives "[FFA, WAYSKIN, …]", the regex
         * drops the brackets, and split yields "FFA", "WAYSKIN" and so on.
         */
        val valuesList = values().contentToString().replace("^.|.$".toRegex(), "").split(", ")

        /**
         * Only hair variants come back, and any value not starting with "CND", empty included,
         * becomes CDP_HAIR.
         */
        fun fromCndpSerialNumber(value: String): DeviceType {
            return if(value.startsWith("CND")) CND_HAIR else CDP_HAIR
        }

        fun fromCndpOpticNumber(value: String): DeviceType {
            return if(value.startsWith("D")) CDP_HAIR else CND_HAIR
        }

        fun isQrCodeThirdKeyCma(key: String): Boolean {
            return cmaQrCodeThirdKeyList.contains(key)
        }

        fun isQrCodeThirdKeyCndp(key: String): Boolean {
            return cndpQrCodeThirdKeyList.contains(key)
        }

        fun isValidCndpOpticNumber(opticNumber: String): Boolean {
            return opticNumber.all { it.isLetterOrDigit() }
        }

        fun isSsidCndpDevice(ssid: String): Boolean {
            return isSsidValid(ssid) && cndpSsidPrefixList.any { ssid.startsWith(it, true) }
        }

        fun isSsidRouterDevice(ssid: String): Boolean {
            // Prefixes match case-insensitively; an empty SSID or one containing UNKNOWN counts as
            // neither a CNDP device nor a router.
            return isSsidValid(ssid) && cndpSsidPrefixList.none { ssid.startsWith(it, true) }
        }

        fun isSsidValid(ssid: String): Boolean {
            return ssid.isNotEmpty() && !ssid.contains("UNKNOWN", true)
        }

        fun to5GWifiFrequency(ssid: String): String {
            return "$ssid-5G"
        }

        fun to24GWifiFrequency(ssid: String): String {
            if(!ssid.endsWith("-5G")) {
                return ssid
            }
            // Strips the suffix only: "Lab-5G" becomes "Lab", undoing to5GWifiFrequency.
            return ssid.substring(0, ssid.lastIndexOf('-'))
        }

        fun getCleanSsidName(ssid: String): String {
            return if(ssid.contains("UNKNOWN", true)) {
                ""
            } else {
                // Trimming runs before the quotes are removed, so a quoted " Lab " keeps its inner
                // spaces.
                ssid.trim().replace("\"", "")
            }
        }
    }
}
