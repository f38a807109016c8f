/*
 * Campaign model that supplies start and end text to TimedItem, so isActive and isExpired work
 * from the dates it parses, and that also acts as an AdProvider. As a provider it maps its own
 * fields onto the interface: priority is the refresh interval, image is the ad unit id, and load
 * hands this campaign to CampaignTask. copyFrom merges the display fields of a newer copy onto
 * this object.
 */
package com.pelrotia.app.grade4.math.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.util.download.CampaignTask;
import com.pelrotia.app.grade4.math.util.download.DownloadJob;

public class Campaign
  extends TimedItem
  implements AdProvider
{
  private String name;
  private String startText;
  private String endText;
  private long size;
  private long campaignId;
  private boolean enabled;
  private String image;
  private long priority;
  private String link;
  /**
   * Type defaults to 0 and order to -1, so hasOrder stays false until a positive order is set.
   */
  private int type = 0;
  private String description;
  private int order = -1;
  private String picture;
  private String thumbnail;
  private String banner;
  private boolean free;
  
  @Override
  public long getRefreshInterval()
  {
    // The priority value is returned unchanged as the interval.
    return priority;
  }
  
  @Override
  public DownloadJob load(Handler handler)
  {
    // Returns the job from CampaignTask.create, built with this campaign and the given handler.
    return CampaignTask.create(this, handler);
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
  
  public void setCampaignId(long campaignId)
  {
    this.campaignId = campaignId;
  }
  
  /**
   * Only description, type, order, picture, thumbnail, banner and free are copied; name, dates,
   * campaignId, enabled, image, size, priority and link keep this object's values.
   */
  public void copyFrom(Campaign newCampaign)
  {
    setDescription(newCampaign.getDescription());
    setType(newCampaign.getType());
    setOrder(newCampaign.getOrder());
    setPicture(newCampaign.getPicture());
    setThumbnail(newCampaign.getThumbnail());
    setBanner(newCampaign.getBanner());
    setFree(newCampaign.isFree());
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setFree(boolean free)
  {
    this.free = free;
  }
  
  public boolean canShow(Context context)
  {
    // Returns false for every context.
    return false;
  }
  
  public void setOrder(int order)
  {
    this.order = order;
  }
  
  public void setSize(long size)
  {
    this.size = size;
  }
  
  public void setStartText(String startText)
  {
    this.startText = startText;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public void setPriority(long priority)
  {
    this.priority = priority;
  }
  
  public void setEndText(String endText)
  {
    this.endText = endText;
  }
  
  public void setImage(String image)
  {
    this.image = image;
  }
  
  public void setLink(String link)
  {
    this.link = link;
  }
  
  @Override
  public String getStartText()
  {
    return startText;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  @Override
  public String getEndText()
  {
    return endText;
  }
  
  public void setPicture(String picture)
  {
    this.picture = picture;
  }
  
  public long getCampaignId()
  {
    return campaignId;
  }
  
  public void setThumbnail(String thumbnail)
  {
    this.thumbnail = thumbnail;
  }
  
  public long getSize()
  {
    return size;
  }
  
  public void setBanner(String banner)
  {
    this.banner = banner;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getImage()
  {
    return image;
  }
  
  public String getLink()
  {
    return link;
  }
  
  public int getType()
  {
    return type;
  }
  
  public boolean hasLink()
  {
    // Null and empty both count as no link; hasDescription applies the same rule.
    return (getLink() != null) && (!getLink().isEmpty());
  }
  
  public boolean hasDescription()
  {
    return (getDescription() != null) && (!getDescription().isEmpty());
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public int getOrder()
  {
    return order;
  }
  
  public boolean hasOrder()
  {
    // Order 0 and the -1 default both count as unset.
    return getOrder() > 0;
  }
  
  public String getPicture()
  {
    return picture;
  }
  
  public String getThumbnail()
  {
    return thumbnail;
  }
  
  public String getBanner()
  {
    return banner;
  }
  
  public boolean isFree()
  {
    return free;
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  @Override
  public String getAdUnitId()
  {
    // The image field doubles as the ad unit id.
    return getImage();
  }
}
