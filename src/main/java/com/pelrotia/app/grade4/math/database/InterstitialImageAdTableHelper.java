/*
 * Maps the InterstitialAd2 model to and from rows of the SQLite table InterstitialImageAd for the
 * storm TableHelper framework, in the same shape as ExerciceTableHelper: untyped hooks cast and
 * delegate to typed methods. readFromCursor reads by position, toContentValues builds write
 * values, applyFilters turns a partly filled bean into equality conditions, and getRowValues,
 * getDefaultValues and bindRowValues carry rows as string arrays into an InsertHelper. All of them
 * share the nine-column order of InterstitialImageAdColumn and createSql, and each field is stored
 * in the column with its upper-cased name.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class InterstitialImageAdTableHelper extends TableHelper {

	public long idOf(com.pelrotia.app.grade4.math.model.InterstitialAd2 bean) { return bean.getId(); }

	/**
	 * Positional reads 0 to 8 need the cursor's columns to be exactly those of createSql, in that
	 * order. getLong for ADCAMPAIGNID, getDouble for DENSITY and getInt for the two capping
	 * counters match the column types declared there.
	 */
	public com.pelrotia.app.grade4.math.model.InterstitialAd2 readFromCursor(Cursor cursor) {
		com.pelrotia.app.grade4.math.model.InterstitialAd2 bean = new com.pelrotia.app.grade4.math.model.InterstitialAd2();
		bean.setId(cursor.getLong(0));
		bean.setAdCampaignId(cursor.getLong(1));
		bean.setImageSmall(cursor.getString(2));
		bean.setImageMedium(cursor.getString(3));
		bean.setImageLarge(cursor.getString(4));
		bean.setUrl(cursor.getString(5));
		bean.setDensity(cursor.getDouble(6));
		bean.setCapping(cursor.getInt(7));
		bean.setCappingLeft(cursor.getInt(8));
		return bean;
	}

	@Override
	public Object newInstance(Cursor cursor) { return readFromCursor(cursor); }

	@Override
	public String getTableName() { return "InterstitialImageAd"; }

	@Override
	public TableHelper.Column getIdCol() {
		return InterstitialImageAdColumn._id;
	}

	@Override
	public TableHelper.Column[] getColumns() { return InterstitialImageAdColumn.values(); }

	@Override
	public long getId(Object o) { return idOf((com.pelrotia.app.grade4.math.model.InterstitialAd2) o); }

	@Override
	public void setId(Object o, long id) { assignId((com.pelrotia.app.grade4.math.model.InterstitialAd2) o, id); }

	@Override
	public Query buildFilter(Query q, Object o) { return applyFilters(q, (com.pelrotia.app.grade4.math.model.InterstitialAd2) o); }

	@Override
	public ContentValues getEditableValues(Object o) { return toContentValues((com.pelrotia.app.grade4.math.model.InterstitialAd2) o); }

	/**
	 * The default instance is named id here; it is a whole InterstitialAd2, not an identifier. A
	 * field adds a condition only if it differs from that default. A probe with only capping set
	 * to 5 therefore produces CAPPING = 5 and nothing else, and no field can be filtered for its
	 * default value.
	 */
	public Query applyFilters(Query q, com.pelrotia.app.grade4.math.model.InterstitialAd2 ig) {
		// default instance to compare each field against
		com.pelrotia.app.grade4.math.model.InterstitialAd2 id = new com.pelrotia.app.grade4.math.model.InterstitialAd2();

		// _id
		if(ig.getId() != id.getId()) {
			q = q.eq(InterstitialImageAdColumn._id, LongConverter.GET.toSql(ig.getId()));
		}

		// adCampaignId
		if(ig.getAdCampaignId() != id.getAdCampaignId()) {
			q = q.eq(InterstitialImageAdColumn.ADCAMPAIGNID, LongConverter.GET.toSql(ig.getAdCampaignId()));
		}

		// imageSmall
		if(ig.getImageSmall() != id.getImageSmall()) {
			q = q.eq(InterstitialImageAdColumn.IMAGESMALL, StringConverter.GET.toSql(ig.getImageSmall()));
		}

		// imageMedium
		if(ig.getImageMedium() != id.getImageMedium()) {
			q = q.eq(InterstitialImageAdColumn.IMAGEMEDIUM, StringConverter.GET.toSql(ig.getImageMedium()));
		}

		// imageLarge
		if(ig.getImageLarge() != id.getImageLarge()) {
			q = q.eq(InterstitialImageAdColumn.IMAGELARGE, StringConverter.GET.toSql(ig.getImageLarge()));
		}

		// url
		if(ig.getUrl() != id.getUrl()) {
			q = q.eq(InterstitialImageAdColumn.URL, StringConverter.GET.toSql(ig.getUrl()));
		}

		// density
		if(ig.getDensity() != id.getDensity()) {
			// density is compared as a floating-point value, and the resulting condition matches
			// only rows whose stored REAL equals it exactly.
			q = q.eq(InterstitialImageAdColumn.DENSITY, DoubleConverter.GET.toSql(ig.getDensity()));
		}

		// capping
		if(ig.getCapping() != id.getCapping()) {
			q = q.eq(InterstitialImageAdColumn.CAPPING, IntegerConverter.GET.toSql(ig.getCapping()));
		}

		// cappingLeft
		if(ig.getCappingLeft() != id.getCappingLeft()) {
			q = q.eq(InterstitialImageAdColumn.CAPPINGLEFT, IntegerConverter.GET.toSql(ig.getCappingLeft()));
		}

		return q;
	}

	public void assignId(com.pelrotia.app.grade4.math.model.InterstitialAd2 bean, long id) { bean.setId(id); }

	@Override
	public String createSql() {
		// ADCAMPAIGNID, DENSITY, CAPPING and CAPPINGLEFT are NOT NULL. The column order here fixes
		// readFromCursor's indices and must match InterstitialImageAdColumn.
		return "CREATE TABLE IF NOT EXISTS InterstitialImageAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,DENSITY REAL NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL)";
	}

	@Override
	public String dropSql() { return "DROP TABLE IF EXISTS InterstitialImageAd"; }

	@Override
	public String upgradeSql(int oldVersion, int newVersion) { return null; }

	public ContentValues toContentValues(com.pelrotia.app.grade4.math.model.InterstitialAd2 ig) {
		// _id is written along with the other eight columns, keyed by literal names that must
		// equal the enum constants.
		ContentValues values = new ContentValues();
		values.put("_id", ig.getId());
		values.put("ADCAMPAIGNID", ig.getAdCampaignId());
		values.put("IMAGESMALL", ig.getImageSmall());
		values.put("IMAGEMEDIUM", ig.getImageMedium());
		values.put("IMAGELARGE", ig.getImageLarge());
		values.put("URL", ig.getUrl());
		values.put("DENSITY", ig.getDensity());
		values.put("CAPPING", ig.getCapping());
		values.put("CAPPINGLEFT", ig.getCappingLeft());
		return values;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper stmt, String[] vals) {
		if (vals[0] == null) {
			stmt.bindNull(1);
		} else {
			stmt.bind(1, LongConverter.GET.fromString(vals[0]));
		}
		if (vals[1] == null) {
			stmt.bindNull(2);
		} else {
			// ADCAMPAIGNID goes through LongConverter, matching how readFromCursor reads it as a
			// long.
			stmt.bind(2, LongConverter.GET.fromString(vals[1]));
		}
		if (vals[2] == null) {
			stmt.bindNull(3);
		} else {
			stmt.bind(3, StringConverter.GET.fromString(vals[2]));
		}
		if (vals[3] == null) {
			stmt.bindNull(4);
		} else {
			stmt.bind(4, StringConverter.GET.fromString(vals[3]));
		}
		if (vals[4] == null) {
			stmt.bindNull(5);
		} else {
			stmt.bind(5, StringConverter.GET.fromString(vals[4]));
		}
		if (vals[5] == null) {
			stmt.bindNull(6);
		} else {
			stmt.bind(6, StringConverter.GET.fromString(vals[5]));
		}
		if (vals[6] == null) {
			stmt.bindNull(7);
		} else {
			stmt.bind(7, DoubleConverter.GET.fromString(vals[6]));
		}
		if (vals[7] == null) {
			stmt.bindNull(8);
		} else {
			stmt.bind(8, IntegerConverter.GET.fromString(vals[7]));
		}
		if (vals[8] == null) {
			stmt.bindNull(9);
		} else {
			stmt.bind(9, IntegerConverter.GET.fromString(vals[8]));
		}
	}

	@Override
	public String[] getRowValues(Cursor cursor) {
		// Each column is looked up by name, so cursors with another order or fewer columns still
		// work. An absent column (index -1) takes the matching entry from getDefaultValues; a
		// cursor lacking CAPPINGLEFT, for example, gets dval[8].
		String[] vals = new String[getColumns().length];
		// For missing columns, use default values instead of null
		String[] dval = getDefaultValues();

		// _id LONG
		int col_id = cursor.getColumnIndex("_id");
		vals[0] = col_id < 0 ? dval[0] :
			LongConverter.GET.toString(getLongOrNull(cursor, col_id));

		// ADCAMPAIGNID LONG
		int col_adCampaignId = cursor.getColumnIndex("ADCAMPAIGNID");
		vals[1] = col_adCampaignId < 0 ? dval[1] :
			LongConverter.GET.toString(getLongOrNull(cursor, col_adCampaignId));

		// IMAGESMALL STRING
		int col_imageSmall = cursor.getColumnIndex("IMAGESMALL");
		vals[2] = col_imageSmall < 0 ? dval[2] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_imageSmall));

		// IMAGEMEDIUM STRING
		int col_imageMedium = cursor.getColumnIndex("IMAGEMEDIUM");
		vals[3] = col_imageMedium < 0 ? dval[3] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_imageMedium));

		// IMAGELARGE STRING
		int col_imageLarge = cursor.getColumnIndex("IMAGELARGE");
		vals[4] = col_imageLarge < 0 ? dval[4] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_imageLarge));

		// URL STRING
		int col_url = cursor.getColumnIndex("URL");
		vals[5] = col_url < 0 ? dval[5] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_url));

		// DENSITY DOUBLE
		int col_density = cursor.getColumnIndex("DENSITY");
		// DENSITY is the only floating-point column, and bindRowValues must parse it with the same
		// DoubleConverter.
		vals[6] = col_density < 0 ? dval[6] :
			DoubleConverter.GET.toString(getDoubleOrNull(cursor, col_density));

		// CAPPING INTEGER
		int col_capping = cursor.getColumnIndex("CAPPING");
		vals[7] = col_capping < 0 ? dval[7] :
			IntegerConverter.GET.toString(getIntOrNull(cursor, col_capping));

		// CAPPINGLEFT INTEGER
		int col_cappingLeft = cursor.getColumnIndex("CAPPINGLEFT");
		vals[8] = col_cappingLeft < 0 ? dval[8] :
			IntegerConverter.GET.toString(getIntOrNull(cursor, col_cappingLeft));

		return vals;
	}

	@Override
	public String[] getDefaultValues() {
		// Defaults come from a freshly built InterstitialAd2, each field turned into text through
		// toSql and then toString so it takes the form getRowValues produces. The array is rebuilt
		// on every call, including once per getRowValues call.
		String[] vals = new String[getColumns().length];
		com.pelrotia.app.grade4.math.model.InterstitialAd2 ig = new com.pelrotia.app.grade4.math.model.InterstitialAd2();

		// _id LONG
		vals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(ig.getId()));

		// ADCAMPAIGNID LONG
		vals[1] = LongConverter.GET.toString(LongConverter.GET.toSql(ig.getAdCampaignId()));

		// IMAGESMALL STRING
		vals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(ig.getImageSmall()));

		// IMAGEMEDIUM STRING
		vals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(ig.getImageMedium()));

		// IMAGELARGE STRING
		vals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(ig.getImageLarge()));

		// URL STRING
		vals[5] = StringConverter.GET.toString(StringConverter.GET.toSql(ig.getUrl()));

		// DENSITY DOUBLE
		vals[6] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(ig.getDensity()));

		// CAPPING INTEGER
		vals[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(ig.getCapping()));

		// CAPPINGLEFT INTEGER
		vals[8] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(ig.getCappingLeft()));

		return vals;
	}

	/**
	 * Constant order sets the column indices shared by every row array and by readFromCursor, and
	 * values() sizes those arrays through getColumns.
	 */
	public enum InterstitialImageAdColumn implements TableHelper.Column {
		_id,
		ADCAMPAIGNID,
		IMAGESMALL,
		IMAGEMEDIUM,
		IMAGELARGE,
		URL,
		DENSITY,
		CAPPING,
		CAPPINGLEFT;

		/**
		 * Column names are the constant names, so this gives, for example, "CAPPING ASC".
		 */
		@Override
		public String asc() { return name() + " ASC"; }

		@Override
		public String desc() { return name() + " DESC"; }
	}

}
