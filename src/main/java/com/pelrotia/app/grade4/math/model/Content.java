/*
 * Model of a downloadable content package that also acts as an AdProvider: its download URL is the
 * ad unit id, its file size is the refresh interval, and load hands it to UpdateTask. The code
 * setters encrypt through StringCipher and the getters decrypt on every call. The decrypted code
 * is read as milliseconds: getLicenseExpiryDate formats it as a date, and LicenseChecker.daysUntil
 * turns it into the day count that isUpToDate, hasUpdate and isLocked test. isAccessible combines
 * the _free key suffix, the licence and access flags, and FeatureFlags.
 */
package com.pelrotia.app.grade4.math.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.download.DownloadJob;
import com.pelrotia.app.grade4.math.util.download.UpdateTask;
import com.pelrotia.app.grade4.math.util.crypto.StringCipher;

import java.util.Date;

public class Content
  implements AdProvider
{
  private long rowId;
  private String uid;
  private String key;
  private String name;
  private long timestamp;
  private String downloadUrl;
  private String updateUrl;
  private boolean installed;
  private String code;
  private String altCode;
  private long fileSize;
  private float version;
  /**
   * These defaults (package size 0, id -1) make isPrepackaged false until both are set.
   */
  private long packageSize = 0L;
  private long prepackagedId = -1L;
  private int capping;
  
  public long getTimestamp()
  {
    return timestamp;
  }
  
  public long setTimestamp(long timestamp)
  {
    // Returns the value just assigned, because an assignment expression yields that value.
    return this.timestamp = timestamp;
  }
  
  @Override
  public DownloadJob load(Handler handler)
  {
    return UpdateTask.create(this, handler);
  }
  
  public void setVersion(float aVersion)
  {
    version = aVersion;
  }
  
  public void setCapping(int capping)
  {
    this.capping = capping;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setInstalled(boolean installed)
  {
    this.installed = installed;
  }
  
  public boolean isPrepackaged(Context context)
  {
    // All three must hold: a package size above 0, an id of 0 or more, and the PREPACKAGED_ENABLED
    // preference, which is read with true as its default.
    return (packageSize > 0L) && (prepackagedId > -1L) && (Preferences.getInstance(context).getBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, true));
  }
  
  public long getRowId()
  {
    return rowId;
  }
  
  public void setRowId(long rowId)
  {
    this.rowId = rowId;
  }
  
  public void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }
  
  public void setUpdateUrl(String updateUrl)
  {
    this.updateUrl = updateUrl;
  }
  
  // breaks the name onto a new line before a parenthesised part
  public String getDisplayName()
  {
    // For example, "Fractions (Part 2)" gets a line break inserted just before "(", after the
    // space. A name whose ")" is missing or comes before the "(" is returned unchanged.
    int start = getName().indexOf("(");
    int end = getName().indexOf(")");
    if ((start > -1) && (end > start)) {
      return new StringBuffer(getName()).insert(start, "\n").toString();
    }
    return getName();
  }
  
  public void setPackageSize(long packageSize)
  {
    this.packageSize = packageSize;
  }
  
  public void setUid(String uid)
  {
    this.uid = uid;
  }
  
  public float getVersion()
  {
    return version;
  }
  
  public void setPrepackagedId(long prepackagedId)
  {
    this.prepackagedId = prepackagedId;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  public String getDownloadUrl()
  {
    return downloadUrl;
  }
  
  public void setCode(String code)
  {
    // Only the encrypted form is stored, so getCode must decrypt it each time it is read.
    this.code = StringCipher.encrypt(code);
  }
  
  public void setAltCode(String code)
  {
    altCode = StringCipher.encrypt(code);
  }
  
  public boolean isInstalled()
  {
    return installed;
  }
  
  public String getUpdateUrl()
  {
    return updateUrl;
  }
  
  public String getUid()
  {
    return uid;
  }
  
  public String getKey()
  {
    return key;
  }
  
  public boolean isFree()
  {
    // For example, the key "grade4_free" counts as free; a null key does not.
    return (key != null) && (key.endsWith("_free"));
  }
  
  public boolean isLocked()
  {
    // True when the licence flag or the access flag is non-null and true, or when daysUntil gives
    // more than 0 for the decrypted code; a null flag counts as false.
    return ((LicenseChecker.licensed != null) && (LicenseChecker.licensed.booleanValue()))
        || ((AccessChecker.accessGranted != null) && (AccessChecker.accessGranted.booleanValue()))
        || (LicenseChecker.daysUntil(getCode()) > 0L);
  }
  
  public boolean isAccessible()
  {
    // Any one of the three checks is enough to grant access.
    return (isFree()) || (isLocked()) || (FeatureFlags.isUnlocked());
  }
  
  public long getPackageSize()
  {
    return packageSize;
  }
  
  public int getCapping()
  {
    // A negative stored value reads back as 0.
    return capping > 0 ? capping : 0;
  }
  
  public long getPrepackagedId()
  {
    return prepackagedId;
  }
  
  public boolean isUnset()
  {
    // reset stores -1, which this then reports as unset; a timestamp of 0 still counts as set.
    return timestamp < 0L;
  }
  
  public void reset()
  {
    timestamp = -1L;
  }
  
  public String getCategory()
  {
    return getKey();
  }
  
  public boolean isUpToDate()
  {
    String code = getCode();
    // isUpToDate and hasUpdate split on daysUntil: above 0 gives hasUpdate, 0 or below gives
    // isUpToDate, and both are false when the decrypted code is null.
    return (code != null) && (LicenseChecker.daysUntil(code) <= 0L);
  }
  
  @Override
  public String toString()
  {
    return 
    
      "Content name: <" + name + "> Uid <" + uid + "> Version <" + version + ">IsInstalled<" + isInstalled() + "> update URL <" + updateUrl + "> download URL <" + downloadUrl + ">";
  }
  
  public boolean hasUpdate()
  {
    String code = getCode();
    return (code != null) && (LicenseChecker.daysUntil(code) > 0L);
  }
  
  public String getCode()
  {
    return StringCipher.decrypt(code);
  }
  
  public String getAltCode()
  {
    return StringCipher.decrypt(altCode);
  }
  
  /**
   * Long.parseLong throws NumberFormatException when the decrypted code is not a number, and
   * nothing here catches it.
   */
  public String getLicenseExpiryDate()
  {
    // the code holds the licence expiry in ms; shown in the server's date format
    return DateFormats.dateFormat().format(new Date(Long.parseLong(getCode())));
  }
  
  @Override
  public long getRefreshInterval()
  {
    // fileSize is returned as the refresh interval.
    return fileSize;
  }
  
  @Override
  public String getAdUnitId()
  {
    return getDownloadUrl();
  }
}
