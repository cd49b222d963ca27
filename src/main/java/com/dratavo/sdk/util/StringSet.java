/*
 * Shared string constants used as form field names, JSON keys and a header name, so request
 * builders and response parsers agree on spelling. refreshToken, for example, sends token and
 * refresh_token as form fields and reads them back from the JSON response. It falls back to
 * result_code and error on failure and sends the X-DRATAVO-LOCALE header.
 */
package com.dratavo.sdk.util;

public class StringSet {
    public final static String message = "message";
    public final static String result_code = "result_code";
    public final static String access_token = "access_token";
    public final static String id = "id";
    public final static String name = "name";
    public final static String batch_id = "batch_id";
    public final static String language = "language";
    public final static String email = "email";
    public final static String app_id = "app_id";
    public final static String token = "token";
    public final static String refresh_token = "refresh_token";
    public final static String X_DRATAVO_LOCALE = "X-DRATAVO-LOCALE";
    public final static String en = "en";
    public final static String error = "error";
    public final static String password = "password";
    public final static String body = "body";
    public final static String refresh = "refresh";
    public final static String status = "status";
    public final static String apk = "apk";
    public final static String os = "os";
    public final static String license = "license";
    public final static String phone = "phone";
    public final static String birth = "birth";
    public final static String address = "address";
}
