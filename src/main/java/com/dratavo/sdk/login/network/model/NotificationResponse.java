/*
 * Holds one notification as public fields, all of which the constructor sets. It is Serializable,
 * so serializing an instance also serializes message; a non-null MessageItem that isn't
 * Serializable makes writeObject throw NotSerializableException.
 */
package com.dratavo.sdk.login.network.model;

import java.io.Serializable;

/**
 * One notification of the list.
 */
public class NotificationResponse implements Serializable {
    public int id;
    public String kind;
    public String title;
    public String content;
    /**
     * The timestamp is kept as the server's text and is never parsed here.
     */
    public String created_at;
    public String ios_link;
    public String android_link;
    public MessageItem message;

    public NotificationResponse(int id, String kind, String title, String content, String created_at,
                                String ios_link, String android_link, MessageItem message) {
        this.id = id;
        this.kind = kind;
        this.title = title;
        this.content = content;
        this.created_at = created_at;
        this.ios_link = ios_link;
        this.android_link = android_link;
        this.message = message;
    }
}
