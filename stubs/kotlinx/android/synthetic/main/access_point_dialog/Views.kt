// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout access_point_dialog that the code uses, each looked up by id on the Dialog showing the layout.
package kotlinx.android.synthetic.main.access_point_dialog

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dratavo.code.R

val Dialog.txtSsid: EditText get() = findViewById(R.id.txtSsid)
val Dialog.txtPassword: EditText get() = findViewById(R.id.txtPassword)
val Dialog.btnSave: Button get() = findViewById(R.id.btnSave)
val Dialog.ivCloseAccessPoint: View get() = findViewById(R.id.ivCloseAccessPoint)
