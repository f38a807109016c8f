/*
 * Maps the Exercise model to and from rows of the SQLite table Exercice for the storm TableHelper
 * framework. The framework's untyped hooks cast their argument and delegate to typed methods.
 * readFromCursor builds a bean by column position, toContentValues and applyFilters go the other
 * way for writes and query-by-example, and getRowValues, getDefaultValues and bindRowValues carry
 * whole rows as string arrays into an InsertHelper. All of them rely on the one eleven-column
 * order declared by ExerciceColumn and createSql, so adding or moving a column means changing
 * every one of them together. Several bean fields live under columns of unrelated names: solution
 * is stored in HINT and timestamp in IDCHAPTER, for example.
 */
package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ExerciceTableHelper extends TableHelper {

	public long idOf(com.pelrotia.app.grade4.math.model.Exercise bean) { return bean.getId(); }

	/**
	 * Reads strictly by index 0 to 10, so the cursor must select all eleven columns in
	 * ExerciceColumn order, as a SELECT * on the table from createSql does; with fewer or
	 * reordered columns, values land in the wrong fields or the reads fail.
	 */
	public com.pelrotia.app.grade4.math.model.Exercise readFromCursor(Cursor cursor) {
		com.pelrotia.app.grade4.math.model.Exercise bean = new com.pelrotia.app.grade4.math.model.Exercise();
		bean.setId(cursor.getLong(0));
		bean.setOrder(cursor.getInt(1));
		bean.setText(cursor.getString(2));
		// TYPE holds an enum constant name. SQL NULL becomes a null type, and any other text that
		// is not a constant name makes valueOf throw IllegalArgumentException.
		bean.setType(cursor.isNull(3) ? null : com.pelrotia.app.grade4.math.model.Exercise.ExerciseType.valueOf(cursor.getString(3)));
		bean.setSolution(cursor.getString(4));
		bean.setHint(cursor.getString(5));
		bean.setNote(cursor.getString(6));
		bean.setTip(cursor.getString(7));
		bean.setTimestamp(cursor.getLong(8));
		bean.setImageUrl(cursor.getString(9));
		bean.setAudioUrl(cursor.getString(10));
		return bean;
	}

	@Override
	public Object newInstance(Cursor cursor) { return readFromCursor(cursor); }

	@Override
	public String getTableName() { return "Exercice"; }

	@Override
	public TableHelper.Column getIdCol() {
		// The primary key column; getId and setId reach the matching bean field through idOf and
		// assignId.
		return ExerciceColumn._id;
	}

	@Override
	public TableHelper.Column[] getColumns() { return ExerciceColumn.values(); }

	@Override
	public long getId(Object o) { return idOf((com.pelrotia.app.grade4.math.model.Exercise) o); }

	@Override
	public void setId(Object o, long id) { assignId((com.pelrotia.app.grade4.math.model.Exercise) o, id); }

	@Override
	public Query buildFilter(Query q, Object o) { return applyFilters(q, (com.pelrotia.app.grade4.math.model.Exercise) o); }

	@Override
	public ContentValues getEditableValues(Object o) { return toContentValues((com.pelrotia.app.grade4.math.model.Exercise) o); }

	/**
	 * Query by example: a field adds an equality condition only when it differs from the value
	 * held by a freshly constructed Exercise, so fields left at their defaults match anything. A
	 * probe whose order is 3 and which is otherwise untouched yields just ORDERINCHAPTER = 3. As a
	 * result, a probe cannot ask for a field equal to its default value.
	 */
	public Query applyFilters(Query q, com.pelrotia.app.grade4.math.model.Exercise eg) {
		// default instance to compare each field against
		com.pelrotia.app.grade4.math.model.Exercise ed = new com.pelrotia.app.grade4.math.model.Exercise();

		// _id
		if(eg.getId() != ed.getId()) {
			// Each eq result is assigned back to q so the conditions pile up in the query that is
			// returned.
			q = q.eq(ExerciceColumn._id, LongConverter.GET.toSql(eg.getId()));
		}

		// order
		if(eg.getOrder() != ed.getOrder()) {
			q = q.eq(ExerciceColumn.ORDERINCHAPTER, IntegerConverter.GET.toSql(eg.getOrder()));
		}

		// text
		if(eg.getText() != ed.getText()) {
			q = q.eq(ExerciceColumn.LABEL, StringConverter.GET.toSql(eg.getText()));
		}

		// type
		if(eg.getType() != ed.getType()) {
			// The enum is compared by identity and matched by its constant name, the same text
			// readFromCursor parses back.
			q = q.eq(ExerciceColumn.TYPE, eg.getType() == null ? null : eg.getType().name());
		}

		// solution
		if(eg.getSolution() != ed.getSolution()) {
			// solution is matched in the HINT column, and hint, note, tip, timestamp, imageUrl and
			// audioUrl below each use the next column in order, exactly as toContentValues writes
			// them.
			q = q.eq(ExerciceColumn.HINT, StringConverter.GET.toSql(eg.getSolution()));
		}

		// hint
		if(eg.getHint() != ed.getHint()) {
			q = q.eq(ExerciceColumn.HINTIMAGEFILENAME, StringConverter.GET.toSql(eg.getHint()));
		}

		// note
		if(eg.getNote() != ed.getNote()) {
			q = q.eq(ExerciceColumn.IMAGEFILENAME, StringConverter.GET.toSql(eg.getNote()));
		}

		// tip
		if(eg.getTip() != ed.getTip()) {
			q = q.eq(ExerciceColumn.SOUNDFILENAME, StringConverter.GET.toSql(eg.getTip()));
		}

		// timestamp
		if(eg.getTimestamp() != ed.getTimestamp()) {
			q = q.eq(ExerciceColumn.IDCHAPTER, LongConverter.GET.toSql(eg.getTimestamp()));
		}

		// imageUrl
		if(eg.getImageUrl() != ed.getImageUrl()) {
			q = q.eq(ExerciceColumn.UNIQUEID, StringConverter.GET.toSql(eg.getImageUrl()));
		}

		// audioUrl
		if(eg.getAudioUrl() != ed.getAudioUrl()) {
			q = q.eq(ExerciceColumn.PARENTUNIQUEID, StringConverter.GET.toSql(eg.getAudioUrl()));
		}

		return q;
	}

	public void assignId(com.pelrotia.app.grade4.math.model.Exercise bean, long id) { bean.setId(id); }

	@Override
	public String createSql() {
		// This column order fixes the positions readFromCursor reads and must stay in step with
		// ExerciceColumn. ORDERINCHAPTER and IDCHAPTER are NOT NULL, and IF NOT EXISTS leaves an
		// existing table untouched on repeated calls.
		return "CREATE TABLE IF NOT EXISTS Exercice(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ORDERINCHAPTER INTEGER NOT NULL,LABEL TEXT,TYPE TEXT,HINT TEXT,HINTIMAGEFILENAME TEXT,IMAGEFILENAME TEXT,SOUNDFILENAME TEXT,IDCHAPTER INTEGER NOT NULL,UNIQUEID TEXT,PARENTUNIQUEID TEXT)";
	}

	@Override
	public String dropSql() { return "DROP TABLE IF EXISTS Exercice"; }

	@Override
	public String upgradeSql(int oldVersion, int newVersion) { return null; }

	public ContentValues toContentValues(com.pelrotia.app.grade4.math.model.Exercise eg) {
		// _id is written along with the other ten columns. The keys are literal names that must
		// equal the ExerciceColumn constants and the createSql columns.
		ContentValues values = new ContentValues();
		values.put("_id", eg.getId());
		values.put("ORDERINCHAPTER", eg.getOrder());
		values.put("LABEL", eg.getText());
		values.put("TYPE", eg.getType() == null ? null : eg.getType().name());
		values.put("HINT", eg.getSolution());
		values.put("HINTIMAGEFILENAME", eg.getHint());
		values.put("IMAGEFILENAME", eg.getNote());
		values.put("SOUNDFILENAME", eg.getTip());
		values.put("IDCHAPTER", eg.getTimestamp());
		values.put("UNIQUEID", eg.getImageUrl());
		values.put("PARENTUNIQUEID", eg.getAudioUrl());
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
			stmt.bind(2, IntegerConverter.GET.fromString(vals[1]));
		}
		if (vals[2] == null) {
			stmt.bindNull(3);
		} else {
			stmt.bind(3, StringConverter.GET.fromString(vals[2]));
		}
		if (vals[3] == null) {
			stmt.bindNull(4);
		} else {
			// The TYPE entry already holds the enum name, so it is bound as text with no
			// converter.
			stmt.bind(4, vals[3]);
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
			stmt.bind(7, StringConverter.GET.fromString(vals[6]));
		}
		if (vals[7] == null) {
			stmt.bindNull(8);
		} else {
			stmt.bind(8, StringConverter.GET.fromString(vals[7]));
		}
		if (vals[8] == null) {
			stmt.bindNull(9);
		} else {
			stmt.bind(9, LongConverter.GET.fromString(vals[8]));
		}
		if (vals[9] == null) {
			stmt.bindNull(10);
		} else {
			stmt.bind(10, StringConverter.GET.fromString(vals[9]));
		}
		if (vals[10] == null) {
			stmt.bindNull(11);
		} else {
			stmt.bind(11, StringConverter.GET.fromString(vals[10]));
		}
	}

	@Override
	public String[] getRowValues(Cursor cursor) {
		// Unlike readFromCursor, this looks columns up by name, so the cursor may list them in any
		// order or leave some out. The array length comes from the enum, which keeps indices
		// aligned with bindRowValues.
		String[] vals = new String[getColumns().length];
		// For missing columns, use default values instead of null
		String[] dval = getDefaultValues();

		// _id LONG
		int col_id = cursor.getColumnIndex("_id");
		// getColumnIndex gives -1 for an absent column, so a cursor without _id, for instance,
		// gets dval[0], the default instance's id as text.
		vals[0] = col_id < 0 ? dval[0] :
			LongConverter.GET.toString(getLongOrNull(cursor, col_id));

		// ORDERINCHAPTER INTEGER
		int col_order = cursor.getColumnIndex("ORDERINCHAPTER");
		vals[1] = col_order < 0 ? dval[1] :
			IntegerConverter.GET.toString(getIntOrNull(cursor, col_order));

		// LABEL STRING
		int col_text = cursor.getColumnIndex("LABEL");
		vals[2] = col_text < 0 ? dval[2] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_text));

		// TYPE ENUM
		int col_type = cursor.getColumnIndex("TYPE");
		vals[3] = col_type < 0 ? dval[3] :
			getStringOrNull(cursor, col_type);

		// HINT STRING
		int col_solution = cursor.getColumnIndex("HINT");
		vals[4] = col_solution < 0 ? dval[4] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_solution));

		// HINTIMAGEFILENAME STRING
		int col_hint = cursor.getColumnIndex("HINTIMAGEFILENAME");
		vals[5] = col_hint < 0 ? dval[5] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_hint));

		// IMAGEFILENAME STRING
		int col_note = cursor.getColumnIndex("IMAGEFILENAME");
		vals[6] = col_note < 0 ? dval[6] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_note));

		// SOUNDFILENAME STRING
		int col_tip = cursor.getColumnIndex("SOUNDFILENAME");
		vals[7] = col_tip < 0 ? dval[7] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_tip));

		// IDCHAPTER LONG
		int col_timestamp = cursor.getColumnIndex("IDCHAPTER");
		vals[8] = col_timestamp < 0 ? dval[8] :
			LongConverter.GET.toString(getLongOrNull(cursor, col_timestamp));

		// UNIQUEID STRING
		int col_imageUrl = cursor.getColumnIndex("UNIQUEID");
		vals[9] = col_imageUrl < 0 ? dval[9] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_imageUrl));

		// PARENTUNIQUEID STRING
		int col_audioUrl = cursor.getColumnIndex("PARENTUNIQUEID");
		vals[10] = col_audioUrl < 0 ? dval[10] :
			StringConverter.GET.toString(getStringOrNull(cursor, col_audioUrl));

		return vals;
	}

	@Override
	public String[] getDefaultValues() {
		// Builds a new Exercise and turns each field into text through toSql and then the
		// converter's toString, the same toString that getRowValues ends with. The defaults
		// therefore come from whatever the model's constructor sets, and a fresh array is built on
		// every call.
		String[] vals = new String[getColumns().length];
		com.pelrotia.app.grade4.math.model.Exercise eg = new com.pelrotia.app.grade4.math.model.Exercise();

		// _id LONG
		vals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(eg.getId()));

		// ORDERINCHAPTER INTEGER
		vals[1] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(eg.getOrder()));

		// LABEL STRING
		vals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getText()));

		// TYPE ENUM
		vals[3] = (eg.getType() == null) ? null : eg.getType().name();

		// HINT STRING
		vals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getSolution()));

		// HINTIMAGEFILENAME STRING
		vals[5] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getHint()));

		// IMAGEFILENAME STRING
		vals[6] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getNote()));

		// SOUNDFILENAME STRING
		vals[7] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getTip()));

		// IDCHAPTER LONG
		vals[8] = LongConverter.GET.toString(LongConverter.GET.toSql(eg.getTimestamp()));

		// UNIQUEID STRING
		vals[9] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getImageUrl()));

		// PARENTUNIQUEID STRING
		vals[10] = StringConverter.GET.toString(StringConverter.GET.toSql(eg.getAudioUrl()));

		return vals;
	}

	/**
	 * Constant order is the column order everywhere: values() supplies getColumns, whose length
	 * sizes the row arrays, and index i of those arrays holds constant i.
	 */
	public enum ExerciceColumn implements TableHelper.Column {
		_id,
		ORDERINCHAPTER,
		LABEL,
		TYPE,
		HINT,
		HINTIMAGEFILENAME,
		IMAGEFILENAME,
		SOUNDFILENAME,
		IDCHAPTER,
		UNIQUEID,
		PARENTUNIQUEID;

		@Override
		public String asc() { return name() + " ASC"; }

		@Override
		public String desc() { return name() + " DESC"; }
	}

}
