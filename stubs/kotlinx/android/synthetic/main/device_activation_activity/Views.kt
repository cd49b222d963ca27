// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout device_activation_activity that the code uses, each looked up by id on the Activity showing the layout.
package kotlinx.android.synthetic.main.device_activation_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.dratavo.code.R

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.btnCancel: Button get() = findViewById(R.id.btnCancel)
val Activity.btnSubmit: Button get() = findViewById(R.id.btnSubmit)
val Activity.txtSerialNumber: EditText get() = findViewById(R.id.txtSerialNumber)
val Activity.layoutSerialNumber: View get() = findViewById(R.id.layoutSerialNumber)
val Activity.txtOpticNumber: EditText get() = findViewById(R.id.txtOpticNumber)
val Activity.layoutOpticNumber: View get() = findViewById(R.id.layoutOpticNumber)
val Activity.radioGroupDeviceType: RadioGroup get() = findViewById(R.id.radioGroupDeviceType)
val Activity.btnCnd: RadioButton get() = findViewById(R.id.btnCnd)
val Activity.btnCdp: RadioButton get() = findViewById(R.id.btnCdp)
val Activity.imgDevice: View get() = findViewById(R.id.imgDevice)
