/*
 * Data holder for one forum entry. The database fills it through the no-argument constructor and
 * the setters.
 */
package com.alvanex.model;

/**
 * A Q&A forum entry under QaForm: its title (name) and the link it opens (desc).
 */
public class QaFormModel {
    /**
     * All three fields are text.
     */
    private String id, name, desc;

    public QaFormModel() {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
