/*
 * Holds one lesson: id, order, title, sort key, last update time and several URLs. It extends
 * TimedItem and supplies that class's time window through getStartText and getEndText, which
 * return the iconUrl and bannerUrl fields. getPath joins a Content key with the sort key, and
 * copyFrom refreshes a few display fields from another Lesson.
 */
package com.pelrotia.app.grade4.math.model;

public class Lesson extends TimedItem {

    private long id;
    private long lastUpdated;

    private int order;

    private String title;
    private String imageUrl;
    private String bannerUrl;
    private String iconUrl;
    private String videoUrl;
    private String sortKey;

    public Lesson() {
    }

    /**
     * Example: a Content key "algebra" and a sort key "03" give "algebra.03"; a null sort key puts
     * the text "null" into the path.
     */
    public String getPath(Content content) {
        return content.getKey() + "." + getSortKey();
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Copies only title, order, lastUpdated and imageUrl; the id, the sort key and the other URLs
     * keep this object's values.
     */
    public void copyFrom(Lesson lesson) {
        title = lesson.title;
        order = lesson.order;
        lastUpdated = lesson.lastUpdated;
        imageUrl = lesson.imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // without both bounds the lesson is always active
    @Override
    public boolean isActive() {
        boolean result;
        if ((getStartText() == null) || (getEndText() == null)) {
            result = true;
        } else {
            // When both bounds are set, the result is TimedItem's own check, which reads the
            // bounds through the two overrides below.
            result = super.isActive();
        }
        return result;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * The start bound handed to TimedItem is the iconUrl value.
     */
    @Override
    public String getStartText() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The end bound handed to TimedItem is the bannerUrl value.
     */
    @Override
    public String getEndText() {
        return bannerUrl;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public String toString() {
        return title;
    }
}
