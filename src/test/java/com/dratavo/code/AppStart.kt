package com.dratavo.code

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.network.WifiService
import com.dratavo.stub.StandIns
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its host does and prints what the screen shows; not a test:
 * `mvn -q test -Dtest=AppStart` (add `-Dgrant=true` to start with every permission granted).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val activity = startLauncherActivity(System.getProperty("grant") == "true")
        println("== ${activity.javaClass.name}")
        printViews(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog ${it.javaClass.simpleName}")
            printViews(it.window!!.decorView)
        }
        println("== next started: ${shadowOf(activity).nextStartedActivity?.let { it.component?.className ?: it.action }}")
    }

    private fun printViews(view: View) {
        if (!view.isShown) return
        when (view) {
            is Button -> println("[${view.text}] ${if (view.isEnabled) "enabled" else "disabled"}")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> for (i in 0 until view.childCount) printViews(view.getChildAt(i))
        }
    }

    companion object {
        /**
         * The application is created by Robolectric; the activity is the one the manifest's
         * launcher intent names, taken through create, start and resume.
         */
        fun startLauncherActivity(grantAllPermissions: Boolean): Activity {
            StandIns.start()
            val app = RuntimeEnvironment.getApplication()
            if (grantAllPermissions) {
                val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
                shadowOf(app).grantPermissions(*info.requestedPermissions!!)
            }
            // Android creates a bound service and hands its binder over; Robolectric is given it.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WifiService::class.java),
                Robolectric.setupService(WifiService::class.java).onBind(null))
            val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(activityClass, intent).setup().get()
        }
    }
}
