/*
 * Maps Lifelines objects to and from rows of the SQLite table Player: an id, a name and five
 * integer counters. The typed methods readEntity, toContentValues, addFilters, getRowId and
 * assignRowId hold the logic, and the Object-typed overrides cast and delegate to them.
 * String-array rows from getRowValues and getDefaultValues are indexed in enum column order, the
 * same order bindRowValues binds and readEntity reads by position, so the enum, createSql and
 * those indices must stay aligned.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Lifelines;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

//Table helper for the Player table
public class PlayerTable extends TableHelper {

    /**
     * Returns the row id of the given entity.
     */
    public long getRowId(Lifelines entity) {
        return entity.getId();
    }

    /**
     * Sets the row id of the given entity.
     */
    public void assignRowId(Lifelines entity, long rowId) {
        entity.setId(rowId);
    }

    /**
     * Reads by position, so the cursor must hold all seven columns in createSql order, as a SELECT
     * * on this table does.
     */
    public Lifelines readEntity(Cursor c) {
        Lifelines entity = new Lifelines();
        entity.setId(c.getLong(0));
        entity.setName(c.getString(1));
        entity.setCount(c.getInt(2));
        entity.setUsed(c.getInt(3));
        entity.setTime(c.getInt(4));
        entity.setSwitch(c.getInt(5));
        entity.setJoker(c.getInt(6));
        return entity;
    }

    public ContentValues toContentValues(Lifelines entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getId());
        values.put("NAME", entity.getName());
        // The count, used, time, switch and joker fields go to COINSLEFT, COINSUSED,
        // TIMEPOWERLEFT, SWITCHPOWERLEFT and JOKERPOWERLEFT, which readEntity reads back at
        // positions 2 to 6 in that order.
        values.put("COINSLEFT", entity.getCount());
        values.put("COINSUSED", entity.getUsed());
        values.put("TIMEPOWERLEFT", entity.getTime());
        values.put("SWITCHPOWERLEFT", entity.getSwitch());
        values.put("JOKERPOWERLEFT", entity.getJoker());
        return values;
    }

    public String getTableName() {
        return "Player";
    }

    /**
     * IF NOT EXISTS makes repeated runs harmless. NAME is the only nullable column besides the
     * key; a null counter fails its NOT NULL constraint on insert.
     */
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "NAME TEXT,"
                + "COINSLEFT INTEGER NOT NULL,"
                + "COINSUSED INTEGER NOT NULL,"
                + "TIMEPOWERLEFT INTEGER NOT NULL,"
                + "SWITCHPOWERLEFT INTEGER NOT NULL,"
                + "JOKERPOWERLEFT INTEGER NOT NULL"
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
     * Entry i of oneRow binds 1-based InsertHelper parameter i + 1, so oneRow[6] (JOKERPOWERLEFT)
     * goes to parameter 7; the array needs at least seven entries in enum order, and a null entry
     * binds SQL NULL.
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
            insert.bind(2, StringConverter.GET.fromString(oneRow[1]));
        }

        if (oneRow[2] == null) {
            insert.bindNull(3);
        } else {
            insert.bind(3, IntegerConverter.GET.fromString(oneRow[2]));
        }

        if (oneRow[3] == null) {
            insert.bindNull(4);
        } else {
            insert.bind(4, IntegerConverter.GET.fromString(oneRow[3]));
        }

        if (oneRow[4] == null) {
            insert.bindNull(5);
        } else {
            insert.bind(5, IntegerConverter.GET.fromString(oneRow[4]));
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

    }

    /**
     * This and the Object-typed overrides below cast to Lifelines, so any other type throws
     * ClassCastException.
     */
    public Object newInstance(Cursor c) {
        return readEntity(c);
    }

    public ContentValues getEditableValues(Object entity) {
        return toContentValues((Lifelines) entity);
    }

    public Column[] getColumns() {
        return PlayerColumn.values();
    }

    /**
     * Constant order is the column order from getColumns and the array index in getRowValues,
     * getDefaultValues and bindRowValues, and matches createSql; reordering breaks all of them.
     */
    public enum PlayerColumn implements Column {
        _id, NAME, COINSLEFT, COINSUSED, TIMEPOWERLEFT, SWITCHPOWERLEFT, JOKERPOWERLEFT;

        public String asc() {
            return this.name() + " ASC";
        }

        public String desc() {
            return this.name() + " DESC";
        }
    }

    public Column getIdCol() {
        return PlayerColumn._id;
    }

    /**
     * Adds an equality condition only for fields that differ from a new Lifelines, so a field at
     * its default is not filtered and its default value cannot be matched this way. For example,
     * an example with only the joker count set to 3 (default not 3) gives one condition on
     * JOKERPOWERLEFT with 3.
     */
    public Query addFilters(Query q, Lifelines example) {
        Lifelines def = new Lifelines();
        if (example.getId() != def.getId()) {
            q = q.eq(PlayerColumn._id, LongConverter.GET.toSql(example.getId()));
        }
        if (example.getName() != def.getName()) {
            q = q.eq(PlayerColumn.NAME, StringConverter.GET.toSql(example.getName()));
        }
        if (example.getCount() != def.getCount()) {
            q = q.eq(PlayerColumn.COINSLEFT, IntegerConverter.GET.toSql(example.getCount()));
        }

        if (example.getUsed() != def.getUsed()) {
            q = q.eq(PlayerColumn.COINSUSED, IntegerConverter.GET.toSql(example.getUsed()));
        }

        if (example.getTime() != def.getTime()) {
            q = q.eq(PlayerColumn.TIMEPOWERLEFT, IntegerConverter.GET.toSql(example.getTime()));
        }

        if (example.getSwitch() != def.getSwitch()) {
            q = q.eq(PlayerColumn.SWITCHPOWERLEFT, IntegerConverter.GET.toSql(example.getSwitch()));
        }

        if (example.getJoker() != def.getJoker()) {
            q = q.eq(PlayerColumn.JOKERPOWERLEFT, IntegerConverter.GET.toSql(example.getJoker()));
        }

        return q;
    }

    public Query buildFilter(Query q, Object ex) {
        return addFilters(q, (Lifelines) ex);
    }

    public void setId(Object entity, long id) {
        assignRowId((Lifelines) entity, id);
    }

    public long getId(Object entity) {
        return getRowId((Lifelines) entity);
    }

    /**
     * One string per column in enum order, from a new Lifelines passed through toSql and then
     * toString; getRowValues uses these for columns the cursor lacks.
     */
    public String[] getDefaultValues() {
        int len = this.getColumns().length;
        String[] defaults = new String[len];
        Lifelines dflt = new Lifelines();
        defaults[0] = LongConverter.GET.toString(LongConverter.GET.toSql(dflt.getId()));
        defaults[1] = StringConverter.GET.toString(StringConverter.GET.toSql(dflt.getName()));
        defaults[2] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getCount()));
        defaults[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getUsed()));
        defaults[4] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getTime()));
        defaults[5] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getSwitch()));
        defaults[6] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(dflt.getJoker()));

        return defaults;
    }

    /**
     * Finds each column by name, so a cursor with missing or reordered columns still works; an
     * absent column (index -1) takes its entry from getDefaultValues.
     */
    public String[] getRowValues(Cursor c) {
        int len = this.getColumns().length;
        String[] values = new String[len];
        String[] defaults = this.getDefaultValues();
        int colIdx = c.getColumnIndex("_id");
        values[0] = colIdx < 0 ? defaults[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        int colIdx1 = c.getColumnIndex("NAME");
        values[1] = colIdx1 < 0 ? defaults[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx1));
        int colIdx2 = c.getColumnIndex("COINSLEFT");
        values[2] = colIdx2 < 0 ? defaults[2] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx2));
        int colIdx3 = c.getColumnIndex("COINSUSED");
        values[3] = colIdx3 < 0 ? defaults[3] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx3));
        int colIdx4 = c.getColumnIndex("TIMEPOWERLEFT");
        values[4] = colIdx4 < 0 ? defaults[4] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx4));
        int colIdx5 = c.getColumnIndex("SWITCHPOWERLEFT");
        values[5] = colIdx5 < 0 ? defaults[5] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx5));
        int colIdx6 = c.getColumnIndex("JOKERPOWERLEFT");
        values[6] = colIdx6 < 0 ? defaults[6] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx6));

        return values;
    }
}
