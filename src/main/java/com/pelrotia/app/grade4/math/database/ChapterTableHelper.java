/*
 * Maps `Group` objects to and from rows of the SQLite table `Chapter` for the Storm `TableHelper`
 * base class. The order of the `ChapterColumn` constants is the shared layout, and each of these
 * must follow it: the `CREATE TABLE` column list, the positional reads in `fromCursor`, the
 * 1-based bind indices in `bindRowValues`, and the array slots in `getRowValues` and
 * `getDefaultValues`. Each Object-typed override casts to `Group` and hands off to a typed helper.
 * Rows move as `String` arrays through the Storm converters, while `ContentValues` and `Query`
 * filters carry `Group` fields to the database.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Group;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ChapterTableHelper extends TableHelper {

    /**
     * Ordinals set the column positions, from `_id` at 0 to `PARENTUNIQUEID` at 9. `getColumns`
     * returns `values()`, so every row array here has length 10.
     */
    public enum ChapterColumn implements Column {
        _id, ORDERINTHEME, TITLE, PROGRESSION, HELPHTMLFILENAME, UNLOCKED, PURCHASED, IDTHEME, UNIQUEID, PARENTUNIQUEID;

        @Override
        public String asc() {
            // `name()` is also the SQL column name, so `TITLE.asc()` gives "TITLE ASC", ready for
            // an ORDER BY clause.
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String createSql() {
        // The two flag columns are `INTEGER NOT NULL` holding 0 or 1. `ORDERINTHEME`,
        // `PROGRESSION`, `UNLOCKED`, `PURCHASED` and `IDTHEME` reject a null bind.
        return "CREATE TABLE IF NOT EXISTS Chapter(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINTHEME INTEGER NOT NULL,TITLE TEXT,PROGRESSION INTEGER NOT NULL,HELPHTMLFILENAME TEXT,UNLOCKED INTEGER NOT NULL,PURCHASED INTEGER NOT NULL,IDTHEME INTEGER NOT NULL,UNIQUEID TEXT,PARENTUNIQUEID TEXT)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Chapter";
    }

    @Override
    public String getTableName() {
        return "Chapter";
    }

    @Override
    public Column getIdCol() {
        return ChapterColumn._id;
    }

    @Override
    public long getId(Object item) {
        // Passing anything other than a `Group` throws `ClassCastException`.
        return idOf((Group)item);
    }

    public long idOf(Group g) {
       return g.getId();
    }

    @Override
    public void setId(Object item, long id) {
        // Casts the item and stores the given id on the `Group` through `assignId`.
        assignId((Group)item, id);
    }

    public void assignId(Group g, long id) {
       g.setId(id);
    }

    @Override
    public ContentValues getEditableValues(Object item) {
        return toContentValues((Group)item);
    }

    public ContentValues toContentValues(Group g) {
       ContentValues values = new ContentValues();
       // The id is always put, so writes using these values carry whatever id the `Group`
       // currently holds.
       values.put("_id", Long.valueOf(g.getId()));
       values.put("ORDERINTHEME", Integer.valueOf(g.getLevel()));
       values.put("TITLE", g.getName());
       values.put("PROGRESSION", Integer.valueOf(g.getLegacyCount()));
       values.put("HELPHTMLFILENAME", g.getTitle());
       // Flags become 1 or 0. `UNLOCKED` takes `isPremium` and `PURCHASED` takes `isFree`, and
       // `fromCursor` reads them back into the same fields.
       values.put("UNLOCKED", Integer.valueOf(g.isPremium()?1:0));
       values.put("PURCHASED", Integer.valueOf(g.isFree()?1:0));
       // `IDTHEME` stores the `Group`'s timestamp as a long.
       values.put("IDTHEME", Long.valueOf(g.getTimestamp()));
       values.put("UNIQUEID", g.getCategoryKey());
       values.put("PARENTUNIQUEID", g.getKey());
        return values;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper rowInserter, String[] rowValues) {
        // Slot i of `rowValues` follows the enum ordinal, while `InsertHelper` indices start at 1,
        // so slot 0 binds to index 1 and slot 9 to index 10. A null slot binds SQL NULL, which the
        // `NOT NULL` columns refuse.
        if (rowValues[0] == null) {
            rowInserter.bindNull(1);
        } else {
            rowInserter.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            rowInserter.bindNull(2);
        } else {
            rowInserter.bind(2, IntegerConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2] == null) {
            rowInserter.bindNull(3);
        } else {
            rowInserter.bind(3, StringConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            rowInserter.bindNull(4);
        } else {
            rowInserter.bind(4, IntegerConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            rowInserter.bindNull(5);
        } else {
            rowInserter.bind(5, StringConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            rowInserter.bindNull(6);
        } else {
            // The flag slots pass through `BooleanConverter`, the same converter `getRowValues`
            // used to write them as strings.
            rowInserter.bind(6, BooleanConverter.GET.fromString(rowValues[5]));
        }
        if (rowValues[6] == null) {
            rowInserter.bindNull(7);
        } else {
            rowInserter.bind(7, BooleanConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7] == null) {
            rowInserter.bindNull(8);
        } else {
            rowInserter.bind(8, LongConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8] == null) {
            rowInserter.bindNull(9);
        } else {
            rowInserter.bind(9, StringConverter.GET.fromString(rowValues[8]));
        }
        if (rowValues[9] == null) {
            rowInserter.bindNull(10);
        } else {
            rowInserter.bind(10, StringConverter.GET.fromString(rowValues[9]));
        }
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Sized from the enum, so adding a column means adding a slot here, in `getDefaultValues`
        // and in `bindRowValues`.
        String[] rowValues = new String[getColumns().length];
        String[] defaultValues = getDefaultValues();
        int idx;
        // `getColumnIndex` returns -1 when the cursor lacks the column. The slot then takes the
        // value from a fresh `Group`, so a narrow projection still yields all ten slots.
        idx = c.getColumnIndex("_id");
        rowValues[0] = idx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, idx));
        idx = c.getColumnIndex("ORDERINTHEME");
        rowValues[1] = idx < 0 ? defaultValues[1] : IntegerConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("TITLE");
        rowValues[2] = idx < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, idx));
        idx = c.getColumnIndex("PROGRESSION");
        rowValues[3] = idx < 0 ? defaultValues[3] : IntegerConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("HELPHTMLFILENAME");
        rowValues[4] = idx < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, idx));
        idx = c.getColumnIndex("UNLOCKED");
        // Flag columns are read as ints and turned into strings by `BooleanConverter`, not
        // `IntegerConverter`.
        rowValues[5] = idx < 0 ? defaultValues[5] : BooleanConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("PURCHASED");
        rowValues[6] = idx < 0 ? defaultValues[6] : BooleanConverter.GET.toString(getIntOrNull(c, idx));
        idx = c.getColumnIndex("IDTHEME");
        rowValues[7] = idx < 0 ? defaultValues[7] : LongConverter.GET.toString(getLongOrNull(c, idx));
        idx = c.getColumnIndex("UNIQUEID");
        rowValues[8] = idx < 0 ? defaultValues[8] : StringConverter.GET.toString(getStringOrNull(c, idx));
        idx = c.getColumnIndex("PARENTUNIQUEID");
        rowValues[9] = idx < 0 ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(c, idx));
        return rowValues;
    }

    @Override
    public String[] getDefaultValues() {
        String[] rowValues = new String[getColumns().length];
        // Defaults come from a newly constructed `Group`, sent through `toSql` and then
        // `toString`. This gives them the same string form that `getRowValues` produces from a
        // cursor.
        Group g = new Group();
        rowValues[0] = LongConverter.GET.toString(LongConverter.GET.toSql(g.getId()));
        rowValues[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(g.getLevel()));
        rowValues[2] = StringConverter.GET.toString(StringConverter.GET.toSql(g.getName()));
        rowValues[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(g.getLegacyCount()));
        rowValues[4] = StringConverter.GET.toString(StringConverter.GET.toSql(g.getTitle()));
        rowValues[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(g.isPremium()));
        rowValues[6] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(g.isFree()));
        rowValues[7] = LongConverter.GET.toString(LongConverter.GET.toSql(g.getTimestamp()));
        rowValues[8] = StringConverter.GET.toString(StringConverter.GET.toSql(g.getCategoryKey()));
        rowValues[9] = StringConverter.GET.toString(StringConverter.GET.toSql(g.getKey()));
        return rowValues;
    }

    @Override
    public Column[] getColumns() {
        return ChapterColumn.values();
    }

    @Override
    public Object newInstance(Cursor cursor) {
        return fromCursor(cursor);
    }

    public Group fromCursor(Cursor cursor) {
        Group group = new Group();
        // Reads by position, not by name, so the cursor must hold all ten columns in enum order,
        // as `SELECT *` on this table does. A projection such as `SELECT TITLE, _id` would fill
        // the wrong fields.
        group.setId(cursor.getLong(0));
        group.setLevel(cursor.getInt(1));
        group.setName(cursor.getString(2));
        group.setLegacyCount(cursor.getInt(3));
        group.setTitle(cursor.getString(4));
        // Only a stored value of exactly 1 counts as true, so 2 would read as false.
        group.setPremium(cursor.getInt(5) == 1);
        group.setFree(cursor.getInt(6) == 1);
        group.setTimestamp(cursor.getLong(7));
        group.setCategoryKey(cursor.getString(8));
        group.setKey(cursor.getString(9));
        return group;
    }

    @Override
    public Query buildFilter(Query query, Object item) {
        return filterByChanges(query, (Group) item);
    }

    // Adds an equality condition for every field that differs from a freshly constructed instance.
    public Query filterByChanges(Query query, Group changes) {
        // The fresh instance supplies the baseline. A field left at its constructed value adds no
        // condition, so a field deliberately set to that same value cannot be filtered on this
        // way. For example, a `Group` with only its name set yields the single condition `TITLE =
        // name`.
        Group dummy = new Group();
       if (changes.getId() != dummy.getId())
               query = query.eq(ChapterColumn._id, LongConverter.GET.toSql(changes.getId()));
       if (changes.getLevel() != dummy.getLevel())
               query = query.eq(ChapterColumn.ORDERINTHEME, IntegerConverter.GET.toSql(changes.getLevel()));
       // String fields are compared by reference, so a string equal in content but held in a
       // different object than the baseline still adds a condition. When both sides are null, no
       // condition is added.
       if (changes.getName() != dummy.getName())
               query = query.eq(ChapterColumn.TITLE, StringConverter.GET.toSql(changes.getName()));
       if (changes.getLegacyCount() != dummy.getLegacyCount())
               query = query.eq(ChapterColumn.PROGRESSION, IntegerConverter.GET.toSql(changes.getLegacyCount()));
       if (changes.getTitle() != dummy.getTitle())
               query = query.eq(ChapterColumn.HELPHTMLFILENAME, StringConverter.GET.toSql(changes.getTitle()));
       // Flags are compared as primitives, and each condition carries the `BooleanConverter` SQL
       // form of the value.
       if (changes.isPremium() != dummy.isPremium())
               query = query.eq(ChapterColumn.UNLOCKED, BooleanConverter.GET.toSql(changes.isPremium()));
       if (changes.isFree() != dummy.isFree())
               query = query.eq(ChapterColumn.PURCHASED, BooleanConverter.GET.toSql(changes.isFree()));
       // The timestamp is filtered through the `IDTHEME` column, matching where `toContentValues`
       // stores it.
       if (changes.getTimestamp() != dummy.getTimestamp())
               query = query.eq(ChapterColumn.IDTHEME, LongConverter.GET.toSql(changes.getTimestamp()));
       if (changes.getCategoryKey() != dummy.getCategoryKey())
               query = query.eq(ChapterColumn.UNIQUEID, StringConverter.GET.toSql(changes.getCategoryKey()));
       if (changes.getKey() != dummy.getKey())
               query = query.eq(ChapterColumn.PARENTUNIQUEID, StringConverter.GET.toSql(changes.getKey()));
        return query;
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // No migration statement is supplied for any `oldVersion`/`newVersion` pair.
        return null;
    }
}
