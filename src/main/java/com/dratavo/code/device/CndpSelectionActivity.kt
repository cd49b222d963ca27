/*
 * Lets the user choose between two Wi-Fi setup paths for the device. One saves AP mode as off and
 * opens DeviceSetupActivity; the other opens BleWiFiSetupActivity. Both close this screen. The
 * init block marks it as the CNDP Wi-Fi and main activity before onInit runs.
 */
package com.dratavo.code.device

import android.content.Intent
import android.view.View

import com.dratavo.code.R
import com.dratavo.code.network.NetworkConnectionActivity

import kotlinx.android.synthetic.main.cndp_selection_activity.*

class CndpSelectionActivity : NetworkConnectionActivity() {

    init {
        isCndpWifiActivity = true
        setMainActivity(true)
    }

    override fun onInit() {
        super.onInit()
        txtTitle.text = getString(R.string.device_connection)
        txtTitle.visibility = View.VISIBLE

        setupButtonListeners()
    }

    private fun setupButtonListeners() {
        layoutDeviceMode.setOnClickListener {
            // Only the device-mode path writes the AP-mode setting. The BLE path leaves it
            // unchanged.
            saveCndpWifiApMode(false)
            startActivity(Intent(this, DeviceSetupActivity::class.java))
            finish()
        }
        layoutApMode.setOnClickListener {
            startActivity(Intent(this, BleWiFiSetupActivity::class.java))
            finish()
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.cndp_selection_activity
    }

}
