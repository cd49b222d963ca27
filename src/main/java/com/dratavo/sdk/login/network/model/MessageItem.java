/*
 * Holds one notification's message details read from a JSON object; each key is optional, and a
 * missing one leaves its field at 0 or null.
 */
package com.dratavo.sdk.login.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem implements Serializable {
    public int id;
    public String kind;
    public String send_kind;
    public String os;
    public String language;

    /**
     * All reads share one try, so a JSONException, such as a non-numeric id, stops at that key and
     * leaves the later fields unset.
     */
    public MessageItem(JSONObject message) {
        try {
            if (message.has("id")) {
                this.id = message.getInt("id");
            }

            if (message.has("kind")) {
                this.kind = message.getString("kind");
            }

            if (message.has("send_kind"))  {
                this.send_kind = message.getString("send_kind");
            }

            if (message.has("os")) {
                this.os = message.getString("os");
            }

            if (message.has("language")) {
                this.language = message.getString("language");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getSend_kind() {
        return send_kind;
    }

    public String getOs() {
        return os;
    }

    public String getLanguage() {
        return language;
    }
}
