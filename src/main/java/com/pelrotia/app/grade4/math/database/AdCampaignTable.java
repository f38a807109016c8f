/*
 * Maps Campaign objects to the AdCampaign SQLite table for the storm TableHelper framework,
 * converting between bean fields, cursor rows, ContentValues, query filters and string rows. The
 * AdCampaignColumn enum fixes the column order. createSql declares the columns in that order, and
 * fromCursor reads them by those positions. getDefaultValues, getRowValues and bindRowValues use
 * the same index for each column. getRowValues turns a cursor row into strings by column name, and
 * bindRowValues turns such strings back into typed insert bindings, so the two share one
 * positional layout. Several bean properties feed columns with unrelated names (getSize goes to
 * ADVERTIZERID), so the pairing written in each method decides where a value goes.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Campaign;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Every Object-typed override casts its argument to Campaign, so passing any other bean type
 * throws ClassCastException.
 */
public class AdCampaignTable extends TableHelper {
	@Override
	public TableHelper.Column getIdCol() {
    // _id is the key column; getId and setId reach it through idOf and assignId, which use the
    // campaign id property.
    return AdCampaignColumn._id;
  }
 
  @Override
  public Column[] getColumns() {
    // values() returns the constants in declaration order, and that order is the index used by
    // fromCursor and by every positional array here; its length, 16, sizes the arrays in
    // getDefaultValues and getRowValues.
    return AdCampaignColumn.values();
  }
  
  @Override
  public String getTableName() {
    return "AdCampaign";
  } 
  
  /**
   * Retrieves primary key value of Campaign
   * @param pojo Campaign
   * @return long
   */
  public long idOf(Campaign pojo) {
    // The key is read from getCampaignId. toContentValues and addChangedFilters use the same getter
    // for _id, so all three must change together.
    return pojo.getCampaignId();
  } 
  
  @Override
  public Object newInstance(Cursor cursor) {
    return fromCursor(cursor);
  }
  
  /**
   * Constructs a new Campaign and populates its fields from the cursor
   * @param cursor
   * @return Campaign
   */
  public Campaign fromCursor(Cursor cursor) {
    // Reads by position 0 to 15, not by name, so the cursor must project all sixteen columns in
    // AdCampaignColumn order, as SELECT * on a table made by createSql does; a reordered or
    // partial projection puts values in the wrong fields or throws.
    Campaign out = new Campaign();
    // Primitive and String fields
    out.setCampaignId(cursor.getLong(0));
    out.setSize(cursor.getLong(1));
    out.setName(cursor.getString(2));
    out.setStartText(cursor.getString(3));
    out.setEndText(cursor.getString(4));
    out.setImage(cursor.getString(5));
    out.setLink(cursor.getString(6));
    out.setType(cursor.getInt(7));
    // Booleans are stored as 1 or 0 (see toContentValues); only exactly 1 reads as true, so 0 or
    // any other integer reads as false, the same rule as at column 15.
    out.setEnabled(cursor.getInt(8) == 1);
    out.setPriority(cursor.getLong(9));
    out.setDescription(cursor.getString(10));
    out.setOrder(cursor.getInt(11));
    out.setPicture(cursor.getString(12));
    out.setThumbnail(cursor.getString(13));
    out.setBanner(cursor.getString(14));
    out.setFree(cursor.getInt(15) == 1);
    return out;
  }
  
