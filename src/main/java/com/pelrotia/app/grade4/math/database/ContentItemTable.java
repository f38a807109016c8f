/*
 * Converts between Lesson objects and Theme rows for the storm TableHelper base. A row appears in
 * two positional forms: newInstance reads cursor columns by index, while getRowValues,
 * bindRowValues and getDefaultValues use string arrays indexed by ContentItemColumns ordinal.
 * getRowValues takes an entry from getDefaultValues whenever the cursor lacks a column.
 * getEditableValues writes by column name, and buildFilter turns the fields of an example Lesson
 * that differ from a new one into equality conditions. The enum order, the createSql column list
 * and every one of these indexes must change together.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Lesson;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Maps Lesson objects (themes) to rows of the Theme table. ORDERINCONTENT holds order, IDCONTENT
 * holds lastUpdated, UNIQUEID holds videoUrl (the theme id), CONTENTUID holds imageUrl (the
 * content uid), INAPPCODE holds sortKey, STARTDATE holds iconUrl and ENDDATE holds bannerUrl.
 */
public class ContentItemTable extends TableHelper<Lesson> {

    /**
     * The constant order is the column order of createSql and of every positional index below.
     */
    public enum ContentItemColumns implements Column {
        /**
         * Ordinal i is array index i and insert parameter i + 1, so _id is 0 and STARTDATE is 8.
         */
        _id, ORDERINCONTENT, TITLE, IDCONTENT, UNIQUEID, CONTENTUID, INAPPCODE, ENDDATE, STARTDATE;

        @Override
        public String asc() {
            // Gives an ORDER BY fragment, for example INAPPCODE ASC.
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS makes a repeated call harmless. ORDERINCONTENT and IDCONTENT are NOT NULL,
        // while the text columns may hold null.
        return "CREATE TABLE IF NOT EXISTS Theme(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINCONTENT INTEGER NOT NULL,TITLE TEXT,IDCONTENT INTEGER NOT NULL,UNIQUEID TEXT,CONTENTUID TEXT,INAPPCODE TEXT,ENDDATE TEXT,STARTDATE TEXT)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Theme";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every pair of versions.
        return null;
    }

    @Override
    public String getTableName() {
        return "Theme";
    }

    @Override
    public Column getIdCol() {
        return ContentItemColumns._id;
    }

    @Override
    public Column[] getColumns() {
        return ContentItemColumns.values();
    }

    @Override
    public long getId(Lesson item) {
        return item.getId();
    }

    @Override
    public void setId(Lesson item, long id) {
        item.setId(id);
    }

    @Override
    public ContentValues getEditableValues(Lesson item) {
        ContentValues values = new ContentValues();
        // _id is put along with the other fields, so the Lesson's current id is written into the
        // row.
        values.put("_id", item.getId());
        values.put("ORDERINCONTENT", item.getOrder());
        values.put("TITLE", item.getTitle());
        values.put("IDCONTENT", item.getLastUpdated());
        values.put("UNIQUEID", item.getVideoUrl());
        values.put("CONTENTUID", item.getImageUrl());
        values.put("INAPPCODE", item.getSortKey());
        values.put("ENDDATE", item.getEndText());
        values.put("STARTDATE", item.getStartText());
        return values;
    }

    /**
     * Reads by position, so the cursor must hold all nine columns in table order, as a SELECT *
     * on a Theme table built by createSql does.
     */
    @Override
    public Lesson newInstance(Cursor cursor) {
        Lesson lesson = new Lesson();
        // Index 0 is _id and index 8 is STARTDATE, as in the enum.
        lesson.setId(cursor.getLong(0));
        lesson.setOrder(cursor.getInt(1));
        lesson.setTitle(cursor.getString(2));
        lesson.setLastUpdated(cursor.getLong(3));
        lesson.setVideoUrl(cursor.getString(4));
        lesson.setImageUrl(cursor.getString(5));
        lesson.setSortKey(cursor.getString(6));
        // Column 7 (ENDDATE) goes to bannerUrl and column 8 (STARTDATE) goes to iconUrl.
        lesson.setBannerUrl(cursor.getString(7));
        lesson.setIconUrl(cursor.getString(8));
        return lesson;
    }

