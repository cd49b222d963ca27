package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.DeviceType

/**
 * One stored device. Id 0L marks no device. Text fields passed as null are kept as "".
 */
@Entity(tableName = "device")
class DeviceTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var deviceTypeId: Int = DeviceType.FFA.id,
    serialNumber: String? = "",
    opticNumber: String? = "",
    ssid: String? = "",
    bleId: String? = "",
    deviceId: String? = "",
    var apMode: Boolean = false
) {
    var serialNumber: String = serialNumber ?: ""
    var opticNumber: String = opticNumber ?: ""
    var ssid: String = ssid ?: ""
    var bleId: String = bleId ?: ""
    var deviceId: String = deviceId ?: ""

    var deviceType: DeviceType
        get() = DeviceType.fromId(deviceTypeId)
        set(value) { deviceTypeId = value.id }

    companion object {
        /**
         * Reads `SN:<serial>,ON:<optic>,(BLEID|BTID|SSID):<id>`. A BLE id makes a CMA hair device; an
         * SSID makes a CND or CDP hair device, told by the serial number or, without one, by the
         * optic number. Text that does not match gives a device of the default type (FFA).
         */
        fun fromQRCodeString(qrCodeString: String): DeviceTable {
            val match = Regex(DeviceType.QR_CODE_PATTERN).matchEntire(qrCodeString) ?: return DeviceTable()
            val (serialNumber, opticNumber, key, id) = match.destructured
            if (DeviceType.isQrCodeThirdKeyCma(key)) {
                return DeviceTable(null, DeviceType.CMA_HAIR.id, serialNumber, opticNumber, bleId = id)
            }
            val deviceType = if (serialNumber.isNotEmpty()) DeviceType.fromCndpSerialNumber(serialNumber)
                else DeviceType.fromCndpOpticNumber(opticNumber)
            return DeviceTable(null, deviceType.id, serialNumber, opticNumber, ssid = id)
        }
    }
}
