/*
 * Data holder for one saved address. The database fills it through the no-argument constructor and
 * the setters.
 */
package com.alvanex.model;

/**
 * A saved address under Address; id is the node key and uid the owner. latLng is "lat,lng".
 */
public class AddressModel {
    /**
     * latLng keeps both coordinates in one string, so readers must split it at the comma before
     * use.
     */
    private String id, location, city, landMark, type, latLng, uid;

    public AddressModel() {
    }

    /**
     * Builds an address to be saved. id is not a parameter, so it stays null until setId is
     * called.
     */
    public AddressModel(String location, String city, String landMark, String type, String latLng, String uid) {
        this.location = location;
        this.city = city;
        this.landMark = landMark;
        this.type = type;
        this.latLng = latLng;
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLandMark() {
        return landMark;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
