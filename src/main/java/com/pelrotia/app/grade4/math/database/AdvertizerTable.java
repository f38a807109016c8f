/*
 * Maps Advertizer objects to the five-column Advertizer SQLite table for the storm TableHelper
 * framework, converting between bean fields, cursor rows, ContentValues, query filters and string
 * rows. AdvertizerColumn's declaration order (_id, NAME, FACEBOOKURL, GOOGLEPLUSURL, TWITTERURL)
 * is the column order that createSql declares. fromCursor reads by those positions, and the string
 * arrays of getDefaultValues, getRowValues and bindRowValues use the same indices. Only _id is
 * numeric; the other four are nullable TEXT columns.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Advertizer;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Each Object-typed override casts to Advertizer, so another bean type throws ClassCastException.
 */
public class AdvertizerTable extends TableHelper {
	@Override
	public TableHelper.Column getIdCol() {
    return AdvertizerColumn._id;
  }
 
  @Override
  public Column[] getColumns() {
    return AdvertizerColumn.values();
  }
  
  @Override
  public String getTableName() {
    return "Advertizer";
  } 
  
  /**
   * Retrieves primary key value of Advertizer
   * @param pojo Advertizer
   * @return long
   */
  public long idOf(Advertizer pojo) {
    // getId, toContentValues and addChangedFilters all take the key from getId, and assignId
    // writes it with setId.
    return pojo.getId();
  } 
  
  @Override
  public Object newInstance(Cursor cursor) {
    return fromCursor(cursor);
  }
  
  /**
   * Constructs a new Advertizer and populates its fields from the cursor
   * @param cursor
   * @return Advertizer
   */
  public Advertizer fromCursor(Cursor cursor) {
    // Reads by position 0 to 4, so the cursor must project all five columns in AdvertizerColumn
    // order, as SELECT * on a table from createSql does.
    Advertizer out = new Advertizer();
    // Primitive and String fields
    out.setId(cursor.getLong(0));
    out.setName(cursor.getString(1));
    out.setFacebookUrl(cursor.getString(2));
    out.setGooglePlusUrl(cursor.getString(3));
    out.setTwitterUrl(cursor.getString(4));
    return out;
  }
  
  public Query addChangedFilters(Query query, Advertizer data) {
    // Adds an equality filter only for fields that differ, by !=, from a fresh Advertizer, so a
    // bean with only id 3 changed yields _id = 3, and a field whose wanted value equals its
    // default is never filtered on.
    Advertizer dflt = new Advertizer();
    if (data.getId()!=dflt.getId())
      query = query.eq(AdvertizerColumn._id, 
          LongConverter.GET.toSql(data.getId()));
    if (data.getName()!=dflt.getName())
      query = query.eq(AdvertizerColumn.NAME, 
          StringConverter.GET.toSql(data.getName()));
    if (data.getFacebookUrl()!=dflt.getFacebookUrl())
      query = query.eq(AdvertizerColumn.FACEBOOKURL, 
          StringConverter.GET.toSql(data.getFacebookUrl()));
    if (data.getGooglePlusUrl()!=dflt.getGooglePlusUrl())
      query = query.eq(AdvertizerColumn.GOOGLEPLUSURL, 
          StringConverter.GET.toSql(data.getGooglePlusUrl()));
    if (data.getTwitterUrl()!=dflt.getTwitterUrl())
      query = query.eq(AdvertizerColumn.TWITTERURL, 
          StringConverter.GET.toSql(data.getTwitterUrl()));
    return query;
  }
  
  @Override
  public Query buildFilter(Query query, Object bean) {
    return addChangedFilters(query, (Advertizer)bean);
  }
  
  @Override
  public String upgradeSql(int oldVersion, int newVersion) {
    return null;
  }
 
