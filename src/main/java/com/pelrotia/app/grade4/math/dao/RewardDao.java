/*
 * Binds the Advertizer model to the AdvertizerTable helper and the database from
 * AppDatabaseFactory, and adds nothing to the inherited Storm SQLiteDao operations.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Advertizer;
import com.pelrotia.app.grade4.math.database.AdvertizerTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

public class RewardDao extends SQLiteDao<Advertizer> {

	// Constructor

	public RewardDao(Context context) {
		super(context);
	}

	@Override
	public DatabaseHelper getDbHelper(Context context) {
		return AppDatabaseFactory.getInstance(context);
	}

	@Override
	public TableHelper<Advertizer> getTableHelper() {
		return new AdvertizerTable();
	}

}
