/*
 * Plain data holder for an achievement record: an id, a name and a count, each written and read
 * through accessors that do no checking.
 */
package com.pelrotia.app.grade4.math.model;

public class Achievement {

    private long id;
    private String name;

    private int count;

    public long getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
