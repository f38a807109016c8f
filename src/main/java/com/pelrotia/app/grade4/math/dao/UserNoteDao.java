/*
 * Stores Attempt rows in the ChapterNoteHelper table, keyed by user id and a theme uid column. A
 * lesson is matched to its rows through its getVideoUrl value, and the class also offers a count
 * of rows by note value and a delete of all rows for one user.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.database.ChapterNoteHelper;
import com.pelrotia.app.grade4.math.database.ChapterNoteHelper.ChapterNoteColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class UserNoteDao extends SQLiteDao<Attempt> {

	public UserNoteDao(Context context) {
		super(context);
	}

    // Read

    public int countLongNotes() {
        String tn = getTableHelper().getTableName();
        String sql = "SELECT count(*) FROM " + tn
                + " WHERE " + ChapterNoteColumn.NOTE + " > 10";
        Cursor cursor = getReadableDb().rawQuery(sql, null);
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Both the theme uid, taken from getVideoUrl, and the user id must match.
     */
    public List<Attempt> listByThemeAndUser(long userId, Lesson unit) {
        return load()
                .eq(ChapterNoteColumn.THEMEUID, unit.getVideoUrl())
                .eq(ChapterNoteColumn.USERID, userId).list();
    }

	// Delete

    public void deleteByUser(long userId) {
        String tn = getTableHelper().getTableName();
        String sql = "DELETE FROM " + tn
                + " WHERE " + ChapterNoteColumn.USERID + " = " + userId;
        getWritableDb().execSQL(sql);
    }

	@Override
	public DatabaseHelper getDbHelper(Context context) {
		return AppDatabaseFactory.getInstance(context);
	}

	@Override
	public TableHelper<Attempt> getTableHelper() {
		return new ChapterNoteHelper();
	}

}
