// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout activity_notifications that the code uses, each looked up by id on the Activity showing the layout.
package kotlinx.android.synthetic.main.activity_notifications

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.btnBack: View get() = findViewById(R.id.btnBack)
val Activity.layoutNotifMessage: View get() = findViewById(R.id.layoutNotifMessage)
val Activity.txtSearch: EditText get() = findViewById(R.id.txtSearch)
val Activity.bottomNav: BottomNavigationView get() = findViewById(R.id.bottomNav)
val Activity.recyclerNotification: RecyclerView get() = findViewById(R.id.recyclerNotification)
val Activity.txtMessageTitle: TextView get() = findViewById(R.id.txtMessageTitle)
val Activity.txtDateTime: TextView get() = findViewById(R.id.txtDateTime)
val Activity.txtLink: TextView get() = findViewById(R.id.txtLink)
val Activity.txtMessage: TextView get() = findViewById(R.id.txtMessage)
