/*
 * Data holder for one pending rating. The database fills it through the no-argument constructor
 * and the setters.
 */
package com.alvanex.model;

/**
 * A pending rating under PopPop/uid/proposalId; time is epoch milliseconds as text and id the
 * proposal id (the node key).
 */
public class PopPopModel {
    private String id, businessId, time;

    public PopPopModel() {
    }

    /**
     * Builds an entry to be saved; id is left null until setId is called.
     */
    public PopPopModel(String businessId, String time) {
        this.businessId = businessId;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
