// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout cndp_selection_activity that the code uses, each looked up by id on the Activity showing the layout.
package kotlinx.android.synthetic.main.cndp_selection_activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dratavo.code.R

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.layoutDeviceMode: View get() = findViewById(R.id.layoutDeviceMode)
val Activity.layoutApMode: View get() = findViewById(R.id.layoutApMode)
