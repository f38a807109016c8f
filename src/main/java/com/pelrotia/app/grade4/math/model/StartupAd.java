/*
 * Holds one startup ad entry: ids, a target URL, two image variants, a presentation code, a
 * minimum playback value, a skippable flag and capping numbers. It implements Ad with the same
 * capping rule as the interstitial model. isTimed, isInteractive and isForced each derive their
 * answer from the presentation code, and isForced also reads the skippable flag.
 */
package com.pelrotia.app.grade4.math.model;

public class StartupAd implements Ad {

    private long id;
    private long adCampaignId;
    private int presentation;
    private int minimumPlayback;
    private boolean skippable;

    private String url;
    private int capping;
    private int cappingLeft;

    private String imageMedium;
    private String imageSmall;

    @Override
    public long getAdCampaignId() {
        return adCampaignId;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setCappingLeft(int capping) {
        this.cappingLeft = capping;
    }

    @Override
    public int getCappingLeft() {
        return cappingLeft;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setMinimumPlayback(int minimumPlayback) {
        this.minimumPlayback = minimumPlayback;
    }

    public void setAdCampaignId(long adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setPresentation(int presentation) {
        this.presentation = presentation;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    @Override
    public boolean hasCapping() {
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public long getId() {
        return id;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public int getMinimumPlayback() {
        return minimumPlayback;
    }

    public int getPresentation() {
        return presentation;
    }

    public boolean isTimed() {
        // Only code 1 is untimed; 2, 3 and 4 all count as timed.
        return presentation != 1;
    }

    public boolean isInteractive() {
        // Example traces: code 1 is interactive and untimed, 3 is interactive and timed, and 2 is
        // timed only.
        return presentation == 1 || presentation == 3;
    }

    public boolean isForced() {
        // Code 4 is forced only while skippable is false; setting skippable to true leaves it
        // timed but not forced.
        return (presentation == 4) && !isSkippable();
    }

    public boolean isSkippable() {
        return skippable;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public int getCapping() {
        return capping;
    }

    public boolean isAvailable() {
        // Capping 0 means always available; capping 2 with cappingLeft 0 means unavailable until
        // cappingLeft is raised again.
        return !hasCapping() || getCappingLeft() > 0;
    }

    @Override
    public String toString() {
        // The dump covers the ids, the medium image, the minimum playback, the URL and the
        // presentation code, and leaves out the skippable flag, the small image and the capping
        // fields.
        return "StartupAd" +
                " getId < " + getId() +
                " > getAdCampaignId < " + getAdCampaignId() +
                " > getImageMedium < " + getImageMedium() +
                " > getMinimumPlayback < " + getMinimumPlayback() +
                " > getUrl < " + getUrl() +
                " > getPresentation < " + getPresentation() +
                " > ";
    }
}