  /**
   * Adds an equality filter for each field of data that differs, by !=, from a newly constructed
   * Campaign, so only values moved away from their defaults narrow the query. Each value passes
   * through its column's converter toSql before eq. A bean with only campaign id 7 changed yields
   * the single filter _id = 7, and a bean left entirely at defaults returns the query untouched.
   */
  public Query addChangedFilters(Query query, Campaign data) {
    // Because filters are chosen by comparing with this default bean, a field whose wanted value
    // equals its default is never added as a condition.
    Campaign dflt = new Campaign();
    if (data.getCampaignId()!=dflt.getCampaignId())
      query = query.eq(AdCampaignColumn._id, 
          LongConverter.GET.toSql(data.getCampaignId()));
    if (data.getSize()!=dflt.getSize())
      query = query.eq(AdCampaignColumn.ADVERTIZERID, 
          LongConverter.GET.toSql(data.getSize()));
    if (data.getName()!=dflt.getName())
      query = query.eq(AdCampaignColumn.NAME, 
          StringConverter.GET.toSql(data.getName()));
    if (data.getStartText()!=dflt.getStartText())
      query = query.eq(AdCampaignColumn.STARTDATE, 
          StringConverter.GET.toSql(data.getStartText()));
    if (data.getEndText()!=dflt.getEndText())
      query = query.eq(AdCampaignColumn.ENDDATE, 
          StringConverter.GET.toSql(data.getEndText()));
    if (data.getImage()!=dflt.getImage())
      query = query.eq(AdCampaignColumn.DATAURL, 
          StringConverter.GET.toSql(data.getImage()));
    if (data.getLink()!=dflt.getLink())
      query = query.eq(AdCampaignColumn.UPDATEURL, 
          StringConverter.GET.toSql(data.getLink()));
    if (data.getType()!=dflt.getType())
      query = query.eq(AdCampaignColumn.VERSION, 
          IntegerConverter.GET.toSql(data.getType()));
    if (data.isEnabled()!=dflt.isEnabled())
      query = query.eq(AdCampaignColumn.INSTALLED, 
          BooleanConverter.GET.toSql(data.isEnabled()));
    if (data.getRefreshInterval()!=dflt.getRefreshInterval())
      query = query.eq(AdCampaignColumn.DOWNLOADID, 
          LongConverter.GET.toSql(data.getRefreshInterval()));
    if (data.getDescription()!=dflt.getDescription())
      query = query.eq(AdCampaignColumn.QUIZ, 
          StringConverter.GET.toSql(data.getDescription()));
    if (data.getOrder()!=dflt.getOrder())
      query = query.eq(AdCampaignColumn.CONTESTID, 
          IntegerConverter.GET.toSql(data.getOrder()));
    if (data.getPicture()!=dflt.getPicture())
      query = query.eq(AdCampaignColumn.CONTESTJACKPOT, 
          StringConverter.GET.toSql(data.getPicture()));
    if (data.getThumbnail()!=dflt.getThumbnail())
      query = query.eq(AdCampaignColumn.CONTESTIMAGEURL, 
          StringConverter.GET.toSql(data.getThumbnail()));
    if (data.getBanner()!=dflt.getBanner())
      query = query.eq(AdCampaignColumn.CONTESTTERMOFSERVICEURL, 
          StringConverter.GET.toSql(data.getBanner()));
    if (data.isFree()!=dflt.isFree())
      query = query.eq(AdCampaignColumn.ADMOBENABLED, 
          BooleanConverter.GET.toSql(data.isFree()));
    return query;
  }
  
  @Override
  public Query buildFilter(Query query, Object bean) {
    return addChangedFilters(query, (Campaign)bean);
  }
  
  @Override
  public String upgradeSql(int oldVersion, int newVersion) {
    return null;
  }
 
