/*
 * Base for items whose start and end dates arrive as text: subclasses supply the text, and the
 * date format and time zone from DateFormats are used to parse it. The parsed times drive
 * isStarted, isExpired and isActive, which requires started and not expired. Text that fails to
 * parse becomes -1, a moment just before the epoch.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class TimedItem
{
  private TimeZone getTimeZone()
  {
    return DateFormats.timeZone();
  }
  
  private SimpleDateFormat getDateFormat()
  {
    return DateFormats.dateFormat();
  }
  
  public boolean isActive()
  {
    return (isStarted()) && (!isExpired());
  }
  
  public boolean isStarted()
  {
    // A start of -1 from a failed parse is always in the past, so such an item counts as started.
    return System.currentTimeMillis() >= getStartTime();
  }
  
  // compares by calendar day: expired only once the day of the end date has passed
  public boolean isExpired()
  {
    boolean lastLogin = true;
    Calendar calendar = Calendar.getInstance(getTimeZone());
    // Fields 1 and 6 are Calendar.YEAR and Calendar.DAY_OF_YEAR, read first for now and then for
    // the end time in the same zone.
    int date = calendar.get(1);
    int dayOfYear = calendar.get(6);
    calendar.setTimeInMillis(getEndTime());
    int lastYear = calendar.get(1);
    int lastDayOfYear = calendar.get(6);
    // Worked cases: in the same year, day 120 against end day 119 gives true. A later end year
    // gives false. An earlier end year keeps the initial true, and so does an unparsable end of
    // -1.
    if (date == lastYear) {
      lastLogin = dayOfYear > lastDayOfYear;
    } else if (date < lastYear) {
      lastLogin = date > lastYear;
    }
    return lastLogin;
  }
  
  protected long getEndTime()
  {
    long startTime = -1L;
    try
    {
      startTime = getDateFormat().parse(getEndText()).getTime();
    }
    catch (Exception ignore) {}
    return startTime;
  }
  
  protected long getStartTime()
  {
    long startTime = -1L;
    try
    {
      startTime = getDateFormat().parse(getStartText()).getTime();
    }
    catch (Exception ignore) {}
    return startTime;
  }
  
  protected abstract String getEndText();
  
  protected abstract String getStartText();
}
