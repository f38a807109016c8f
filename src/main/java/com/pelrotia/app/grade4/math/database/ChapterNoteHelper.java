/*
 * Maps Attempt objects to rows of the ChapterNote SQLite table for the storm TableHelper
 * framework. It pairs the Attempt's id, name, label, score and duration with the columns _id,
 * UNIQUEID, THEMEUID, NOTE and USERID, in that order. The Object-typed overrides cast to Attempt
 * and delegate to typed methods. The positional code (fromCursor, getDefaultValues, bindRowValues)
 * and the name-based code (toContentValues, getRowValues) follow the same five-column order, so a
 * column change must be made in each of them.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Attempt;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ChapterNoteHelper extends TableHelper {

    /**
     * The declared order fixes positions 0 to 4 used throughout the class, and values().length (5)
     * sizes the string rows.
     */
    public static enum ChapterNoteColumn implements TableHelper.Column {
        _id,
        UNIQUEID,
        THEMEUID,
        NOTE,
        USERID;

        @Override
        public String asc() {
            // Yields, for example, "NOTE ASC" for ordering by the NOTE column.
            return this.name()+" ASC";
        }

        @Override
        public String desc() {
            return this.name()+" DESC";
        }
    }

    @Override
    public long getId(Object o) {
        return idOf((Attempt) o);
    }

    public long idOf(Attempt o) {
         return o.getId();
    }

    @Override
    public Object newInstance(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Reads columns by index 0 to 4, so the cursor must return them in enum order. The name comes
     * from column 1, the label from 2, the score as an int from 3 and the duration as a long from
     * 4.
     */
    public Attempt fromCursor(Cursor cursor) {
        Attempt d = new Attempt();
        d.setId(cursor.getLong(0));
        d.setName(cursor.getString(1));
        d.setLabel(cursor.getString(2));
        d.setScore(cursor.getInt(3));
        d.setDuration(cursor.getLong(4));
        return d;
    }


    @Override
    public Query buildFilter(Query q, Object o) {
        return addFilters(q, (Attempt) o);
    }

    /**
     * Adds an equality condition only for an Attempt field that differs from a new Attempt's
     * value. An Attempt whose only changed field is score 3 filters on NOTE = 3 alone. Each field
     * is matched with the column it is stored in; for example, duration is matched with USERID.
     */
    public Query addFilters(Query q, Attempt filter) {
        Attempt defaultInstance = new Attempt();
        if (filter.getId() != defaultInstance.getId()) {
            q = q.eq(getIdCol(), LongConverter.GET.toSql(filter.getId()));
        }
        if (filter.getName() != defaultInstance.getName()) {
            q = q.eq(ChapterNoteColumn.UNIQUEID, StringConverter.GET.toSql(filter.getName()));
        }
        if (filter.getLabel() != defaultInstance.getLabel()) {
            q = q.eq(ChapterNoteColumn.THEMEUID, StringConverter.GET.toSql(filter.getLabel()));
        }
        if (filter.getScore() != defaultInstance.getScore()) {
            q = q.eq(ChapterNoteColumn.NOTE, IntegerConverter.GET.toSql(filter.getScore()));
        }
        if (filter.getDuration() != defaultInstance.getDuration()) {
            q = q.eq(ChapterNoteColumn.USERID, LongConverter.GET.toSql(filter.getDuration()));
        }
        return q;
    }


    @Override
    public void setId(Object bean, long id) {
        assignId((Attempt) bean, id);
    }
    public void assignId(Attempt o, long id) {
        o.setId(id);
    }

    @Override
    public TableHelper.Column getIdCol() {
        return ChapterNoteColumn._id;
    }

    @Override
    public TableHelper.Column[] getColumns() {
        return ChapterNoteColumn.values();
    }

    /**
     * Fallback strings for getRowValues, built from a new Attempt's fields by converting each to
     * its SQL form and then to a string.
     */
    @Override
    public String[] getDefaultValues() {
        String[] row = new String[getColumns().length];
        Attempt defaultInstance = new Attempt();
        row[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultInstance.getId()));
        row[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getName()));
        row[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultInstance.getLabel()));
        row[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultInstance.getScore()));
        row[4] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultInstance.getDuration()));
        return row;
    }

    @Override
    public String createSql() {
        // UNIQUEID and THEMEUID accept NULL; NOTE and USERID, which hold the score and duration,
        // are declared NOT NULL.
        return "CREATE TABLE IF NOT EXISTS ChapterNote("+getIdCol() +" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,UNIQUEID TEXT,THEMEUID TEXT,NOTE INTEGER NOT NULL,USERID INTEGER NOT NULL" + ")";
    }

    @Override
    public ContentValues getEditableValues(Object o) {
        return toContentValues((Attempt) o);
    }

    /**
     * Uses the same field-to-column pairing as addFilters, and each key must equal the enum name.
     * _id is written too, so the values carry the current id.
     */
    public ContentValues toContentValues(Attempt o) {
        ContentValues cv = new ContentValues();
        cv.put("_id", o.getId());
        cv.put("UNIQUEID", o.getName());
        cv.put("THEMEUID", o.getLabel());
        cv.put("NOTE", o.getScore());
        cv.put("USERID", o.getDuration());
        return cv;
    }

    /**
     * Element i of pinnedValues binds to 1-based position i+1. A null element binds SQL NULL,
     * which NOTE and USERID do not accept.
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
            insertHelper.bind(2, StringConverter.GET.fromString(pinnedValues[1]));
        }
        if(pinnedValues[2] == null) {
            insertHelper.bindNull(3);
        } else {
            insertHelper.bind(3, StringConverter.GET.fromString(pinnedValues[2]));
        }
        if(pinnedValues[3] == null) {
            insertHelper.bindNull(4);
        } else {
            insertHelper.bind(4, IntegerConverter.GET.fromString(pinnedValues[3]));
        }
        if(pinnedValues[4] == null) {
            insertHelper.bindNull(5);
        } else {
            insertHelper.bind(5, LongConverter.GET.fromString(pinnedValues[4]));
        }
    }

    /**
     * Looks each column up by name and falls back to the matching getDefaultValues entry when the
     * cursor lacks that column. For example, a cursor without NOTE gets the default score string
     * at result[3].
     */
    @Override
    public String[] getRowValues(Cursor cursor) {
        String[] result = new String[getColumns().length];
        String[] dflts = getDefaultValues();
        int columnIndex;
        columnIndex = cursor.getColumnIndex("_id");
        result[0] = columnIndex < 0? dflts[0] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("UNIQUEID");
        result[1] = columnIndex < 0? dflts[1] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("THEMEUID");
        result[2] = columnIndex < 0? dflts[2] : StringConverter.GET.toString(getStringOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("NOTE");
        result[3] = columnIndex < 0? dflts[3] : IntegerConverter.GET.toString(getIntOrNull(cursor, columnIndex));
        columnIndex = cursor.getColumnIndex("USERID");
        result[4] = columnIndex < 0? dflts[4] : LongConverter.GET.toString(getLongOrNull(cursor, columnIndex));
        return result;
    }

    @Override
    public String getTableName() {
        return "ChapterNote";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS ChapterNote";
	}

	/**
	 * Returns no upgrade statement for any pair of versions.
	 */
	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}
}
