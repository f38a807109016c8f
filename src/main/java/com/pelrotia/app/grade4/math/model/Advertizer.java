/*
 * Plain holder for an advertiser's id, name and three social profile URLs; the setters store
 * values unchanged and the getters return them.
 */
package com.pelrotia.app.grade4.math.model;

public class Advertizer
{
  private long id;
  private String name;
  private String facebookUrl;
  private String googlePlusUrl;
  private String twitterUrl;
  
  public long getId()
  {
    return id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setFacebookUrl(String facebookURL)
  {
    facebookUrl = facebookURL;
  }
  
  public String getFacebookUrl()
  {
    return facebookUrl;
  }
  
  public void setGooglePlusUrl(String googlePlusURL)
  {
    googlePlusUrl = googlePlusURL;
  }
  
  public String getGooglePlusUrl()
  {
    return googlePlusUrl;
  }
  
  public void setTwitterUrl(String twitterURL)
  {
    twitterUrl = twitterURL;
  }
  
  public String getTwitterUrl()
  {
    return twitterUrl;
  }
  
  @Override
  public String toString()
  {
    // The labels use the getter names with URL capitalised; the name field is left out of the
    // output.
    return 
    
      "Advertizer getId < " + getId() + " > getFacebookURL < " + getFacebookUrl() + " > getGooglePlusURL < " + getGooglePlusUrl() + " > getTwitterURL < " + getTwitterUrl() + " > ";
  }
}
