/*
 * Manages Lifelines rows in the player table as the app's users, through Storm on the app
 * database. getCurrentUser reads the player_id preference and falls back to user 1; when that row
 * is missing, it inserts a guest user named from string resources. The name-based lookups query
 * the NAME column, and findUserIdByName inserts a new user when the lookup finds nothing.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.database.PlayerTable;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class UserDao
  extends SQLiteDao<Lifelines>
{
  private final Context context;
  
  public UserDao(Context context)
  {
    super(context);
    this.context = context;
  }
  
  public long renameUser(long id, String name)
  {
    // get yields null for an unknown id, and the next line then throws NullPointerException.
    Lifelines user = get(id);
    user.setName(name);
    return update(user);
  }
  
  public long getOrCreateUserId(String username, long id)
  {
    Lifelines user = new Lifelines();
    user.setId(id);
    user.setName(username);
    // The example carries both the id and the name. On a miss, the example itself is inserted and
    // the value returned by insert is passed back.
    Lifelines existing = getByExample(user);
    if (existing == null) {
      return insert(user);
    }
    return existing.getId();
  }
  
  public Lifelines getCurrentUser()
  {
    long id = Preferences.getInstance(context).getLong("player_id");
    // Any stored id below 1 is mapped to user 1.
    if (id < 1L) {
      id = 1L;
    }
    Lifelines user = get(id);
    if (user == null)
    {
      user = new Lifelines();
      user.setId(1L);
      // The guest is always created with id 1, the same id as the fallback above, so the next call
      // finds this row.
      user.setName(context.getResources().getString(R.string.guest));
      insert(user);
    }
    return user;
  }
  
  public boolean hasUser(long id)
  {
    return get(id) != null;
  }
  
  public boolean hasUserNamed(String name)
  {
    return !load().eq(PlayerTable.PlayerColumn.NAME, name).list().isEmpty();
  }
  
  public long findUserIdByName(String username)
  {
    // get() yields a single match. When there is none, a new user is inserted and the value
    // returned by insert is passed back.
    Lifelines user = (Lifelines)load().eq(PlayerTable.PlayerColumn.NAME, username).get();
    if (user != null) {
      return user.getId();
    }
    user = new Lifelines();
    user.setName(username);
    return insert(user);
  }
  
  @Override
  public DatabaseHelper getDbHelper(Context context)
  {
    return AppDatabaseFactory.getInstance(context);
  }
  
  @Override
  public TableHelper<Lifelines> getTableHelper()
  {
    return new PlayerTable();
  }
}
