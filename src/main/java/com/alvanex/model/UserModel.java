/*
 * One data class serves both users and business profiles. The database fills it through the
 * no-argument constructor and the setters, and each kind uses only the fields it stores, so the
 * others stay null.
 */
package com.alvanex.model;

/**
 * A user under Users and a business profile under BusinessProfile. uid and businessId are the node
 * keys, set after reading; color is only set for display.
 */
public class UserModel {
    /**
     * All of these are text, including ratedby.
     */
    private String name, email, number, uid, businessId, address, latLng, city, webSiteUrl, youTubeUrl, ratedby;
    /**
     * A Boolean object, so an unset value is null rather than false.
     */
    private Boolean status;
    /**
     * A Float, so an unrated profile reads as null rather than 0.
     */
    private Float rating;
    private Integer color;

    public UserModel() {
    }

    /**
     * Builds a user to be saved. uid and businessId are not parameters, so they stay null until
     * set.
     */
    public UserModel(String name, String email, String number, Boolean status) {
        this.name = name;
        this.email = email;
        this.number = number;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * ProposalDetailsActivity uses the signed-in user's uid both as a proposal's vid and as the
     * marker key under the answered post.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * ProposalDetailsActivity copies this from the saved business profile into each proposal it
     * sends.
     */
    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public void setYouTubeUrl(String youTubeUrl) {
        this.youTubeUrl = youTubeUrl;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getRatedby() {
        return ratedby;
    }

    public void setRatedby(String ratedby) {
        this.ratedby = ratedby;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
