/*
 * Plain data holder for one chat message. The realtime database reads and writes it through the
 * no-argument constructor and the getter and setter pairs.
 */
package com.alvanex.chatting;

/**
 * One message under Chat/proposalId or ChatNormal/chatId. id is the push key (the pager orders by
 * it), type is "Message", "Image" or "Audio", url the uploaded media and timeStamp epoch
 * milliseconds as text.
 */
public class ChatModel {
    /**
     * All fields are text, including the timestamp; url is null for messages without media.
     */
    private String id, mesg, url, senderId, receiverId, type, timeStamp;

    /**
     * Needed by the database to create instances when reading.
     */
    public ChatModel() {
    }

    /**
     * For messages with no media: it delegates with a null url.
     */
    public ChatModel(String id, String mesg, String senderId, String receiverId, String type, String timeStamp) {
        this(id, mesg, null, senderId, receiverId, type, timeStamp);
    }

    /**
     * Full form used when a message carries an uploaded file's URL.
     */
    public ChatModel(String id, String mesg, String url, String senderId, String receiverId, String type, String timeStamp) {
        this.id = id;
        this.mesg = mesg;
        this.url = url;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMesg() {
        return mesg;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
