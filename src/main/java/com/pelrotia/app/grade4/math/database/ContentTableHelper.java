/*
 * Maps Content objects to and from rows of a SQLite table named Content with fifteen columns in
 * one fixed order. The enum order, the cursor positions in fromCursor, the array slots in
 * getDefaultValues and getRowValues, the 1-based bind positions in bindRowValues and the column
 * list in createSql all follow that order, so adding or moving a column means changing every one
 * of them. The overridden methods take an untyped entity, cast it to Content and hand it to a
 * typed helper. getRowValues turns a row into strings and bindRowValues binds such strings back
 * into an insert; columns absent from the cursor take a fresh Content's defaults.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Content;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Holds no fields, so each method depends only on its arguments and one instance can serve any
 * number of calls.
 */
public class ContentTableHelper extends TableHelper {


    /**
     * Returns the row id the object already carries; getId routes through it.
     */
    public long idOf(Content content) {
    	return content.getRowId();
    };

	/**
	 * Reads by position, not by name, so the cursor must carry all fifteen columns in enum order,
	 * as a select of every column from the table made by createSql does. INSTALLED becomes true
	 * only when the stored int is exactly 1; 0 or any other value gives false.
	 */
	public Content fromCursor(Cursor cursor) {
		Content o = new Content();
		o.setRowId( cursor.getLong(0) );
		o.setName( cursor.getString(1) );
		o.setVersion( cursor.getFloat(2) );
		o.setDownloadUrl( cursor.getString(3) );
		o.setFileSize( cursor.getLong(4) );
		o.setInstalled( cursor.getInt(5) == 1 );
		o.setUpdateUrl( cursor.getString(6) );
		o.setUid( cursor.getString(7) );
		o.setKey( cursor.getString(8) );
		o.setPackageSize( cursor.getLong(9) );
		o.setCapping( cursor.getInt(10) );
		o.setPrepackagedId( cursor.getLong(11) );
		o.setTimestamp( cursor.getLong(12) );
		o.setCode( cursor.getString(13) );
		o.setAltCode( cursor.getString(14) );
		return o;
	};

    /**
     * Adds an equality condition only for fields whose value differs from a freshly built Content,
     * so a field left at its default means "match anything". For example, a Content whose only
     * change is installed set to true adds just an INSTALLED condition. A field deliberately set
     * to its default value therefore cannot be matched with this method.
     */
    public Query addFilters(Query query, Content content) {
    	// Baseline of default values that each field is compared against.
    	Content clean = new Content();
    	if (content.getRowId() != clean.getRowId())
    		query = query.eq(ContentColumn._id, LongConverter.GET.toSql(content.getRowId()));
    	if (content.getName() != clean.getName())
    		query = query.eq(ContentColumn.NAME, StringConverter.GET.toSql(content.getName()));
    	if (content.getVersion() != clean.getVersion())
    		query = query.eq(ContentColumn.VERSION, FloatConverter.GET.toSql(content.getVersion()));
    	if (content.getDownloadUrl() != clean.getDownloadUrl())
    		query = query.eq(ContentColumn.LASTFULL, StringConverter.GET.toSql(content.getDownloadUrl()));
    	if (content.getRefreshInterval() != clean.getRefreshInterval())
    		query = query.eq(ContentColumn.DOWNLOADID, LongConverter.GET.toSql(content.getRefreshInterval()));
    	if (content.isInstalled() != clean.isInstalled())
    		query = query.eq(ContentColumn.INSTALLED, BooleanConverter.GET.toSql(content.isInstalled()));
    	if (content.getUpdateUrl() != clean.getUpdateUrl())
    		query = query.eq(ContentColumn.UPDATEURL, StringConverter.GET.toSql(content.getUpdateUrl()));
    	if (content.getUid() != clean.getUid())
    		query = query.eq(ContentColumn.UNIQUEID, StringConverter.GET.toSql(content.getUid()));
    	if (content.getKey() != clean.getKey())
    		query = query.eq(ContentColumn.INAPPCODE, StringConverter.GET.toSql(content.getKey()));
    	if (content.getPackageSize() != clean.getPackageSize())
    		query = query.eq(ContentColumn.LASTFULLSIZE, LongConverter.GET.toSql(content.getPackageSize()));
    	if (content.getCapping() != clean.getCapping())
    		query = query.eq(ContentColumn.FREECHAPTERS, IntegerConverter.GET.toSql(content.getCapping()));
    	if (content.getPrepackagedId() != clean.getPrepackagedId())
    		query = query.eq(ContentColumn.PREPACKAGEDPOSITION, LongConverter.GET.toSql(content.getPrepackagedId()));
    	if (content.getTimestamp() != clean.getTimestamp())
    		query = query.eq(ContentColumn.POSITION, LongConverter.GET.toSql(content.getTimestamp()));
    	if (content.getCode() != clean.getCode())
    		query = query.eq(ContentColumn.LICENSEEXPIRATION, StringConverter.GET.toSql(content.getCode()));
    	if (content.getAltCode() != clean.getAltCode())
    		query = query.eq(ContentColumn.LICENSECODE, StringConverter.GET.toSql(content.getAltCode()));
    	return query;
    }

