package com.dratavo.sdk.hair.cloud;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisBody extends ResponseBody {
    /**
     * Constructor using JSON String.
     *
     * @param jsonString JSON text of the response
     */
    public AnalysisBody(String jsonString) throws ResponseBody.ResponseBodyException {
        super(jsonString);
    }

    /**
     * Constructor using JSON Object.
     *
     * @param jsonObject as a JSONObject
     */
    public AnalysisBody(JSONObject jsonObject) throws ResponseBody.ResponseBodyException {
        super(jsonObject);
    }

    /**
     * Reads the integer "status" field; throws JSONException when it is absent or not numeric,
     * which onRequestContents turns into -1.
     */
    public int getStatus() throws JSONException {
        return json.getInt("status");
    }

}
