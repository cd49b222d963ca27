/*
 * Maps the numeric error ids reported by the SDK to the app's own string resources. Each constant
 * pairs one SDK id with a text, and several ids share one text: all five token and permission
 * errors show the same login-again message.
 */
package com.dratavo.code.utils

import androidx.annotation.StringRes
import com.dratavo.code.R
import com.dratavo.sdk.util.ErrorCode as SdkErrorCode

/**
 * Local texts for the error ids the SDK reports (com.dratavo.sdk.util.ErrorCode).
 */
enum class ErrorCode(val id: Int, @StringRes val stringId: Int) {
    /**
     * Stands for any unmatched id. An SDK id of 0 also resolves here, because 0 is its id.
     */
    NONE(0, R.string.error_generic),
    ID_EXIST(SdkErrorCode.ERROR_CODE_LOGINSERVER_ID_EXIST, R.string.error_id_exist),
    NO_USER_DATA(SdkErrorCode.ERROR_CODE_NO_USER_DATA, R.string.error_no_user_data),
    COUNSELOR_NOT_EXIST(SdkErrorCode.ERROR_CODE_COUNSELOR_NOT_EXIST, R.string.error_no_user_data),
    AUTH_LOGIN_ERROR(SdkErrorCode.ERROR_CODE_AUTH_LOGIN_ERROR, R.string.error_auth_login),
    INVALID_TOKEN(SdkErrorCode.ERROR_CODE_INVALID_TOKEN, R.string.error_login_again),
    NO_PERMISSION(SdkErrorCode.ERROR_CODE_NO_PERMISSION, R.string.error_login_again),
    EXPIRED_TOKEN_1(SdkErrorCode.ERROR_CODE_EXPIRED_TOKEN_1, R.string.error_login_again),
    EXPIRED_TOKEN(SdkErrorCode.ERROR_CODE_EXPIRED_TOKEN, R.string.error_login_again),
    MISSING_TOKEN(SdkErrorCode.ERROR_CODE_MISSING_TOKEN, R.string.error_login_again),
    PRODUCT_EXPIRED_LICENSE_PERIOD(SdkErrorCode.ERROR_CODE_PRODUCT_EXPIRED_LICENSE_PERIOD, R.string.error_license_expired),
    PRODUCT_NOT_MATCH_APP_ID(SdkErrorCode.ERROR_CODE_PRODUCT_NOT_MATCH_APP_ID, R.string.error_product_not_for_app),
    NOT_EXIST_AUTH_FILE(SdkErrorCode.ERROR_CODE_NOT_EXIST_AUTH_FILE, R.string.error_no_auth_file);

    companion object {
        /**
         * Unknown ids give NONE, for which the caller keeps the SDK's own message.
         */
        fun fromId(id: Int): ErrorCode {
            // A linear search over the constants, so the first declared match wins. For example,
            // an id equal to SdkErrorCode.ERROR_CODE_INVALID_TOKEN gives INVALID_TOKEN.
            return values().find { it.id == id } ?: NONE
        }
    }
}
