/*
 * Launches the app's launcher activity through AppStart, once with permissions denied and once
 * with every permission granted, and checks the first screen. It covers the activity and
 * application classes, the title and version text, the disclaimer dialog, and which activity is
 * asked for next in each case.
 */
package com.dratavo.code

import android.content.pm.PackageManager
import android.widget.TextView
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsMainScreenAndDisclaimerWhilePermissionsAreMissing() {
        // Permissions stay denied here, so the launch has to ask for them instead of moving on.
        val activity = AppStart.startLauncherActivity(grantAllPermissions = false)

        assertTrue(activity is MainActivity)
        assertTrue(activity.application is DratavoApplication)
        // No camera activated: the app is in FREE mode.
        assertEquals(activity.getString(R.string.no_device_activated),
            activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        // A literal, so it has to change whenever the version text the screen shows changes.
        assertEquals("1.1.0.0", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog && dialog.isShowing)
        assertEquals(activity.getString(R.string.disclaimer),
            dialog!!.findViewById<TextView>(R.id.txtTitle).text.toString())
        // The missing permissions are asked for; the login waits for the disclaimer's OK.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // nextStartedActivity removes the intent it returns, so null here means the permission
        // request was the only activity started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loginOpensWhenPermissionsAreGrantedAndNobodyIsLoggedIn() {
        val activity = AppStart.startLauncherActivity(grantAllPermissions = true)

        // With every permission granted and no customer logged in, the first activity MainActivity
        // starts is the login screen.
        assertEquals(UserLoginActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
