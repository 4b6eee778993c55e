/*
 * Gson writes this visible push part with title and body under their field names and clickAction
 * under the key click_action. The constructor sets all three, and no setter changes them later.
 */
package com.alvanex.notification;

import com.google.gson.annotations.SerializedName;

/**
 * The shown part of a push: title, body and the activity action opened by a tap.
 */
public class NotificationModel {

    private String title;
    private String body;

    @SerializedName("click_action")
    private String clickAction;

    public NotificationModel(String title, String body, String clickAction) {
        this.title = title;
        this.body = body;
        this.clickAction = clickAction;
    }
}
