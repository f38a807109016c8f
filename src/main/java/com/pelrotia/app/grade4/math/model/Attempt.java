/*
 * Plain data holder for one attempt: id, name, label, an integer score and a duration.
 */
package com.pelrotia.app.grade4.math.model;

public class Attempt
{
  private long id;
  private String name;
  private String label;
  private int score;
  /**
   * An attempt that is never timed reports a duration of 0.
   */
  private long duration = 0L;
  
  public long getId()
  {
    return id;
  }
  
  public void setScore(int score)
  {
    this.score = score;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setDuration(long duration)
  {
    this.duration = duration;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public String getLabel()
  {
    return label;
  }
  
  public int getScore()
  {
    return score;
  }
  
  public long getDuration()
  {
    return duration;
  }
}