    /**
     * Writes the given id into the object; setId routes through it.
     */
    public void assignId(Content content, long id) {
    	content.setRowId(id);
    }

    /**
     * Each constant's name() is the SQL column name and its ordinal is the cursor index and array
     * slot used elsewhere, so renaming or reordering constants must match createSql and the string
     * keys in toContentValues and getRowValues.
     */
    public enum ContentColumn implements Column {
        _id,
        NAME,
        VERSION,
        LASTFULL,
        DOWNLOADID,
        INSTALLED,
        UPDATEURL,
        UNIQUEID,
        INAPPCODE,
        LASTFULLSIZE,
        FREECHAPTERS,
        PREPACKAGEDPOSITION,
        POSITION,
        LICENSEEXPIRATION,
        LICENSECODE,
    	;

        /**
         * For example NAME.asc() returns "NAME ASC", ready for an ORDER BY clause.
         */
        public String asc() {
            return name() + " ASC";
        }
        public String desc() {
            return name() + " DESC";
        }
    }

    public ContentTableHelper() {}

    /**
     * Writes every column including _id, with INSTALLED as 1 or 0 to match the check in
     * fromCursor. The getter and column names differ for several fields, for example
     * getDownloadUrl goes to LASTFULL and getRefreshInterval to DOWNLOADID.
     */
    public ContentValues toContentValues(Content content) {
    	ContentValues values = new ContentValues();
		values.put( "_id", content.getRowId() );
		values.put( "NAME", content.getName() );
		values.put( "VERSION", content.getVersion() );
		values.put( "LASTFULL", content.getDownloadUrl() );
		values.put( "DOWNLOADID", content.getRefreshInterval() );
		values.put( "INSTALLED", content.isInstalled() ? 1 : 0 );
		values.put( "UPDATEURL", content.getUpdateUrl() );
		values.put( "UNIQUEID", content.getUid() );
		values.put( "INAPPCODE", content.getKey() );
		values.put( "LASTFULLSIZE", content.getPackageSize() );
		values.put( "FREECHAPTERS", content.getCapping() );
		values.put( "PREPACKAGEDPOSITION", content.getPrepackagedId() );
		values.put( "POSITION", content.getTimestamp() );
		values.put( "LICENSEEXPIRATION", content.getCode() );
		values.put( "LICENSECODE", content.getAltCode() );
    	return values;
    }

    /**
     * Casts without a check, so any entity that is not a Content throws ClassCastException here;
     * the same holds for the other casting overrides below.
     */
    @Override
    public Query buildFilter(Query query, Object entity) {
    	return addFilters(query, (Content)entity);
    }

    @Override
    public ContentValues getEditableValues(Object entity) {
    	return toContentValues((Content) entity);
    }

    /**
     * The id column is _id, which createSql declares INTEGER PRIMARY KEY AUTOINCREMENT.
     */
    public Column getIdCol() {
        return ContentColumn._id;
    }

    @Override
    public String getTableName() {
        // Must match the table name written in createSql and dropSql.
        return "Content";
    }

