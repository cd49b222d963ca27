package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

/**
 * Id of a registered customer: body.customer_id in a wrapped answer, id in a flat one.
 */
public class UserAccount {
    public int customerId;

    public UserAccount(ResponseBody objResponse) {
        if (objResponse.has("body")) {
            customerId = new ResponseBody(objResponse.getJSONObject("body")).getInt("customer_id");
        } else {
            customerId = objResponse.getInt("id");
        }
    }

    public int getCustomer_id() {
        return customerId;
    }
}