  @Override
  public String[] getDefaultValues() {
    // Built from a new Advertizer on every call; getRowValues substitutes these strings for
    // columns the cursor does not contain.
    String[] defaults = new String[getColumns().length];
    Advertizer pojo = new Advertizer();
    defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(pojo.getId()));
    defaults[1] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getName()));
    defaults[2] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getFacebookUrl()));
    defaults[3] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getGooglePlusUrl()));
    defaults[4] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getTwitterUrl()));
    return defaults;
  }
  
  @Override
  public String[] getRowValues(Cursor cursor) {
    // Looks columns up by name, so any column order or a subset works; getColumnIndex returns -1
    // for an absent column, which picks that slot's default.
    String[] values = new String[getColumns().length];
    String[] dflts = this.getDefaultValues();
    int colIndex;
    colIndex = cursor.getColumnIndex(AdvertizerColumn._id.name());
    values[0] = (colIndex < 0) ? dflts[0] : 
      LongConverter.GET.toString(getLongOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdvertizerColumn.NAME.name());
    values[1] = (colIndex < 0) ? dflts[1] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdvertizerColumn.FACEBOOKURL.name());
    values[2] = (colIndex < 0) ? dflts[2] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdvertizerColumn.GOOGLEPLUSURL.name());
    values[3] = (colIndex < 0) ? dflts[3] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdvertizerColumn.TWITTERURL.name());
    values[4] = (colIndex < 0) ? dflts[4] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    return values;
  }
 
  /**
   * Sets primary key value on a Advertizer object
   * @param bean Advertizer
   * @param id long
   */
  public void assignId(Advertizer bean, long id) {
    bean.setId(id);
    return;
  } 
  @Override
  public void setId(Object bean, long id) {
    assignId((Advertizer)bean, id);
  } 
  
  /**
   * Creates ContentValues for Advertizer
   * @param bean Advertizer
   * @return ContentValues
   */
  public ContentValues toContentValues(Advertizer bean) {
    // All five columns are put, _id included, keyed by the enum names that createSql uses as
    // column names.
    ContentValues values = new ContentValues();
    values.put(AdvertizerColumn._id.name(), bean.getId());
    values.put(AdvertizerColumn.NAME.name(), bean.getName());
    values.put(AdvertizerColumn.FACEBOOKURL.name(), bean.getFacebookUrl());
    values.put(AdvertizerColumn.GOOGLEPLUSURL.name(), bean.getGooglePlusUrl());
    values.put(AdvertizerColumn.TWITTERURL.name(), bean.getTwitterUrl());
    return values;
  }
  
  /**
   * Gets the editable ContentValues for a Advertizer
   * @param bean Advertizer
   * @return ContentValues
   */
  @Override
  public ContentValues getEditableValues(Object bean) {
    ContentValues editableValues = toContentValues((Advertizer)bean);
    return editableValues;
  }
  
  @Override
  public long getId(Object bean) {
    return idOf((Advertizer)bean);
  } 
   
  @Override
  public String createSql() {
    // Produces "CREATE TABLE IF NOT EXISTS Advertizer(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT
    // NULL,NAME TEXT,FACEBOOKURL TEXT,GOOGLEPLUSURL TEXT,TWITTERURL TEXT)".
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " +
    this.getTableName());
    sb.append("(").
    append(AdvertizerColumn._id.name()).
    append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL").
    append(",").
    append(AdvertizerColumn.NAME.name()).
    append(" TEXT").
    append(",").
    append(AdvertizerColumn.FACEBOOKURL.name()).
    append(" TEXT").
    append(",").
    append(AdvertizerColumn.GOOGLEPLUSURL.name()).
    append(" TEXT").
    append(",").
    append(AdvertizerColumn.TWITTERURL.name()).
    append(" TEXT");
    return sb.append(")").toString();
  }
 
  @Override
  public String dropSql() {
    return "DROP TABLE IF EXISTS " + this.getTableName();
  } 
 
  /**
   * Binds a list of string values to the InsertHelper, one column each
   * @param insertHelper InsertHelper
   * @param row list of values
   */
  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] row) {
    // row needs at least five entries in AdvertizerColumn order, as getRowValues returns them.
    // Entry i binds to column i+1 because InsertHelper indexes start at 1. A null _id binds NULL,
    // which lets SQLite assign the INTEGER PRIMARY KEY, and null text entries store NULL.
    if (row[0] == null) {
      insertHelper.bindNull(1);
    } else {
      insertHelper.
      bind(1, LongConverter.GET.fromString(row[0]));
    }
    if (row[1] == null) {
      insertHelper.bindNull(2);
    } else {
      insertHelper.
      bind(2, StringConverter.GET.fromString(row[1]));
    }
    
    if (row[2] == null) {
      insertHelper.bindNull(3);
    } else {
      insertHelper.
      bind(3, StringConverter.GET.fromString(row[2]));
    }
    
    if (row[3] == null) {
      insertHelper.bindNull(4);
    } else {
      insertHelper.
      bind(4, StringConverter.GET.fromString(row[3]));
    }
    
    if (row[4] == null) {
      insertHelper.bindNull(5);
    } else {
      insertHelper.
      bind(5, StringConverter.GET.fromString(row[4]));
    }
  }
  
 
  /**
   * Declaration order is the column order for every positional read, array and binding in this
   * class, so reordering constants means changing all of them together.
   */
  public enum AdvertizerColumn implements Column {
    _id, NAME, FACEBOOKURL, GOOGLEPLUSURL, TWITTERURL;
    @Override
    public String asc() {
      // The default enum toString is the constant's name, so NAME.asc() gives "NAME ASC".
      return this.toString()+" ASC";
    }
    @Override
    public String desc() {
      return this.toString()+" DESC";
    }
  } 
}
