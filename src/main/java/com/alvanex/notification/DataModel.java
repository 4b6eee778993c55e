/*
 * Gson writes the three fields under their own names (title, body and type), since the class has
 * no getters or annotations.
 */
package com.alvanex.notification;

/**
 * The data part of a push: title, body and the message type.
 */
public class DataModel {

    private String title;
    private String body;
    private String type;

    public DataModel(String title, String body, String type) {
        this.title = title;
        this.body = body;
        this.type = type;
    }
}
