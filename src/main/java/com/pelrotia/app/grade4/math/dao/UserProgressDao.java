/*
 * Finds or creates the Progress row for a player and content uid in the progress table, and
 * bulk-deletes all progress of one user, through Storm on the app database.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.database.ProgressTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class UserProgressDao
  extends SQLiteDao<Progress>
{
  public UserProgressDao(Context context)
  {
    super(context);
  }
  
  public Progress findOrCreateProgress(long playerId, String name)
  {
    Progress progress = new Progress();
    // Matches on both USERID and CONTENTUID; when several rows match, the first in list order is
    // returned.
    List<Progress> contents = load().eq(ProgressTable.ProgressColumns.USERID, Long.valueOf(playerId)).eq(ProgressTable.ProgressColumns.CONTENTUID, name).list();
    if ((contents != null) && (!contents.isEmpty()))
    {
      progress = contents.get(0);
    }
    else
    {
      // A new record starts at level 1 and score 0, takes its name from the argument and playerId
      // through setElapsed, and is inserted before it is returned.
      progress.setLevel(1);
      progress.setScore(0);
      progress.setName(name);
      progress.setElapsed(playerId);
      insert(progress);
    }
    return progress;
  }
  
  public void deleteByUserId(long userId)
  {
    // Removes every progress row of that user in one statement.
    getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + ProgressTable.ProgressColumns.USERID + " = " + userId);
  }
  
  @Override
  public DatabaseHelper getDbHelper(Context context)
  {
    return AppDatabaseFactory.getInstance(context);
  }
  
  @Override
  public TableHelper<Progress> getTableHelper()
  {
    return new ProgressTable();
  }
}
