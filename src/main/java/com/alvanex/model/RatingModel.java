/*
 * Data holder for a profile's rating. The database fills it through the no-argument constructor
 * and the setters.
 */
package com.alvanex.model;

/**
 * The rating part of a business profile: the average and how many rated it (as text).
 */
public class RatingModel {
    /**
     * A Float, so a profile with no rating reads as null, not 0. ratedby is a count kept as text.
     */
    private Float rating;
    private String ratedby;

    public RatingModel() {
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
}
