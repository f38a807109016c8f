/*
 * Shared contract for ad models: campaign id, target URL and capping counters.
 */
package com.pelrotia.app.grade4.math.model;

public interface Ad {
    long getAdCampaignId();
    void setCappingLeft(int capping);
    int getCappingLeft();
    boolean hasCapping();
    String getUrl();
}