    /**
     * Query by example: each field that differs from a new Lesson adds an equality condition.
     */
    @Override
    public Query<Lesson> buildFilter(Query<Lesson> query, Lesson item) {
        // A new Lesson supplies the default of each field, and only fields that differ from it add
        // a condition; an example with just the order set filters on ORDERINCONTENT alone.
        Lesson dflt = new Lesson();
        if (item.getId() != dflt.getId())
            query = query.eq(ContentItemColumns._id, LongConverter.GET.toSql(item.getId()));
        if (item.getOrder() != dflt.getOrder())
            query = query.eq(ContentItemColumns.ORDERINCONTENT, IntegerConverter.GET.toSql(item.getOrder()));
        if (item.getTitle() != dflt.getTitle())
            query = query.eq(ContentItemColumns.TITLE, StringConverter.GET.toSql(item.getTitle()));
        if (item.getLastUpdated() != dflt.getLastUpdated())
            query = query.eq(ContentItemColumns.IDCONTENT, LongConverter.GET.toSql(item.getLastUpdated()));
        if (item.getVideoUrl() != dflt.getVideoUrl())
            query = query.eq(ContentItemColumns.UNIQUEID, StringConverter.GET.toSql(item.getVideoUrl()));
        if (item.getImageUrl() != dflt.getImageUrl())
            query = query.eq(ContentItemColumns.CONTENTUID, StringConverter.GET.toSql(item.getImageUrl()));
        if (item.getSortKey() != dflt.getSortKey())
            query = query.eq(ContentItemColumns.INAPPCODE, StringConverter.GET.toSql(item.getSortKey()));
        if (item.getEndText() != dflt.getEndText())
            query = query.eq(ContentItemColumns.ENDDATE, StringConverter.GET.toSql(item.getEndText()));
        if (item.getStartText() != dflt.getStartText())
            query = query.eq(ContentItemColumns.STARTDATE, StringConverter.GET.toSql(item.getStartText()));
        // If no field differs, the query comes back with no conditions added.
        return query;
    }

    /**
     * Columns are found by name; a column the cursor lacks takes its getDefaultValues entry.
     */
    @Override
    public String[] getRowValues(Cursor c) {
        // Both arrays have one entry per enum constant, nine in all.
        String[] values = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        for (ContentItemColumns column : ContentItemColumns.values()) {
            int i = column.ordinal();
            // getColumnIndex returns -1 for a column the cursor lacks, and that selects the
            // default.
            int idx = c.getColumnIndex(column.name());
            if (idx < 0) {
                values[i] = defaults[i];
            } else if (column == ContentItemColumns._id || column == ContentItemColumns.IDCONTENT) {
                // _id and IDCONTENT are the only long columns and ORDERINCONTENT is the only int
                // column; bindRowValues must use the same converter for each index.
                values[i] = LongConverter.GET.toString(getLongOrNull(c, idx));
            } else if (column == ContentItemColumns.ORDERINCONTENT) {
                values[i] = IntegerConverter.GET.toString(getIntOrNull(c, idx));
            } else {
                values[i] = StringConverter.GET.toString(getStringOrNull(c, idx));
            }
        }
        return values;
    }

    /**
     * Entry i binds to parameter i + 1; a null entry binds SQL NULL.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper inserter, String[] rowValues) {
        for (ContentItemColumns column : ContentItemColumns.values()) {
            int i = column.ordinal();
            if (rowValues[i] == null) {
                // InsertHelper parameters start at 1, hence i + 1: _id binds as parameter 1 and
                // STARTDATE as parameter 9.
                inserter.bindNull(i + 1);
            } else if (column == ContentItemColumns._id || column == ContentItemColumns.IDCONTENT) {
                inserter.bind(i + 1, LongConverter.GET.fromString(rowValues[i]));
            } else if (column == ContentItemColumns.ORDERINCONTENT) {
                inserter.bind(i + 1, IntegerConverter.GET.fromString(rowValues[i]));
            } else {
                inserter.bind(i + 1, StringConverter.GET.fromString(rowValues[i]));
            }
        }
    }

    @Override
    public String[] getDefaultValues() {
        String[] values = new String[getColumns().length];
        Lesson dflt = new Lesson();
        // Each default passes through the same converter as a value read from a cursor, so default
        // entries and read entries share one text form.
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getId()));
        values[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getOrder()));
        values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getTitle()));
        values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getLastUpdated()));
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getVideoUrl()));
        values[5] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getImageUrl()));
        values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getSortKey()));
        values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getEndText()));
        values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getStartText()));
        return values;
    }
}
