/*
 * Maps StartupAd objects to and from rows of the SQLite table InterstitialVideoAd for the storm
 * TableHelper framework. The typed methods readEntity, toContentValues, addFilters, getRowId and
 * assignRowId do the work, and the Object-typed overrides cast and delegate to them. Rows travel
 * in two forms: Cursor and ContentValues for normal reads and writes, and String arrays
 * (getRowValues, getDefaultValues, bindRowValues) indexed by column position. The enum constant
 * order, the createSql column order and those array indices must all agree, because readEntity and
 * bindRowValues work purely by position.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.StartupAd;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class InterstitialVideoAdTable extends TableHelper {


    /**
     * Returns the row id of the given entity.
     */
    public long getRowId(StartupAd entity) {
        return entity.getId();
    }

    /**
     * Sets the row id of the given entity.
     */
    public void assignRowId(StartupAd entity, long rowId) {
        entity.setId(rowId);
    }

    /**
     * Reads by position, so the cursor must hold all ten columns in createSql order, as a SELECT *
     * on this table does; a projection with fewer or reordered columns would fill the wrong fields
     * or fail.
     */
    public StartupAd readEntity(Cursor c) {
        StartupAd entity = new StartupAd();
        entity.setId(c.getLong(0));
        entity.setAdCampaignId(c.getLong(1));
        entity.setUrl(c.getString(2));
        entity.setImageMedium(c.getString(3));
        entity.setImageSmall(c.getString(4));
        entity.setMinimumPlayback(c.getInt(5));
        entity.setPresentation(c.getInt(6));
        entity.setCapping(c.getInt(7));
        entity.setCappingLeft(c.getInt(8));
        // Column 9 is PLAYED but fills the skippable field; only a stored 1 gives true, so 0 or
        // any other integer, for example 2, reads back as false.
        entity.setSkippable(c.getInt(9) == 1);
        return entity;
    }

    public ContentValues toContentValues(StartupAd entity) {
        ContentValues values = new ContentValues();
        // The current id is written with the other fields, so the row id on the entity is part of
        // every write made from these values.
        values.put("_id", entity.getId());
        values.put("ADCAMPAIGNID", entity.getAdCampaignId());
        values.put("URL", entity.getUrl());
        // The medium image field goes to VIDEO and the small image field to VIDEOURL; readEntity
        // reads positions 3 and 4, which are these same two columns, so the round trip is
        // consistent.
        values.put("VIDEO", entity.getImageMedium());
        values.put("VIDEOURL", entity.getImageSmall());
        values.put("MINIMUMPLAYBACK", entity.getMinimumPlayback());
        values.put("PRESENTATION", entity.getPresentation());
        values.put("CAPPING", entity.getCapping());
        values.put("CAPPINGLEFT", entity.getCappingLeft());
        // Written as 1 or 0, the same encoding that the == 1 test in readEntity expects.
        values.put("PLAYED", entity.isSkippable() ? 1 : 0);
        return values;
    }

    public String getTableName() {
        return "InterstitialVideoAd";
    }

    /**
     * IF NOT EXISTS lets this run against an existing database without touching the table or its
     * rows. URL, VIDEO and VIDEOURL are the only nullable columns; a null in any other column
     * fails its NOT NULL constraint on insert.
     */
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "ADCAMPAIGNID INTEGER NOT NULL,"
                + "URL TEXT,"
                + "VIDEO TEXT,"
                + "VIDEOURL TEXT,"
                + "MINIMUMPLAYBACK INTEGER NOT NULL,"
                + "PRESENTATION INTEGER NOT NULL,"
                + "CAPPING INTEGER NOT NULL,"
                + "CAPPINGLEFT INTEGER NOT NULL,"
                + "PLAYED INTEGER NOT NULL"
                + ")";
    }

    public String upgradeSql(int oldVersion, int newVersion) {
        // No upgrade statement is returned for any pair of versions.
        return null;
    }

    public String dropSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * Entry i of oneRow binds InsertHelper parameter i + 1 because its parameters are 1-based, so
     * oneRow[9] (PLAYED) goes to parameter 10. The array must have at least ten entries in enum
     * order. A null entry binds SQL NULL, which every column except URL, VIDEO and VIDEOURL
     * rejects.
     */
    public void bindRowValues(DatabaseUtils.InsertHelper insert, String[] oneRow) {

        if (oneRow[0] == null) {
            insert.bindNull(1);
        } else {
            insert.bind(1, LongConverter.GET.fromString(oneRow[0]));
        }

        if (oneRow[1] == null) {
            insert.bindNull(2);
        } else {
            insert.bind(2, LongConverter.GET.fromString(oneRow[1]));
        }

        if (oneRow[2] == null) {
            insert.bindNull(3);
        } else {
            insert.bind(3, StringConverter.GET.fromString(oneRow[2]));
        }

        if (oneRow[3] == null) {
            insert.bindNull(4);
        } else {
            insert.bind(4, StringConverter.GET.fromString(oneRow[3]));
        }

        if (oneRow[4] == null) {
            insert.bindNull(5);
        } else {
            insert.bind(5, StringConverter.GET.fromString(oneRow[4]));
        }

        if (oneRow[5] == null) {
            insert.bindNull(6);
        } else {
            insert.bind(6, IntegerConverter.GET.fromString(oneRow[5]));
        }

        if (oneRow[6] == null) {
            insert.bindNull(7);
        } else {
            insert.bind(7, IntegerConverter.GET.fromString(oneRow[6]));
        }

        if (oneRow[7] == null) {
            insert.bindNull(8);
        } else {
            insert.bind(8, IntegerConverter.GET.fromString(oneRow[7]));
        }

        if (oneRow[8] == null) {
            insert.bindNull(9);
        } else {
            insert.bind(9, IntegerConverter.GET.fromString(oneRow[8]));
        }

        if (oneRow[9] == null) {
            insert.bindNull(10);
        } else {
            // The string is parsed by BooleanConverter, so it must be in the form
            // BooleanConverter.toString produces in getRowValues and getDefaultValues.
            insert.bind(10, BooleanConverter.GET.fromString(oneRow[9]));
        }
    }

    /**
     * This and the other Object-typed overrides below cast to StartupAd, so passing any other type
     * throws ClassCastException.
     */
    public Object newInstance(Cursor c) {
        return readEntity(c);
    }

    public ContentValues getEditableValues(Object entity) {
        return toContentValues((StartupAd) entity);
    }

    public Column[] getColumns() {
        return InterstitialVideoAdColumn.values();
    }

    /**
     * The constant order is the column order returned by getColumns and used as the array index in
     * getRowValues, getDefaultValues and bindRowValues; inserting or reordering a constant shifts
     * every one of those mappings. asc and desc build sort clauses from the name, for example
     * CAPPING.asc() gives "CAPPING ASC".
     */
    public enum InterstitialVideoAdColumn implements Column {
        _id, ADCAMPAIGNID, URL, VIDEO, VIDEOURL, MINIMUMPLAYBACK, PRESENTATION, CAPPING, CAPPINGLEFT, PLAYED;

        public String asc() {
            return this.name() + " ASC";
        }

        public String desc() {
            return this.name() + " DESC";
        }
    }

    public Column getIdCol() {
        return InterstitialVideoAdColumn._id;
    }

    /**
     * Query by example: each field is compared with a freshly built StartupAd, and an equality
     * condition is added only where they differ, so a field left at its default is unconstrained
     * and a match on the default value itself cannot be asked for this way. Each eq result is
     * reassigned to q so the conditions accumulate. For example, an example with only adCampaignId
     * set to 7 (default not 7) yields a single condition on ADCAMPAIGNID with 7.
     */
    public Query addFilters(Query q, StartupAd example) {
        StartupAd def = new StartupAd();
        if (example.getId() != def.getId()) {
            q = q.eq(InterstitialVideoAdColumn._id, LongConverter.GET.toSql(example.getId()));
        }
        if (example.getAdCampaignId() != def.getAdCampaignId()) {
            q = q.eq(InterstitialVideoAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(example.getAdCampaignId()));
        }
        if (example.getUrl() != def.getUrl()) {
            q = q.eq(InterstitialVideoAdColumn.URL, StringConverter.GET.toSql(example.getUrl()));
        }
        if (example.getImageMedium() != def.getImageMedium()) {
            q = q.eq(InterstitialVideoAdColumn.VIDEO, StringConverter.GET.toSql(example.getImageMedium()));
        }
        if (example.getImageSmall() != def.getImageSmall()) {
            q = q.eq(InterstitialVideoAdColumn.VIDEOURL, StringConverter.GET.toSql(example.getImageSmall()));
        }
        if (example.getMinimumPlayback() != def.getMinimumPlayback()) {
            q = q.eq(InterstitialVideoAdColumn.MINIMUMPLAYBACK, IntegerConverter.GET.toSql(example.getMinimumPlayback()));
        }
        if (example.getPresentation() != def.getPresentation()) {
            q = q.eq(InterstitialVideoAdColumn.PRESENTATION, IntegerConverter.GET.toSql(example.getPresentation()));
        }
        if (example.getCapping() != def.getCapping()) {
            q = q.eq(InterstitialVideoAdColumn.CAPPING, IntegerConverter.GET.toSql(example.getCapping()));
        }
        if (example.getCappingLeft() != def.getCappingLeft()) {
            q = q.eq(InterstitialVideoAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(example.getCappingLeft()));
        }
        if (example.isSkippable() != def.isSkippable()) {
            q = q.eq(InterstitialVideoAdColumn.PLAYED, BooleanConverter.GET.toSql(example.isSkippable()));
        }

        return q;
    }

    public Query buildFilter(Query q, Object ex) {
        return addFilters(q, (StartupAd) ex);
    }

    public void setId(Object entity, long id) {
        assignRowId((StartupAd) entity, id);
    }

    public long getId(Object entity) {
        return getRowId((StartupAd) entity);
    }

    /**
     * One entry per column in enum order, each taken from a new StartupAd's field and passed
     * through toSql and then toString, giving the string form that getRowValues falls back to and
     * bindRowValues parses.
     */
    public String[] getDefaultValues() {
        int len = this.getColumns().length;
        String[] defaults = new String[len];
        StartupAd dflt = new StartupAd();
        defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getId()));
        defaults[1] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getAdCampaignId()));
        defaults[2] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getUrl()));
        defaults[3] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getImageMedium()));
        defaults[4] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getImageSmall()));
        defaults[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getMinimumPlayback()));
        defaults[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getPresentation()));
        defaults[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getCapping()));
        defaults[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getCappingLeft()));
        defaults[9] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(dflt.isSkippable()));


        return defaults;
    }

    /**
     * Looks columns up by name rather than position, so the cursor may hold any subset in any
     * order; a column that is absent gets index -1 and takes the value from getDefaultValues
     * instead.
     */
    public String[] getRowValues(Cursor c) {
        int len = this.getColumns().length;
        String[] values = new String[len];
        String[] defaults = this.getDefaultValues();
        int colIdx = c.getColumnIndex("_id");
        values[0] = colIdx < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        int colIdx1 = c.getColumnIndex("ADCAMPAIGNID");
        values[1] = colIdx1 < 0 ? defaults[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx1));
        int colIdx2 = c.getColumnIndex("URL");
        values[2] = colIdx2 < 0 ? defaults[2] : StringConverter.GET.toString(getStringOrNull(c, colIdx2));
        int colIdx3 = c.getColumnIndex("VIDEO");
        values[3] = colIdx3 < 0 ? defaults[3] : StringConverter.GET.toString(getStringOrNull(c, colIdx3));
        int colIdx4 = c.getColumnIndex("VIDEOURL");
        values[4] = colIdx4 < 0 ? defaults[4] : StringConverter.GET.toString(getStringOrNull(c, colIdx4));
        int colIdx5 = c.getColumnIndex("MINIMUMPLAYBACK");
        values[5] = colIdx5 < 0 ? defaults[5] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx5));
        int colIdx6 = c.getColumnIndex("PRESENTATION");
        values[6] = colIdx6 < 0 ? defaults[6] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx6));
        int colIdx7 = c.getColumnIndex("CAPPING");
        values[7] = colIdx7 < 0 ? defaults[7] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx7));
        int colIdx8 = c.getColumnIndex("CAPPINGLEFT");
        values[8] = colIdx8 < 0 ? defaults[8] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx8));

        int colIdx9 = c.getColumnIndex("PLAYED");
        // PLAYED is read as an int and turned into BooleanConverter's string form, which
        // bindRowValues parses back at index 9.
        values[9] = colIdx9 < 0 ? defaults[9] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx9));

        return values;
    }
}
