// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout ble_wifi_setup_activity that the code uses, each looked up by id on the Activity showing the layout.
package kotlinx.android.synthetic.main.ble_wifi_setup_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.imgBleConnectionState: View get() = findViewById(R.id.imgBleConnectionState)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
val Activity.btnProceedHome: Button get() = findViewById(R.id.btnProceedHome)
val Activity.layoutInstruction: View get() = findViewById(R.id.layoutInstruction)
val Activity.layoutScanForCndpBle: View get() = findViewById(R.id.layoutScanForCndpBle)
val Activity.layoutConnectDeviceToRouter: View get() = findViewById(R.id.layoutConnectDeviceToRouter)
val Activity.layoutConnectDeviceToRouterSuccess: View get() = findViewById(R.id.layoutConnectDeviceToRouterSuccess)
