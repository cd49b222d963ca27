/*
 * Suspending helper that just calls requestBatchID on the given CameraActivity.
 */
package com.dratavo.code.cndpanalysis

internal suspend fun requestBatchIdAfterLogin(activity: CameraActivity) {
    activity.requestBatchID()
}
