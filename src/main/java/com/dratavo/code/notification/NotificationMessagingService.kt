package com.dratavo.code.notification

import com.dratavo.code.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

/**
 * Receives the push messages of Firebase Cloud Messaging and marks the main screen's bell.
 */
class NotificationMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("data=${message.data}")
        // appContext() throws before any MainActivity has run onInit, so the reference is read here.
        val main = MainActivity.weakActivity?.get() ?: return
        main.runOnUiThread { main.notificationCallBack?.onNotificationChange(true) }
    }
}
