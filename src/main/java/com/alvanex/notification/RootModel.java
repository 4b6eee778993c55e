/*
 * Top-level push request body set once by the constructor. Gson writes the receiver token under
 * "to" and the two nested parts under "notification" and "data". The test checks for the "to" key
 * in the sent body.
 */
package com.alvanex.notification;

import com.google.gson.annotations.SerializedName;

/**
 * Body of one push request: the receiver's token with the notification and data parts.
 */
public class RootModel {

    @SerializedName("to")
    private String token;

    @SerializedName("notification")
    private NotificationModel notification;

    @SerializedName("data")
    private DataModel data;

    public RootModel(String token, NotificationModel notification, DataModel data) {
        this.token = token;
        this.notification = notification;
        this.data = data;
    }
}
