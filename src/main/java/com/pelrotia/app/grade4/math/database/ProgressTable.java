/*
 * Converts between Progress objects and Score rows for the storm TableHelper base, with the five
 * columns written out one by one instead of in a loop. newInstance reads by cursor index, and
 * getRowValues and bindRowValues work on string arrays indexed like ProgressColumns.
 * getDefaultValues supplies an entry whenever the cursor lacks a column. buildFilter builds a
 * query by example from the fields of a Progress that differ from a new one. Changing a column
 * means changing the enum, createSql and every hard-coded index together.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Progress;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Maps Progress objects to rows of the Score table, one per player and content. CONTENTUID holds
 * name, LEVEL holds level, POINTS holds score and USERID holds elapsed (the player id).
 */
public class ProgressTable extends TableHelper<Progress> {

    /**
     * The constant order is the column order of createSql and of every positional index below.
     */
    public enum ProgressColumns implements Column {
        /**
         * The indexes run from 0 to 4 in this order: _id, CONTENTUID, LEVEL, POINTS, USERID.
         */
        _id, CONTENTUID, LEVEL, POINTS, USERID;

        @Override
        public String asc() {
            // Gives an ORDER BY fragment, for example POINTS ASC.
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String createSql() {
        // Only CONTENTUID may hold null; LEVEL, POINTS and USERID are NOT NULL integers.
        return "CREATE TABLE IF NOT EXISTS Score(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,CONTENTUID TEXT,LEVEL INTEGER NOT NULL,POINTS INTEGER NOT NULL,USERID INTEGER NOT NULL)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Score";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every pair of versions.
        return null;
    }

    @Override
    public String getTableName() {
        return "Score";
    }

    @Override
    public Column getIdCol() {
        return ProgressColumns._id;
    }

    @Override
    public Column[] getColumns() {
        return ProgressColumns.values();
    }

    @Override
    public long getId(Progress item) {
        return item.getId();
    }

    @Override
    public void setId(Progress item, long id) {
        item.setId(id);
    }

    @Override
    public ContentValues getEditableValues(Progress item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        // Field and column names differ here: name goes to CONTENTUID, score to POINTS and elapsed
        // to USERID.
        values.put("CONTENTUID", item.getName());
        values.put("LEVEL", item.getLevel());
        values.put("POINTS", item.getScore());
        values.put("USERID", item.getElapsed());
        return values;
    }

    /**
     * Reads by position, so the cursor must hold the five columns in table order.
     */
    @Override
    public Progress newInstance(Cursor cursor) {
        Progress progress = new Progress();
        // Index 4 is USERID, read as a long into elapsed, which matches the LongConverter used for
        // that column in the other methods.
        progress.setId(cursor.getLong(0));
        progress.setName(cursor.getString(1));
        progress.setLevel(cursor.getInt(2));
        progress.setScore(cursor.getInt(3));
        progress.setElapsed(cursor.getLong(4));
        return progress;
    }

    /**
     * Query by example: each field that differs from a new Progress adds an equality condition.
     */
    @Override
    public Query<Progress> buildFilter(Query<Progress> query, Progress item) {
        // A new Progress supplies the defaults; an example that sets only level adds only a LEVEL
        // condition, provided that value differs from the default.
        Progress dflt = new Progress();
        if (item.getId() != dflt.getId())
            query = query.eq(ProgressColumns._id, LongConverter.GET.toSql(item.getId()));
        if (item.getName() != dflt.getName())
            query = query.eq(ProgressColumns.CONTENTUID, StringConverter.GET.toSql(item.getName()));
        if (item.getLevel() != dflt.getLevel())
            query = query.eq(ProgressColumns.LEVEL, IntegerConverter.GET.toSql(item.getLevel()));
        if (item.getScore() != dflt.getScore())
            query = query.eq(ProgressColumns.POINTS, IntegerConverter.GET.toSql(item.getScore()));
        if (item.getElapsed() != dflt.getElapsed())
            query = query.eq(ProgressColumns.USERID, LongConverter.GET.toSql(item.getElapsed()));
        // If no field differs, the query is returned unchanged.
        return query;
    }

    /**
     * Columns are found by name; a column the cursor lacks takes its getDefaultValues entry.
     */
    @Override
    public String[] getRowValues(Cursor c) {
        String[] values = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        int idx;
        // A missing column makes getColumnIndex return -1, and the entry then takes the default at
        // the same index.
        idx = c.getColumnIndex("_id");
        values[0] = idx < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, idx));
        idx = c.getColumnIndex("CONTENTUID");
        values[1] = idx < 0 ? defaults[1] : StringConverter.GET.toString(getStringOrNull(c, idx));
        idx = c.getColumnIndex("LEVEL");
        // LEVEL and POINTS use the int converter, _id and USERID the long one, and CONTENTUID the
        // string one; bindRowValues must use the same converter for each index.
        values[2] = idx < 0 ? defaults[2] : IntegerConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("POINTS");
        values[3] = idx < 0 ? defaults[3] : IntegerConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("USERID");
        values[4] = idx < 0 ? defaults[4] : LongConverter.GET.toString(getLongOrNull(c, idx));
        return values;
    }

    /**
     * Entry i binds to parameter i + 1; a null entry binds SQL NULL.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper inserter, String[] rowValues) {
        // Parameters are 1-based: entry 0 (_id) is parameter 1 and entry 4 (USERID) is parameter
        // 5.
        if (rowValues[0] == null) {
            inserter.bindNull(1);
        } else {
            inserter.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            inserter.bindNull(2);
        } else {
            inserter.bind(2, StringConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2] == null) {
            inserter.bindNull(3);
        } else {
            inserter.bind(3, IntegerConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            inserter.bindNull(4);
        } else {
            inserter.bind(4, IntegerConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            inserter.bindNull(5);
        } else {
            inserter.bind(5, LongConverter.GET.fromString(rowValues[4]));
        }
    }

    @Override
    public String[] getDefaultValues() {
        String[] values = new String[getColumns().length];
        Progress dflt = new Progress();
        // Defaults go through toSql and then toString, as read values do, so both arrays share the
        // same text form.
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getName()));
        values[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getLevel()));
        values[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getScore()));
        values[4] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getElapsed()));
        return values;
    }
}
