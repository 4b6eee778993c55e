/*
 * Data holder for one category or subcategory. The database builds it through the no-argument
 * constructor and the setters.
 */
package com.alvanex.model;

/**
 * A category under Category or a subcategory under SubCategory. id is the node key; type is one
 * of CommonClass.nearBy, virtual or withinCity; mCount is the service count shown on the tile.
 */
public class CategoryModel {
    /**
     * mCount is kept as text, not as a number.
     */
    private String id, name, image, type, mCount;
    /**
     * A primitive, so it is false until set.
     */
    private boolean status;

    public CategoryModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Lower-case "m" after get/set keeps the stored name "mCount".
    public String getmCount() {
        return mCount;
    }

    public void setmCount(String mCount) {
        this.mCount = mCount;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
