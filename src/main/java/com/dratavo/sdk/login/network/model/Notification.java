/*
 * Parses a paged notification response into page counters and a list of NotificationResponse
 * objects, one per element of the data array. The constructor first keeps the raw JSON text, then
 * fills the counters, then walks data. For each item it reuses the id-to-message fields as scratch
 * values before copying them into a new NotificationResponse. After construction those scratch
 * fields hold the last item's values.
 */
package com.dratavo.sdk.login.network.model;

import com.dratavo.sdk.util.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    public Notification(ResponseBody responseBody) {
        // Captured before any parsing, so the raw text is available even if parsing stops early;
        // getNotificationResponse returns it.
        rawJson = responseBody.getJson().toString();
        notifications = new ArrayList<>();
        try {
            if (responseBody.has("total_size")) {
                total_size = responseBody.getInt("total_size");
            }

            if (responseBody.has("current_page_size")) {
                current_page_size = responseBody.getInt("current_page_size");
            }

            if (responseBody.has("current_page")) {
                current_page = responseBody.getInt("current_page");
            }

            if (responseBody.has("total_pages")) {
                total_pages = responseBody.getInt("total_pages");
            }

            // One try covers the counters and the whole loop, so a JSONException on any item stops
            // the loop there; items already added stay in notifications.
            JSONArray data = responseBody.getJSONArray("data");
            for (int i = 0; i< data.length() ; i++) {
                JSONObject notificationItem = data.getJSONObject(i);
                // each item starts empty, so a key it lacks is not taken from the item before
                id = 0;
                kind = title = content = created_at = ios_link = android_link = null;
                message = null;

                if (notificationItem.has("id")) {
                    id = notificationItem.getInt("id");
                }

                if (notificationItem.has("kind"))  {
                    kind = notificationItem.getString("kind");
                }

                if (notificationItem.has("title")) {
                    title = notificationItem.getString("title");
                }

                if (notificationItem.has("content")) {
                    content = notificationItem.getString("content");
                }

                if (notificationItem.has("created_at")) {
                    created_at = notificationItem.getString("created_at");
                }

                // Both links separate a JSON null from a missing key: null becomes an empty string
                // and a missing key leaves null, so {"ios_link": null} gives "" and {} gives null.
                if (notificationItem.has("ios_link")) {
                    if (notificationItem.isNull("ios_link")) {
                        ios_link = "";
                    } else {
                        ios_link = notificationItem.getString("ios_link");
                    }
                }

                if (notificationItem.has("android_link")) {
                    if (notificationItem.isNull("android_link")) {
                        android_link = "";
                    } else {
                        android_link = notificationItem.getString("android_link");
                    }
                }

                // A message key must hold an object; otherwise getJSONObject throws, which ends
                // the loop as described above.
                if (notificationItem.has("message")) {
                    JSONObject msgDetail = notificationItem.getJSONObject("message");
                    message = new MessageItem(msgDetail);
                }

                NotificationResponse notificationResponse = new NotificationResponse(id, kind, title, content, created_at, ios_link, android_link, message);
                notifications.add(notificationResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entities
     */
    public int total_size;
    public int current_page_size;
    public int current_page;
    public int total_pages;
    /**
     * Scratch fields for the item being parsed; after the loop they keep the last item's values.
     */
    public int id;
    public String kind;
    public String title;
    public String content;
    public String created_at;
    public String ios_link;
    public String android_link;
    public MessageItem message;
    public ArrayList<NotificationResponse> notifications;
    public String rawJson;

    public int getTotal_size() {
        return total_size;
    }

    public int getCurrent_page_size() {
        return current_page_size;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public ArrayList<NotificationResponse> getNotificationList() {
        return notifications;
    }

    /**
     * Returns the raw JSON text, not a NotificationResponse.
     */
    public String getNotificationResponse() {
        return rawJson;
    }
}