    /**
     * Builds one string per column from a new Content's field values, each run through its
     * column's converter into SQL form and then into a string, so slot i holds the default for the
     * column with ordinal i. The array length comes from getColumns, so it stays fifteen.
     */
    @Override
    public String[] getDefaultValues() {
    	String[] defaultValues = new String[getColumns().length];
    	Content clean = new Content();
    	defaultValues[0] = LongConverter.GET.toString( LongConverter.GET.toSql(clean.getRowId()) );
    	defaultValues[1] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getName()) );
    	defaultValues[2] = FloatConverter.GET.toString( FloatConverter.GET.toSql(clean.getVersion()) );
    	defaultValues[3] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getDownloadUrl()) );
    	defaultValues[4] = LongConverter.GET.toString( LongConverter.GET.toSql(clean.getRefreshInterval()) );
    	defaultValues[5] = BooleanConverter.GET.toString( BooleanConverter.GET.toSql(clean.isInstalled()) );
    	defaultValues[6] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getUpdateUrl()) );
    	defaultValues[7] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getUid()) );
    	defaultValues[8] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getKey()) );
    	defaultValues[9] = LongConverter.GET.toString( LongConverter.GET.toSql(clean.getPackageSize()) );
    	defaultValues[10] = IntegerConverter.GET.toString( IntegerConverter.GET.toSql(clean.getCapping()) );
    	defaultValues[11] = LongConverter.GET.toString( LongConverter.GET.toSql(clean.getPrepackagedId()) );
    	defaultValues[12] = LongConverter.GET.toString( LongConverter.GET.toSql(clean.getTimestamp()) );
    	defaultValues[13] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getCode()) );
    	defaultValues[14] = StringConverter.GET.toString( StringConverter.GET.toSql(clean.getAltCode()) );
    	return defaultValues;
    }

    @Override
    public Column[] getColumns() {
        return ContentColumn.values();
    }

    @Override
    public long getId(Object entity) {
        return idOf((Content)entity);
    }

    @Override
    public String[] getRowValues(Cursor cursor) {
    	String[] values = new String[getColumns().length];
    	// Defaults are computed once per call, even when every column is present.
    	String[] defaults = getDefaultValues();
    	int idx;
    	idx = cursor.getColumnIndex("_id");
    	values[0] = idx < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("NAME");
    	values[1] = idx < 0 ? defaults[1] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("VERSION");
    	values[2] = idx < 0 ? defaults[2] : FloatConverter.GET.toString(getFloatOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("LASTFULL");
    	values[3] = idx < 0 ? defaults[3] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("DOWNLOADID");
    	values[4] = idx < 0 ? defaults[4] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("INSTALLED");
    	// INSTALLED is stored as an integer, so it is read as an int and handed to
    	// BooleanConverter rather than read as a boolean.
    	values[5] = idx < 0 ? defaults[5] : BooleanConverter.GET.toString(getIntOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("UPDATEURL");
    	values[6] = idx < 0 ? defaults[6] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("UNIQUEID");
    	values[7] = idx < 0 ? defaults[7] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("INAPPCODE");
    	values[8] = idx < 0 ? defaults[8] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("LASTFULLSIZE");
    	values[9] = idx < 0 ? defaults[9] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("FREECHAPTERS");
    	values[10] = idx < 0 ? defaults[10] : IntegerConverter.GET.toString(getIntOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("PREPACKAGEDPOSITION");
    	values[11] = idx < 0 ? defaults[11] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("POSITION");
    	values[12] = idx < 0 ? defaults[12] : LongConverter.GET.toString(getLongOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("LICENSEEXPIRATION");
    	values[13] = idx < 0 ? defaults[13] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	idx = cursor.getColumnIndex("LICENSECODE");
    	values[14] = idx < 0 ? defaults[14] : StringConverter.GET.toString(getStringOrNull(cursor, idx));
    	return values;
    }

    @Override
    public Object newInstance(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    public void setId(Object entity, long id) {
    	assignId((Content)entity, id);
    }

    /**
     * Binds rowValues[i] to parameter i+1, because InsertHelper parameter indexes start at 1; for
     * example rowValues[5], INSTALLED, goes to index 6. A null entry binds SQL NULL, which the NOT
     * NULL columns in createSql reject; any other entry is parsed back with the converter for that
     * column's type. Expects the fifteen-slot array produced by getRowValues.
     */
    public void bindRowValues(DatabaseUtils.InsertHelper inserter, String[] rowValues) {
    	if (rowValues[0] == null) {
        	inserter.bindNull(1);
    	} else {
        	inserter.bind(1, LongConverter.GET.fromString(rowValues[0]).longValue());
    	}
    	if (rowValues[1] == null) {
        	inserter.bindNull(2);
    	} else {
        	inserter.bind(2, StringConverter.GET.fromString(rowValues[1]));
    	}
    	if (rowValues[2] == null) {
        	inserter.bindNull(3);
    	} else {
        	inserter.bind(3, FloatConverter.GET.fromString(rowValues[2]).floatValue());
    	}
    	if (rowValues[3] == null) {
        	inserter.bindNull(4);
    	} else {
        	inserter.bind(4, StringConverter.GET.fromString(rowValues[3]));
    	}
    	if (rowValues[4] == null) {
        	inserter.bindNull(5);
    	} else {
        	inserter.bind(5, LongConverter.GET.fromString(rowValues[4]).longValue());
    	}
    	if (rowValues[5] == null) {
        	inserter.bindNull(6);
    	} else {
        	// The boolean is bound as its int value, matching the integer form toContentValues
        	// writes for INSTALLED.
        	inserter.bind(6, BooleanConverter.GET.fromString(rowValues[5]).intValue());
    	}
    	if (rowValues[6] == null) {
        	inserter.bindNull(7);
    	} else {
        	inserter.bind(7, StringConverter.GET.fromString(rowValues[6]));
    	}
    	if (rowValues[7] == null) {
        	inserter.bindNull(8);
    	} else {
        	inserter.bind(8, StringConverter.GET.fromString(rowValues[7]));
    	}
    	if (rowValues[8] == null) {
        	inserter.bindNull(9);
    	} else {
        	inserter.bind(9, StringConverter.GET.fromString(rowValues[8]));
    	}
    	if (rowValues[9] == null) {
        	inserter.bindNull(10);
    	} else {
        	inserter.bind(10, LongConverter.GET.fromString(rowValues[9]).longValue());
    	}
    	if (rowValues[10] == null) {
        	inserter.bindNull(11);
    	} else {
        	// FREECHAPTERS is bound as an int, unlike the long columns around it, matching the
        	// IntegerConverter used for it when reading.
        	inserter.bind(11, IntegerConverter.GET.fromString(rowValues[10]).intValue());
    	}
    	if (rowValues[11] == null) {
        	inserter.bindNull(12);
    	} else {
        	inserter.bind(12, LongConverter.GET.fromString(rowValues[11]).longValue());
    	}
    	if (rowValues[12] == null) {
        	inserter.bindNull(13);
    	} else {
        	inserter.bind(13, LongConverter.GET.fromString(rowValues[12]).longValue());
    	}
    	if (rowValues[13] == null) {
        	inserter.bindNull(14);
    	} else {
        	inserter.bind(14, StringConverter.GET.fromString(rowValues[13]));
    	}
    	if (rowValues[14] == null) {
        	inserter.bindNull(15);
    	} else {
        	inserter.bind(15, StringConverter.GET.fromString(rowValues[14]));
    	}
    }

    @Override
    public String createSql() {
        // Column order matches the enum. Only NAME, LASTFULL, UPDATEURL, UNIQUEID, INAPPCODE,
        // LICENSEEXPIRATION and LICENSECODE allow NULL, so every numeric column and INSTALLED must
        // always have a value. IF NOT EXISTS makes running it against an existing table do
        // nothing.
        return "CREATE TABLE IF NOT EXISTS Content(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,VERSION REAL NOT NULL,LASTFULL TEXT,DOWNLOADID INTEGER NOT NULL,INSTALLED INTEGER NOT NULL,UPDATEURL TEXT,UNIQUEID TEXT,INAPPCODE TEXT,LASTFULLSIZE INTEGER NOT NULL,FREECHAPTERS INTEGER NOT NULL,PREPACKAGEDPOSITION INTEGER NOT NULL,POSITION INTEGER NOT NULL,LICENSEEXPIRATION TEXT,LICENSECODE TEXT)";
    }

	@Override
	public String dropSql() {
		// IF EXISTS keeps dropping a table that is not there from being an error.
		return "DROP TABLE IF EXISTS Content";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}
}
