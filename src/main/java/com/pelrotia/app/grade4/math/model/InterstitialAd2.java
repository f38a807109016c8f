/*
 * Holds one interstitial ad entry: ids, a target URL, a screen density, three image variants and
 * capping numbers. It implements Ad: capping is the limit set from data, and cappingLeft is the
 * remaining count, which callers change through setCappingLeft. isAvailable combines the two
 * values, and getImageForScreen picks which stored image to show from the DisplayUtils screen
 * checks.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

public class InterstitialAd2 implements Ad {

    private long id;

    private double density;
    private long adCampaignId;

    private int capping;
    private int cappingLeft;

    private String url;

    private String imageLarge;
    private String imageMedium;
    private String imageSmall;

    @Override
    public long getAdCampaignId() {
        return adCampaignId;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    @Override
    public void setCappingLeft(int cappingLeft) {
        this.cappingLeft = cappingLeft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    @Override
    public int getCappingLeft() {
        return cappingLeft;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public void setAdCampaignId(long adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    /**
     * Capping applies only when the configured value is positive; a value of 0 or below means the
     * ad is uncapped.
     */
    @Override
    public boolean hasCapping() {
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public long getId() {
        return id;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public double getDensity() {
        return density;
    }

    public int getCapping() {
        return capping;
    }

    /**
     * Example: capping 3 with cappingLeft 0 gives false, capping 3 with cappingLeft 1 gives true,
     * and capping 0 gives true whatever cappingLeft holds.
     */
    public boolean isAvailable() {
        return !hasCapping() || getCappingLeft() > 0;
    }

    // picks the image variant matching the device's screen class
    public String getImageForScreen() {
        // The tablet check runs first, so a device reported as both tablet and phone gets the
        // large image, and a device that is neither gets the medium one. A variant whose setter
        // was never called comes back null.
        return DisplayUtils.isTablet() ? getImageLarge() : DisplayUtils.isPhone() ? getImageSmall() : getImageMedium();
    }

    @Override
    public String toString() {
        // Builds a labelled dump of every field, read through the getters, with each value wrapped
        // in angle brackets.
        return "InterstitialAd" +
                " getId < " + getId() +
                " > getAdCampaignId < " + getAdCampaignId() +
                " > getImageLarge < " + getImageLarge() +
                " > getImageMedium < " + getImageMedium() +
                " > getImageSmall < " + getImageSmall() +
                " > getUrl < " + getUrl() +
                " > getDensity < " + getDensity() +
                " > getCapping < " + getCapping() +
                " > getCappingLeft < " + getCappingLeft() +
                " > ";
    }
}
