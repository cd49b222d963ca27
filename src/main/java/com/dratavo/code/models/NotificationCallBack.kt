/*
 * Callback that reports a notification change through one boolean flag.
 */
package com.dratavo.code.models

interface NotificationCallBack {
  fun onNotificationChange(isChange: Boolean)
}
