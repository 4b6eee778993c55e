/*
 * Plain data holder for one banner. The database fills it through the no-argument constructor and
 * the setters; it has no other constructor.
 */
package com.alvanex.model;

/**
 * A home banner under Banners; the dates use the dateFormate string resource.
 */
public class BannersModel {
    /**
     * The dates are kept as text, so any comparison with today must parse them first.
     */
    private String image, startDate, endDate;

    public BannersModel() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
