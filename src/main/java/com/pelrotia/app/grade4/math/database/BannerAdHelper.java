/*
 * Maps BannerAd objects to and from rows of the BannerAd SQLite table for the storm TableHelper
 * framework. The Object-typed overrides cast to BannerAd and delegate to typed counterparts such
 * as idOf, fromCursor, addFilters, assignId and toContentValues. The enum, createSql, fromCursor,
 * getDefaultValues, bindRowValues and getRowValues all share one column order, from position 0
 * (_id) to position 8 (CAPPINGLEFT). Adding or reordering a column means changing every one of
 * them together. getRowValues and bindRowValues exchange rows as string arrays and use the same
 * converter for each column in both directions.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.BannerAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class BannerAdHelper extends TableHelper {

    /**
     * The declared order sets each column's position, and getColumns returns values() in this
     * order, so its length (9) sizes every string row array.
     */
    public static enum BannerAdColumn implements TableHelper.Column {
        _id,
        ADCAMPAIGNID,
        IMAGESMALL,
        IMAGEMEDIUM,
        IMAGELARGE,
        URL,
        CAPPING,
        DENSITY,
        CAPPINGLEFT;

        /**
         * Builds an ORDER BY fragment from the constant's name; for example, URL gives "URL ASC".
         */
        @Override
        public String asc() {
            return this.name()+" ASC";
        }

        @Override
        public String desc() {
            return this.name()+" DESC";
        }
    };

    @Override
    public long getId(Object o) {
        return idOf((BannerAd) o);
    }

    public long idOf(BannerAd o) {
         return o.getId();
    }

    @Override
    public Object newInstance(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Reads by fixed position rather than by name, so the cursor must return all nine columns in
     * enum order, as a SELECT * over the table from createSql does. A projection with fewer or
     * reordered columns would put values into the wrong fields or fail to read them.
     */
    public BannerAd fromCursor(Cursor cursor) {
        BannerAd d = new BannerAd();
        d.setId(cursor.getLong(0));
        d.setCampaignId(cursor.getLong(1));
        d.setImageSmall(cursor.getString(2));
        d.setImageMedium(cursor.getString(3));
        d.setImageLarge(cursor.getString(4));
        d.setUrl(cursor.getString(5));
        d.setCapping(cursor.getInt(6));
        d.setDensity(cursor.getDouble(7));
        d.setCappingLeft(cursor.getInt(8));
        return d;
    }


    @Override
    public Query buildFilter(Query q, Object o) {
        return addFilters(q, (BannerAd) o);
    }

    /**
     * Builds a query by example. Each field is compared with the same field of a freshly
     * constructed BannerAd, and only a field that differs adds an equality condition, chained onto
     * q in column order. A filter whose only changed field is campaign id 7 yields just
     * ADCAMPAIGNID = 7. A filter that matches the defaults everywhere returns q unchanged.
     */
    public Query addFilters(Query q, BannerAd filter) {
        BannerAd defaultInstance = new BannerAd();
        if (filter.getId() != defaultInstance.getId()) {
            q = q.eq(getIdCol(), LongConverter.GET.toSql(filter.getId()));
        }
        if (filter.getCampaignId() != defaultInstance.getCampaignId()) {
            q = q.eq(BannerAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(filter.getCampaignId()));
        }
        if (filter.getImageSmall() != defaultInstance.getImageSmall()) {
            q = q.eq(BannerAdColumn.IMAGESMALL, StringConverter.GET.toSql(filter.getImageSmall()));
        }
        if (filter.getImageMedium() != defaultInstance.getImageMedium()) {
            q = q.eq(BannerAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(filter.getImageMedium()));
        }
        if (filter.getImageLarge() != defaultInstance.getImageLarge()) {
            q = q.eq(BannerAdColumn.IMAGELARGE, StringConverter.GET.toSql(filter.getImageLarge()));
        }
        if (filter.getUrl() != defaultInstance.getUrl()) {
            q = q.eq(BannerAdColumn.URL, StringConverter.GET.toSql(filter.getUrl()));
        }
        if (filter.getCapping() != defaultInstance.getCapping()) {
            q = q.eq(BannerAdColumn.CAPPING, IntegerConverter.GET.toSql(filter.getCapping()));
        }
        if (filter.getDensity() != defaultInstance.getDensity()) {
            q = q.eq(BannerAdColumn.DENSITY, DoubleConverter.GET.toSql(filter.getDensity()));
        }
        if (filter.getCappingLeft() != defaultInstance.getCappingLeft()) {
            q = q.eq(BannerAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(filter.getCappingLeft()));
        }
        return q;
    }


    @Override
    public void setId(Object bean, long id) {
        assignId((BannerAd) bean, id);
    }
    public void assignId(BannerAd o, long id) {
        o.setId(id);
    }

    @Override
    public TableHelper.Column getIdCol() {
        return BannerAdColumn._id;
    }

    @Override
    public TableHelper.Column[] getColumns() {
        return BannerAdColumn.values();
    }

    /**
     * Produces the per-column fallback strings that getRowValues uses. Each comes from a new
     * BannerAd's field value, passed through that column's converter to its SQL form and then to a
     * string, so the fallbacks follow whatever defaults the model class sets.
     */
    @Override
    public String[] getDefaultValues() {
        String[] row = new String[getColumns().length];
        BannerAd defaultInstance = new BannerAd();
        row[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultInstance.getId()));
        row[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultInstance.getCampaignId()));
        row[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getImageSmall()));
        row[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getImageMedium()));
        row[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getImageLarge()));
        row[5] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getUrl()));
        row[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultInstance.getCapping()));
        row[7] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(defaultInstance.getDensity()));
        row[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultInstance.getCappingLeft()));
        return row;
    }

    @Override
    public String createSql() {
        // The id column name comes from getIdCol(), whose enum toString is its name, _id. Only the
        // four TEXT columns accept NULL; every other column is declared NOT NULL.
        return "CREATE TABLE IF NOT EXISTS BannerAd("+getIdCol() +" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,CAPPING INTEGER NOT NULL,DENSITY REAL NOT NULL,CAPPINGLEFT INTEGER NOT NULL" + ")";
    }

    @Override
    public ContentValues getEditableValues(Object o) {
        return toContentValues((BannerAd) o);
    }

    /**
     * The keys are literal column names and must match the enum names exactly. _id is included, so
     * the values also carry the object's current id.
     */
    public ContentValues toContentValues(BannerAd o) {
        ContentValues cv = new ContentValues();
        cv.put("_id", o.getId());
        cv.put("ADCAMPAIGNID", o.getCampaignId());
        cv.put("IMAGESMALL", o.getImageSmall());
        cv.put("IMAGEMEDIUM", o.getImageMedium());
        cv.put("IMAGELARGE", o.getImageLarge());
        cv.put("URL", o.getUrl());
        cv.put("CAPPING", o.getCapping());
        cv.put("DENSITY", o.getDensity());
        cv.put("CAPPINGLEFT", o.getCappingLeft());
        return cv;
    }

    /**
     * pinnedValues is indexed from 0 in column order, while InsertHelper bind positions start at
     * 1, so element i binds to position i+1. A null element binds SQL NULL, which the NOT NULL
     * columns from createSql do not accept.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insertHelper, String[] pinnedValues) {
        if(pinnedValues[0] == null) {
            insertHelper.bindNull(1);
        } else {
            insertHelper.bind(1, LongConverter.GET.fromString(pinnedValues[0]));
        }
        if(pinnedValues[1] == null) {
            insertHelper.bindNull(2);
        } else {
            insertHelper.bind(2, LongConverter.GET.fromString(pinnedValues[1]));
        }
        if(pinnedValues[2] == null) {
            insertHelper.bindNull(3);
        } else {
            insertHelper.bind(3, StringConverter.GET.fromString(pinnedValues[2]));
        }
        if(pinnedValues[3] == null) {
            insertHelper.bindNull(4);
        } else {
            insertHelper.bind(4, StringConverter.GET.fromString(pinnedValues[3]));
        }
        if(pinnedValues[4] == null) {
            insertHelper.bindNull(5);
        } else {
            insertHelper.bind(5, StringConverter.GET.fromString(pinnedValues[4]));
        }
        if(pinnedValues[5] == null) {
            insertHelper.bindNull(6);
        } else {
            insertHelper.bind(6, StringConverter.GET.fromString(pinnedValues[5]));
        }
        if(pinnedValues[6] == null) {
            insertHelper.bindNull(7);
        } else {
            insertHelper.bind(7, IntegerConverter.GET.fromString(pinnedValues[6]));
        }
        if(pinnedValues[7] == null) {
            insertHelper.bindNull(8);
        } else {
            insertHelper.bind(8, DoubleConverter.GET.fromString(pinnedValues[7]));
        }
        if(pinnedValues[8] == null) {
            insertHelper.bindNull(9);
        } else {
            insertHelper.bind(9, IntegerConverter.GET.fromString(pinnedValues[8]));
        }
    }

    /**
     * Turns the cursor's current row into strings in column order, looking each column up by name,
     * so the cursor may hold the columns in any order. A column missing from the cursor
     * (getColumnIndex returns -1) takes its value from getDefaultValues, and a present column is
     * read through the OrNull helpers before conversion. For example, a cursor without DENSITY
     * yields result[7] equal to the default density string.
     */
    @Override
    public String[] getRowValues(Cursor cursor) {
        String[] result = new String[getColumns().length];
        // Computed once per call, even when every column is present in the cursor.
        String[] dflts = getDefaultValues();
        int columnIndex;
        columnIndex = cursor.getColumnIndex("_id");
        result[0] = columnIndex < 0? dflts[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("ADCAMPAIGNID");
        result[1] = columnIndex < 0? dflts[1] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("IMAGESMALL");
        result[2] = columnIndex < 0? dflts[2] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("IMAGEMEDIUM");
        result[3] = columnIndex < 0? dflts[3] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("IMAGELARGE");
        result[4] = columnIndex < 0? dflts[4] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("URL");
        result[5] = columnIndex < 0? dflts[5] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("CAPPING");
        result[6] = columnIndex < 0? dflts[6] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("DENSITY");
        result[7] = columnIndex < 0? dflts[7] : DoubleConverter.GET.toString(getDoubleOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("CAPPINGLEFT");
        result[8] = columnIndex < 0? dflts[8] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        return result;
    }

    @Override
    public String getTableName() {
        return "BannerAd";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS BannerAd";
	}

	/**
	 * Returns no upgrade statement for any pair of versions.
	 */
	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}
}
