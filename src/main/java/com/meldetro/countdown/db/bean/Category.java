package com.meldetro.countdown.db.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 纪念日分类
 */
public final class Category extends LitePalSupport {

    /**
     * Row id assigned by LitePal.
     */
    private long id;

    /**
     * Dates refer to a category by this name string, not by id, so renaming a category moves its
     * dates to the new name.
     */
    @Column(defaultValue = "")
    private String name = "";

    /**
     * Display order among categories.
     */
    @Column(defaultValue = "0")
    private int position;

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