  @Override
  public String[] getDefaultValues() {
    // Each default is a fresh Campaign's field passed through the column converter's toSql and
    // then toString, giving the string form a stored default would have; getRowValues uses these
    // for columns the cursor lacks. A new Campaign is built on every call.
    String[] defaults = new String[getColumns().length];
    Campaign pojo = new Campaign();
    defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(pojo.getCampaignId()));
    defaults[1] = LongConverter.GET.toString(LongConverter.GET.toSql(pojo.getSize()));
    defaults[2] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getName()));
    defaults[3] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getStartText()));
    defaults[4] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getEndText()));
    defaults[5] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getImage()));
    defaults[6] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getLink()));
    defaults[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(pojo.getType()));
    defaults[8] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(pojo.isEnabled()));
    defaults[9] = LongConverter.GET.toString(LongConverter.GET.toSql(pojo.getRefreshInterval()));
    defaults[10] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getDescription()));
    defaults[11] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(pojo.getOrder()));
    defaults[12] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getPicture()));
    defaults[13] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getThumbnail()));
    defaults[14] = StringConverter.GET.toString(StringConverter.GET.toSql(pojo.getBanner()));
    defaults[15] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(pojo.isFree()));
    return defaults;
  }
  
  @Override
  public String[] getRowValues(Cursor cursor) {
    // Looks each column up by name, so the cursor may hold the columns in any order or only some
    // of them. getColumnIndex returns -1 for an absent column, which selects that slot's default
    // string. The result is in AdCampaignColumn order, the layout bindRowValues expects.
    String[] values = new String[getColumns().length];
    // Fetched once per call so all sixteen fallbacks come from the same default bean.
    String[] dflts = this.getDefaultValues();
    int colIndex;
    colIndex = cursor.getColumnIndex(AdCampaignColumn._id.name());
    values[0] = (colIndex < 0) ? dflts[0] : 
      LongConverter.GET.toString(getLongOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.ADVERTIZERID.name());
    values[1] = (colIndex < 0) ? dflts[1] : 
      LongConverter.GET.toString(getLongOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.NAME.name());
    values[2] = (colIndex < 0) ? dflts[2] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.STARTDATE.name());
    values[3] = (colIndex < 0) ? dflts[3] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.ENDDATE.name());
    values[4] = (colIndex < 0) ? dflts[4] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.DATAURL.name());
    values[5] = (colIndex < 0) ? dflts[5] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.UPDATEURL.name());
    values[6] = (colIndex < 0) ? dflts[6] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.VERSION.name());
    values[7] = (colIndex < 0) ? dflts[7] : 
      IntegerConverter.GET.toString(getIntOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.INSTALLED.name());
    // The boolean columns are read as integers and handed to BooleanConverter, matching the 1/0
    // form written by toContentValues.
    values[8] = (colIndex < 0) ? dflts[8] : 
      BooleanConverter.GET.toString(getIntOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.DOWNLOADID.name());
    values[9] = (colIndex < 0) ? dflts[9] : 
      LongConverter.GET.toString(getLongOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.QUIZ.name());
    values[10] = (colIndex < 0) ? dflts[10] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.CONTESTID.name());
    values[11] = (colIndex < 0) ? dflts[11] : 
      IntegerConverter.GET.toString(getIntOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.CONTESTJACKPOT.name());
    values[12] = (colIndex < 0) ? dflts[12] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.CONTESTIMAGEURL.name());
    values[13] = (colIndex < 0) ? dflts[13] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.CONTESTTERMOFSERVICEURL.name());
    values[14] = (colIndex < 0) ? dflts[14] : 
      StringConverter.GET.toString(getStringOrNull(cursor, colIndex));
    colIndex = cursor.getColumnIndex(AdCampaignColumn.ADMOBENABLED.name());
    values[15] = (colIndex < 0) ? dflts[15] : 
      BooleanConverter.GET.toString(getIntOrNull(cursor, colIndex));
    return values;
  }
 
  /**
   * Sets primary key value on a Campaign object
   * @param bean Campaign
   * @param id long
   */
  public void assignId(Campaign bean, long id) {
    // Writes the key through setCampaignId, the property idOf reads back.
    bean.setCampaignId(id);
    return;
  } 
  @Override
  public void setId(Object bean, long id) {
    assignId((Campaign)bean, id);
  } 
  
  /**
   * Creates ContentValues for Campaign
   * @param bean Campaign
   * @return ContentValues
   */
  public ContentValues toContentValues(Campaign bean) {
    // Every column is put, including _id with whatever value the bean holds, and keys are the enum
    // names, which are the column names createSql declares.
    ContentValues values = new ContentValues();
    values.put(AdCampaignColumn._id.name(), bean.getCampaignId());
    values.put(AdCampaignColumn.ADVERTIZERID.name(), bean.getSize());
    values.put(AdCampaignColumn.NAME.name(), bean.getName());
    values.put(AdCampaignColumn.STARTDATE.name(), bean.getStartText());
    values.put(AdCampaignColumn.ENDDATE.name(), bean.getEndText());
    values.put(AdCampaignColumn.DATAURL.name(), bean.getImage());
    values.put(AdCampaignColumn.UPDATEURL.name(), bean.getLink());
    values.put(AdCampaignColumn.VERSION.name(), bean.getType());
    // Booleans become 1 or 0 because these columns are INTEGER NOT NULL; fromCursor turns them
    // back by comparing with 1.
    values.put(AdCampaignColumn.INSTALLED.name(), 
      (bean.isEnabled())?1:0);
    values.put(AdCampaignColumn.DOWNLOADID.name(), bean.getRefreshInterval());
    values.put(AdCampaignColumn.QUIZ.name(), bean.getDescription());
    values.put(AdCampaignColumn.CONTESTID.name(), bean.getOrder());
    values.put(AdCampaignColumn.CONTESTJACKPOT.name(), bean.getPicture());
    values.put(AdCampaignColumn.CONTESTIMAGEURL.name(), bean.getThumbnail());
    values.put(AdCampaignColumn.CONTESTTERMOFSERVICEURL.name(), bean.getBanner());
    values.put(AdCampaignColumn.ADMOBENABLED.name(), 
      (bean.isFree())?1:0);
    return values;
  }
  
  /**
   * Gets the editable ContentValues for a Campaign
   * @param bean Campaign
   * @return ContentValues
   */
  @Override
  public ContentValues getEditableValues(Object bean) {
    // No column is left out, so the _id value is part of the editable set too.
    ContentValues editableValues = toContentValues((Campaign)bean);
    return editableValues;
  }
  
  @Override
  public long getId(Object bean) {
    return idOf((Campaign)bean);
  } 
   
  @Override
  public String createSql() {
    // Column definitions follow enum order, which is what keeps the positional reads in fromCursor
    // aligned. The result begins "CREATE TABLE IF NOT EXISTS AdCampaign(_id INTEGER PRIMARY KEY
    // AUTOINCREMENT NOT NULL,ADVERTIZERID INTEGER NOT NULL,NAME TEXT," and ends with ")". The
    // integer and boolean columns are NOT NULL, while TEXT columns accept NULL, so a null String
    // field stores NULL. IF NOT EXISTS makes running it against an existing table a no-op.
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " +
    this.getTableName());
    sb.append("(").
    append(AdCampaignColumn._id.name()).
    append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL").
    append(",").
    append(AdCampaignColumn.ADVERTIZERID.name()).
    append(" INTEGER NOT NULL").
    append(",").
    append(AdCampaignColumn.NAME.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.STARTDATE.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.ENDDATE.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.DATAURL.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.UPDATEURL.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.VERSION.name()).
    append(" INTEGER NOT NULL").
    append(",").
    append(AdCampaignColumn.INSTALLED.name()).
    append(" INTEGER NOT NULL").
    append(",").
    append(AdCampaignColumn.DOWNLOADID.name()).
    append(" INTEGER NOT NULL").
    append(",").
    append(AdCampaignColumn.QUIZ.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.CONTESTID.name()).
    append(" INTEGER NOT NULL").
    append(",").
    append(AdCampaignColumn.CONTESTJACKPOT.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.CONTESTIMAGEURL.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.CONTESTTERMOFSERVICEURL.name()).
    append(" TEXT").
    append(",").
    append(AdCampaignColumn.ADMOBENABLED.name()).
    append(" INTEGER NOT NULL");
    return sb.append(")").toString();
  }
 
  @Override
  public String dropSql() {
    // IF EXISTS makes this a no-op when the table is absent.
    return "DROP TABLE IF EXISTS " + this.getTableName();
  } 
 
  /**
   * Binds a list of string values to the InsertHelper, one column each
   * @param insertHelper InsertHelper
   * @param row list of values
   */
  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] row) {
    // row must hold at least sixteen entries in AdCampaignColumn order, as getRowValues returns
    // them. Entry i binds to InsertHelper column i+1 because InsertHelper indexes start at 1. A
    // null entry binds SQL NULL: for _id, an INTEGER PRIMARY KEY, SQLite then assigns the key
    // itself, but for the other integer columns NULL violates their NOT NULL constraint. Non-null
    // strings are parsed back to typed values by each column's converter fromString.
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
      bind(2, LongConverter.GET.fromString(row[1]));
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
    
    if (row[5] == null) {
      insertHelper.bindNull(6);
    } else {
      insertHelper.
      bind(6, StringConverter.GET.fromString(row[5]));
    }
    
    if (row[6] == null) {
      insertHelper.bindNull(7);
    } else {
      insertHelper.
      bind(7, StringConverter.GET.fromString(row[6]));
    }
    
    if (row[7] == null) {
      insertHelper.bindNull(8);
    } else {
      insertHelper.
      bind(8, IntegerConverter.GET.fromString(row[7]));
    }
    
    if (row[8] == null) {
      insertHelper.bindNull(9);
    } else {
      insertHelper.
      bind(9, BooleanConverter.GET.fromString(row[8]));
    }
    
    if (row[9] == null) {
      insertHelper.bindNull(10);
    } else {
      insertHelper.
      bind(10, LongConverter.GET.fromString(row[9]));
    }
    
    if (row[10] == null) {
      insertHelper.bindNull(11);
    } else {
      insertHelper.
      bind(11, StringConverter.GET.fromString(row[10]));
    }
    
    if (row[11] == null) {
      insertHelper.bindNull(12);
    } else {
      insertHelper.
      bind(12, IntegerConverter.GET.fromString(row[11]));
    }
    
    if (row[12] == null) {
      insertHelper.bindNull(13);
    } else {
      insertHelper.
      bind(13, StringConverter.GET.fromString(row[12]));
    }
    
    if (row[13] == null) {
      insertHelper.bindNull(14);
    } else {
      insertHelper.
      bind(14, StringConverter.GET.fromString(row[13]));
    }
    
    if (row[14] == null) {
      insertHelper.bindNull(15);
    } else {
      insertHelper.
      bind(15, StringConverter.GET.fromString(row[14]));
    }
    
    if (row[15] == null) {
      insertHelper.bindNull(16);
    } else {
      insertHelper.
      bind(16, BooleanConverter.GET.fromString(row[15]));
    }
  }
  
 
  /**
   * Declaration order is the column order used throughout this class; inserting or reordering a
   * constant shifts fromCursor's positions, every array index, the binding positions in
   * bindRowValues and the order in createSql, so all must change together.
   */
  public enum AdCampaignColumn implements Column {
    _id, ADVERTIZERID, NAME, STARTDATE, ENDDATE, DATAURL, UPDATEURL, VERSION, 
    INSTALLED, DOWNLOADID, QUIZ, CONTESTID, CONTESTJACKPOT, CONTESTIMAGEURL, 
    CONTESTTERMOFSERVICEURL, ADMOBENABLED;
    @Override
    public String asc() {
      // An enum constant's toString is its name unless overridden, so NAME.asc() gives "NAME ASC"
      // and NAME.desc() gives "NAME DESC".
      return this.toString()+" ASC";
    }
    @Override
    public String desc() {
      return this.toString()+" DESC";
    }
  } 
}
