/*
 * Data holder for a group of exercises with a level, a title and name, free and premium flags,
 * keys and a timestamp. getItems fetches the group's exercises through ResourceDao by example, and
 * isLocked is true when the group is free or premium.
 */
package com.pelrotia.app.grade4.math.model;

import android.content.Context;

import com.pelrotia.app.grade4.math.dao.ResourceDao;

import java.util.List;

public class Group
{
  private long id;
  private int level;
  private String title;
  private String name;
  private boolean premium;
  private boolean free;
  private String categoryKey;
  private String key;
  private long timestamp;
  private int legacyCount;
  
  public long getId()
  {
    return id;
  }
  
  public List<Exercise> getItems(Context context)
  {
    // Each call builds a new ResourceDao and runs a new query; nothing is cached on the group.
    ResourceDao dao = new ResourceDao(context);
    Exercise exampleItem = new Exercise();
    // Only the audio url is set on the example, and it holds the category key, so that value is
    // the lookup key.
    exampleItem.setAudioUrl(categoryKey);
    
    return dao.listByExample(exampleItem);
  }
  
  public void setLevel(int id)
  {
    level = id;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setPremium(boolean premium)
  {
    this.premium = premium;
  }
  
  public int getLevel()
  {
    return level;
  }
  
  @Deprecated
  public void setLegacyCount(int legacyExercisesCount)
  {
    legacyCount = legacyExercisesCount;
  }
  
  public void setTimestamp(long recentExerciseTime)
  {
    timestamp = recentExerciseTime;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setFree(boolean free)
  {
    this.free = free;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setCategoryKey(String categoryKey)
  {
    this.categoryKey = categoryKey;
  }
  
  @Deprecated
  public int getLegacyCount()
  {
    return legacyCount;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public boolean isLocked()
  {
    // For example, free false and premium true gives true; only both false gives false.
    return (isFree()) || (isPremium());
  }
  
  public boolean isPremium()
  {
    return premium;
  }
  
  public boolean isFree()
  {
    return free;
  }
  
  public long getTimestamp()
  {
    return timestamp;
  }
  
  public String getCategoryKey()
  {
    return categoryKey;
  }
  
  public String getKey()
  {
    return key;
  }
  
  @Override
  public String toString()
  {
    // Returns the name alone, so an unset name gives null.
    return name;
  }
}
