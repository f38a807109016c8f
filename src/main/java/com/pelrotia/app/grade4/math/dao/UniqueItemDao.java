/*
 * Gives the Question table a Storm DAO on the app database, and adds one bulk delete that removes
 * every question whose unique id begins with a given prefix.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.database.QuestionTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class UniqueItemDao
  extends SQLiteDao<Question>
{
  public UniqueItemDao(Context context)
  {
    super(context);
  }
  
  public void deleteByUniqueIdPrefix(String contentUid)
  {
    // Bound as an argument with % appended, so the prefix "abc" also removes "abc12" and "abcdef".
    getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + QuestionTable.UniqueItemColumns.UNIQUEID + " LIKE ?", new Object[] { contentUid + "%" });
  }
  
  @Override
  public DatabaseHelper getDbHelper(Context context)
  {
    return AppDatabaseFactory.getInstance(context);
  }
  
  @Override
  public TableHelper<Question> getTableHelper()
  {
    return new QuestionTable();
  }
}
