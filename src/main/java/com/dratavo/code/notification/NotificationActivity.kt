/*
 * Fetches the user's notifications into a list with a title search, a detail panel and bottom
 * navigation, and deletes single notifications. The fetched list in notificationList is the source
 * that both search and delete filter from, while the adapter only holds what is currently shown. A
 * row tap fills the detail panel from the adapter's list, and the back button closes that panel
 * before it leaves the screen. Results from the network callbacks are applied to views through
 * runOnUiThread.
 */
package com.dratavo.code.notification

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.dratavo.code.R
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.login.network.model.Notification
import com.dratavo.sdk.login.network.model.NotificationResponse
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.ResponseCallback
import kotlinx.android.synthetic.main.activity_notifications.*
import timber.log.Timber

class NotificationActivity : BaseActivity() {

    /**
     * Holds the complete fetched list; it stays empty until the fetch succeeds.
     */
    private var notificationList = emptyList<NotificationResponse>()
    /**
     * Assigned before the fetch starts, so search and delete always have an adapter to update, and
     * replaced when the fetch succeeds.
     */
    lateinit var recyclerAdapter: NotificationRecyclerAdapter


    override fun onInit() {
        btnBack.setOnClickListener {
            // While a notification is open, back only hides its panel.
            if (layoutNotifMessage.visibility == View.VISIBLE)
                layoutNotifMessage.visibility = View.GONE
            else
                finish()
        }

        txtSearch.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // An empty query restores the full list.
                    if (v.text.isNullOrEmpty()) {
                        recyclerAdapter.setUpdatedData(notificationList)
                    } else {
                        // Matches on a lowercase substring of the title only; for example, "upd"
                        // matches "Firmware Update".
                        val searchedList =
                            notificationList.filter { (it.title.toLowerCase()).contains(v.text.toString().toLowerCase()) }
                        recyclerAdapter.setUpdatedData(ArrayList(searchedList))
                    }
                    // Returning true consumes the search key; other IME actions fall through to
                    // default handling.
                    true
                }
                else -> false
            }
        }

        bottomNav.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> {
                    onBackPressed()
                    true
                }
                R.id.history -> {
                    // History needs a logged-in customer; otherwise the dialog's OK button opens
                    // the login screen and this screen stays open.
                    if (!SharedPref.isCustomerLoggedIn()) {
                        MessageDialog(
                            this,
                            getString(R.string.please_login_first),
                            "",
                            "",
                            getString(R.string.ok),
                            "",
                            "",
                            { v -> startActivity(Intent(this, UserLoginActivity::class.java)) },
                            null,
                            null
                        ).show()
                    } else {
                        startActivity(Intent(this, AnalysisHistoryActivity::class.java))
                        finish()
                    }
                    true
                }
                R.id.settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    finish()
                    true
                }
                else -> false
            }
        }

        val layoutManager = LinearLayoutManager(this)
        recyclerNotification.layoutManager = layoutManager
        showLoadingDialog()
        // Not attached to the RecyclerView yet, so until the fetch succeeds, a search updates an
        // adapter that nothing displays.
        recyclerAdapter = NotificationRecyclerAdapter(this, notificationList)
        dratavoLoginApi.getNotifications(object : ResponseCallback<Any>() {
            override fun onSuccess(response: Any?) {
                Timber.d("response=$response")
                hideLoadingDialog()

                // A response of another type or a null list throws here.
                notificationList = (response as Notification).notificationList!!
                this@NotificationActivity.runOnUiThread {
                    // Because a new adapter replaces the earlier one, the click listener has to be
                    // set on this instance.
                    recyclerAdapter = NotificationRecyclerAdapter(this@NotificationActivity, notificationList)
                    recyclerNotification.adapter = recyclerAdapter
                    recyclerAdapter.setOnItemClickListener(object : NotificationRecyclerAdapter.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // Reads from the adapter's list rather than notificationList, so after
                            // a search the position points into the filtered rows that are on
                            // screen.
                            txtMessageTitle.text = recyclerAdapter.notificationList[position].title
                            txtDateTime.text = DateTimeUtil.reformatTimeStampToLocal(
                                recyclerAdapter.notificationList[position].created_at, "MM-dd-yyyy HH:mm:ss")
                            txtLink.text = recyclerAdapter.notificationList[position].android_link
                            // Makes links in the text clickable.
                            txtLink.movementMethod = LinkMovementMethod.getInstance()
                            txtMessage.text = recyclerAdapter.notificationList[position].content
                            layoutNotifMessage.visibility = View.VISIBLE
                        }
                    })
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                // Routing failures through onError means both error paths hide the loading dialog.
                onError(result)
            }

            override fun onError(result: CWErrorData) {
                hideLoadingDialog()
            }

            override fun onDidStart() {
            }
        }, 1, 100, "")
    }

    fun deleteNotification(notificationId: Int) {
        // Nothing is sent while no notifications are loaded.
        if (notificationList.isNotEmpty()) {
            showLoadingDialog()
            dratavoLoginApi.deleteNotification(object : ResponseCallback<Any>() {
                override fun onSuccess(response: Any?) {
                    Timber.d("response=$response")
                    this@NotificationActivity.runOnUiThread {
                        hideLoadingDialog()
                        showMessageDialog(getString(R.string.success)) {
                            // The list refresh happens only after the success dialog is dismissed,
                            // and it drops the deleted id from the full fetched list, which the search
                            // and later deletes start from.
                            notificationList = notificationList.filter { it.id != notificationId }
                            recyclerAdapter.setUpdatedData(notificationList)
                        }
                    }
                }

                override fun onFailure(result: CWErrorData) {
                    Timber.d("result=$result")
                    onError(result)
                }

                // On failure, the lists are left unchanged.
                override fun onError(result: CWErrorData) {
                    hideLoadingDialog()
                }

                override fun onDidStart() {
                }
            }, notificationId)
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.activity_notifications
    }
}
