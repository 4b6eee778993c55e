/*
 * Data holder for one inbox row. The database fills it through the no-argument constructor and the
 * setters. compareTo orders rows by the numeric value of timeStamp, so sorting a list of rows puts
 * the oldest first.
 */
package com.alvanex.chatting;

/**
 * One conversation in an inbox: Inbox/uid/proposalId or InboxNormal/uid/otherUid. mesgCount (text)
 * is the unread count, kept only on the receiver's entry. id is the node key and color is only
 * set for display. Sorting is by timeStamp, oldest first.
 */
public class InboxModel implements Comparable<InboxModel> {
    /**
     * Every field is text, including the unread count and the time.
     */
    private String id, lastMesg, timeStamp, serviceName, mesgCount, chatId, sendername, uid,
            recevierName, vid, postTitle, proposalTitle;
    /**
     * An Integer, so it stays null until a screen sets it.
     */
    private Integer color;

    public InboxModel() {
    }

    /**
     * Sets only the last message, its time and the service name; every other field stays null.
     */
    public InboxModel(String lastMesg, String timeStamp, String serviceName) {
        this.lastMesg = lastMesg;
        this.timeStamp = timeStamp;
        this.serviceName = serviceName;
    }

    /**
     * Compares parsed numbers, not strings, so "900" sorts before "1000"; a text comparison would
     * order them the other way.
     */
    @Override
    public int compareTo(InboxModel other) {
        return Long.compare(timeValue(), other.timeValue());
    }

    /**
     * A null or non-numeric timeStamp makes parseLong throw and counts as 0, so such rows sort
     * first instead of breaking the sort.
     */
    private long timeValue() {
        try {
            return Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastMesg() {
        return lastMesg;
    }

    public void setLastMesg(String lastMesg) {
        this.lastMesg = lastMesg;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMesgCount() {
        return mesgCount;
    }

    public void setMesgCount(String mesgCount) {
        this.mesgCount = mesgCount;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRecevierName() {
        return recevierName;
    }

    public void setRecevierName(String recevierName) {
        this.recevierName = recevierName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getProposalTitle() {
        return proposalTitle;
    }

    public void setProposalTitle(String proposalTitle) {
        this.proposalTitle = proposalTitle;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
