/*
 * One data class serves both jobs and proposals. The database fills it through the no-argument
 * constructor and the setters, and each screen reads only the fields its node holds, leaving the
 * rest null. The wrapper types Boolean, Float and Integer let a missing value stay null instead of
 * becoming false or 0.
 */
package com.alvanex.model;

import java.util.ArrayList;

/**
 * A job under Post and a proposal under Proposal (a proposal carries postId, businessId, price,
 * proposalDesc, status "send"/"accept" and, once rated, rating, review, ratingTime and the rater's
 * uid). id is the node key; image, color, dummyDateTime and reviewImagesList are only set for
 * display.
 */
public class PostModel {
    /**
     * Every text value is a String, including price and the times.
     */
    private String id, title, desc, slote, address, sCatId, uid, type, latLng, city, postType, vid,
            videoUrl, docUrl, image, status, price, proposalDesc, businessId, postId, updatedTime,
            review, ratingTime, dummyDateTime;
    /**
     * Set by the job constructor; it is separate from the text status a proposal carries.
     */
    private Boolean statusA;
    /**
     * Null until a proposal has been rated.
     */
    private Float rating;
    private Integer color;
    /**
     * Null unless a screen sets it.
     */
    private ArrayList<String> reviewImagesList;

    public PostModel() {
    }

    /**
     * Builds a new job before it is saved. id, status and every proposal field stay null.
     */
    public PostModel(String title, String desc, String slote, String address, String sCatId, String uid,
                     String type, String latLng, String city, Boolean statusA) {
        this.title = title;
        this.desc = desc;
        this.slote = slote;
        this.address = address;
        this.sCatId = sCatId;
        this.uid = uid;
        this.type = type;
        this.latLng = latLng;
        this.city = city;
        this.statusA = statusA;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSlote() {
        return slote;
    }

    public void setSlote(String slote) {
        this.slote = slote;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // Lower-case "s" after get/set keeps the stored name "sCatId" that queries use.
    public String getsCatId() {
        return sCatId;
    }

    public void setsCatId(String sCatId) {
        this.sCatId = sCatId;
    }

    /**
     * On both a job and its proposals this is the customer who posted the job;
     * ProposalDetailsActivity copies it over from the post.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Boolean getStatusA() {
        return statusA;
    }

    public void setStatusA(Boolean statusA) {
        this.statusA = statusA;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    /**
     * On a proposal, ProposalDetailsActivity sets this to the sender's uid.
     */
    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The download URL of the uploaded document, or null when none was attached.
     */
    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Proposal status as text, so compare it by value.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept as the trimmed text that was typed; it is not parsed when saved.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProposalDesc() {
        return proposalDesc;
    }

    public void setProposalDesc(String proposalDesc) {
        this.proposalDesc = proposalDesc;
    }

    /**
     * Copied from the sending business profile into the proposal.
     */
    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * On a proposal, the id of the job it answers.
     */
    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getRatingTime() {
        return ratingTime;
    }

    public void setRatingTime(String ratingTime) {
        this.ratingTime = ratingTime;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public ArrayList<String> getReviewImagesList() {
        return reviewImagesList;
    }

    public void setReviewImagesList(ArrayList<String> reviewImagesList) {
        this.reviewImagesList = reviewImagesList;
    }

    public String getDummyDateTime() {
        return dummyDateTime;
    }

    public void setDummyDateTime(String dummyDateTime) {
        this.dummyDateTime = dummyDateTime;
    }
}
