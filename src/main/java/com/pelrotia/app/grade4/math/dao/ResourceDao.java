/*
 * Storm DAO for Exercise rows in the ExerciceTableHelper table, using the database from
 * AppDatabaseFactory. Besides the inherited create, read, update and delete calls, it adds one
 * bulk delete for rows whose unique id begins with a given prefix.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Exercise;
import com.pelrotia.app.grade4.math.database.ExerciceTableHelper;
import com.pelrotia.app.grade4.math.database.ExerciceTableHelper.ExerciceColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class ResourceDao extends SQLiteDao<Exercise> {

	public ResourceDao(Context context) {
		super(context);
	}

    // Delete

    public void deleteByPrefix(String prefix) {
        String tn = getTableHelper().getTableName();
        String sql = "DELETE FROM " + tn
                + " WHERE " + ExerciceColumn.UNIQUEID + " LIKE ?";
        // The prefix plus a trailing % is bound as the LIKE argument, so any % or _ inside the
        // prefix still acts as a wildcard.
        getWritableDb().execSQL(sql, new Object[]{prefix + "%"});
    }

	@Override
	public DatabaseHelper getDbHelper(Context context) {
		return AppDatabaseFactory.getInstance(context);
	}

	@Override
	public TableHelper<Exercise> getTableHelper() {
		return new ExerciceTableHelper();
	}

}
