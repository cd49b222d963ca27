package com.dratavo.sdk.login.network.response;

import com.dratavo.sdk.util.ResponseBody;

/**
 * Account answer carrying "token" and "refresh_token".
 */
public class ResponseSignup extends ResponseBody {

    public ResponseSignup(String jsonString) {
        super(jsonString);
    }
}
