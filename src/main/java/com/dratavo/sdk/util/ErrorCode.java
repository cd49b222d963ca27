package com.dratavo.sdk.util;

/**
 * Error code list returned from API callback.
 */
public final class ErrorCode {

    /**
     * The program code is not exist.
     */
    public final static int ERROR_CODE_PROGRAM_CODE_NOT_EXIST = 1001;
    /**
     * Shares the value 1001 with ERROR_CODE_PROGRAM_CODE_NOT_EXIST. A switch cannot list both, and
     * a comparison cannot tell them apart.
     */
    public final static int ERROR_CODE_LOGINSERVER_ID_EXIST = 1001;
    public final static int ERROR_CODE_NO_USER_DATA = 1004;
    /**
     * The id is not existed, please check the id again or login with a valid account.
     */
    public final static int ERROR_CODE_COUNSELOR_NOT_EXIST = 1006;
    public final static int ERROR_CODE_AUTH_LOGIN_ERROR = 1013;

    public final static int ERROR_CODE_INVALID_TOKEN = 40014;

    public final static int ERROR_CODE_NO_PERMISSION = 4010;

    /**
     * A second expired-token value next to ERROR_CODE_EXPIRED_TOKEN. Matching one does not catch
     * the other.
     */
    public final static int ERROR_CODE_EXPIRED_TOKEN_1 = 401;
    /**
     * This is an expired token response code.
     */
    public final static int ERROR_CODE_EXPIRED_TOKEN = 42001;
    /**
     * This is an missing token response code.
     */
    public final static int ERROR_CODE_MISSING_TOKEN = 41001;

    /**
     * Your license period has expired.
     */
    public final static int ERROR_CODE_PRODUCT_EXPIRED_LICENSE_PERIOD = -203;

    /**
     * The product not match your app_id.
     */
    public final static int ERROR_CODE_PRODUCT_NOT_MATCH_APP_ID = -202;


    public final static int ERROR_CODE_NOT_EXIST_AUTH_FILE = -300;
}
