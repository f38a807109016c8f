/*
 * Data holder for a banner ad in a campaign: image URLs in three sizes, a click URL, a screen
 * density and a capping limit with its remaining count. getImageFor picks an image by the Google
 * Mobile Ads AdSize. hasCapping and isAvailable turn the two capping fields into a show or hide
 * rule.
 */
package com.pelrotia.app.grade4.math.model;

import com.google.android.gms.ads.AdSize;

public class BannerAd
{
  private long id;
  private long campaignId;
  private String imageLarge;
  private String imageMedium;
  private String imageSmall;
  private int capping;
  private int cappingLeft;
  private String url;
  private double density;
  
  public long getId()
  {
    return id;
  }
  
  public String getImageFor(AdSize size)
  {
    // LEADERBOARD gets the large image and FULL_BANNER the medium one; any other size falls
    // through to the small image.
    if (size.equals(AdSize.LEADERBOARD)) {
      return getImageLarge();
    }
    if (size.equals(AdSize.FULL_BANNER)) {
      return getImageMedium();
    }
    return getImageSmall();
  }
  
  public void setDensity(double density)
  {
    this.density = density;
  }
  
  public void setCapping(int capping)
  {
    this.capping = capping;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public long getCampaignId()
  {
    return campaignId;
  }
  
  public void setImageSmall(String imageSmall)
  {
    this.imageSmall = imageSmall;
  }
  
  /**
   * Despite the parameter name, this sets the remaining count, not the limit.
   */
  public void setCappingLeft(int capping)
  {
    cappingLeft = capping;
  }
  
  public void setCampaignId(long adCampaignId)
  {
    campaignId = adCampaignId;
  }
  
  public String getImageSmall()
  {
    return imageSmall;
  }
  
  public void setImageMedium(String imageMedium)
  {
    this.imageMedium = imageMedium;
  }
  
  public String getImageMedium()
  {
    return imageMedium;
  }
  
  public void setImageLarge(String imageLarge)
  {
    this.imageLarge = imageLarge;
  }
  
  public String getImageLarge()
  {
    return imageLarge;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public String getUrl()
  {
    return url;
  }
  
  public int getCapping()
  {
    return capping;
  }
  
  public int getCappingLeft()
  {
    return cappingLeft;
  }
  
  public boolean hasCapping()
  {
    // A capping of zero or below means unlimited.
    return getCapping() > 0;
  }
  
  public boolean isAvailable()
  {
    // For example, capping 0 shows whatever cappingLeft holds; capping 5 with 2 left shows;
    // capping 5 with 0 left does not.
    return (!hasCapping()) || (getCappingLeft() > 0);
  }
  
  public double getDensity()
  {
    return density;
  }
  
  @Override
  public String toString()
  {
    return 
    
      "BannerAd getId < " + getId() + " > getAdCampaignId < " + getCampaignId() + " > getImageLarge < " + getImageLarge() + " > getImageMedium < " + getImageMedium() + " > getImageSmall < " + getImageSmall() + " > getCapping < " + getCapping() + " > getCappingLeft < " + getCappingLeft() + " > getUrl < " + getUrl() + " > getDensity < " + getDensity() + " > ";
  }
}
