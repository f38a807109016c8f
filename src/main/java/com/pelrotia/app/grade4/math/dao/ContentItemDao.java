/*
 * Stores and queries Lesson rows in the content item table, where rows are grouped by a content
 * uid and sorted by ORDERINCONTENT. Every content lookup funnels through filterByContentId, which
 * makes one LessonDao query per active lesson. saveAll upserts each lesson, using its getVideoUrl
 * value as the key for the UNIQUEID column. The lock checks combine a DownloadDao lookup with that
 * same filtered query.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.database.ContentItemTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentItemDao
  extends SQLiteDao<Lesson>
{
  private final Context context;
  
  public ContentItemDao(Context context)
  {
    super(context);
    this.context = context;
  }
  
  // inactive items are always dropped; without showAll, items with no units are dropped too
  private List<Lesson> filterByContentId(String contentUid, boolean showAll)
  {
    // One LessonDao serves the whole loop, but every active item still costs one listByUnit query
    // when showAll is false.
    LessonDao unitDao = new LessonDao(context);
    List<Lesson> contentItems = load().eq(ContentItemTable.ContentItemColumns.CONTENTUID, contentUid).order(ContentItemTable.ContentItemColumns.ORDERINCONTENT.asc()).list();
    // Items to drop are collected first and removed afterwards, because removing inside the
    // for-each would throw ConcurrentModificationException.
    List<Lesson> hidden = new ArrayList();
    for (Lesson item : contentItems) {
      if (!item.isActive()) {
        hidden.add(item);
      } else if ((!showAll) && (unitDao.listByUnit(item).isEmpty())) {
        hidden.add(item);
      }
    }
    contentItems.removeAll(hidden);
    return contentItems;
  }
  
  public List<Lesson> findByContent(Content exampleItem)
  {
    return filterByContentId(exampleItem.getUid(), false);
  }
  
  public List<Lesson> findByContentFiltered(Content contentByUid, boolean showAll)
  {
    return filterByContentId(contentByUid.getUid(), showAll);
  }
  
  public void saveAll(Collection<Lesson> items)
  {
    for (Lesson contentItem : items)
    {
      // A hit copies the incoming fields onto the stored object with copyFrom and updates that
      // object; a miss inserts the incoming lesson as it is.
      Lesson caughtUp = findByUniqueId(contentItem.getVideoUrl());
      if (caughtUp == null) {
        insert(contentItem);
      } else {
        caughtUp.copyFrom(contentItem);
        update(caughtUp);
      }
    }
  }
  
  public boolean isLocked(Lesson example)
  {
    DownloadDao dao = new DownloadDao(context);
    // True only when no download row matches the lesson's image url and the filtered list for that
    // same value, used as a content uid, has exactly one entry; zero or two entries give false.
    return (dao.findByUniqueId(example.getImageUrl()) == null) && (findByContentId(example.getImageUrl()).size() == 1);
  }
  
  public boolean isLockedById(String exampleUid)
  {
    Lesson fieldValue = findByUniqueId(exampleUid);
    // An unknown uid counts as not locked instead of failing.
    if (fieldValue == null) {
      return false;
    }
    return isLocked(fieldValue);
  }
  
  public Lesson findByUniqueId(String uid)
  {
    // If several rows share the uid, the one lowest in ORDERINCONTENT is returned.
    List<Lesson> contents = load().eq(ContentItemTable.ContentItemColumns.UNIQUEID, uid).order(ContentItemTable.ContentItemColumns.ORDERINCONTENT.asc()).list();
    return contents.isEmpty() ? null : contents.get(0);
  }
  
  public List<Lesson> findByContentId(String uid)
  {
    return filterByContentId(uid, false);
  }
  
  public void deleteByContentId(String contentUid)
  {
    // The bound value gets a trailing %, so LIKE removes every row whose content uid starts with
    // contentUid, not only exact matches.
    getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + ContentItemTable.ContentItemColumns.CONTENTUID + " LIKE ?", new Object[] { contentUid + "%" });
  }
  
  @Override
  public DatabaseHelper getDbHelper(Context context)
  {
    return AppDatabaseFactory.getInstance(context);
  }
  
  @Override
  public TableHelper<Lesson> getTableHelper()
  {
    return new ContentItemTable();
  }
}
