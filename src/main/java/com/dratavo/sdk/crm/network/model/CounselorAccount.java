package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

/**
 * Id of a registered counselor: body.counselor_id in a wrapped answer, id in a flat one.
 */
public class CounselorAccount {
    public int counselorId;

    public CounselorAccount(ResponseBody objResponse) {
        if (objResponse.has("body")) {
            counselorId = new ResponseBody(objResponse.getJSONObject("body")).getInt("counselor_id");
        } else {
            counselorId = objResponse.getInt("id");
        }
    }

    public int getCounselor_id() {
        return counselorId;
    }
}
