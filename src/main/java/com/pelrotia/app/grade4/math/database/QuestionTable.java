package com.pelrotia.app.grade4.math.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade4.math.model.Question;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Maps Question beans to the Question table. As in the Exercice table, LABEL holds text, HINT
 * holds comment (the solution text), IMAGEFILENAME holds hint (the question image), SOUNDFILENAME
 * holds solution (the question media), IDEXERCICE holds timestamp, UNIQUEID holds imageUrl (the
 * question id) and PARENTUNIQUEID holds videoUrl (the exercise id). TYPE and KEYBOARD hold enum
 * constant names.
 */
public class QuestionTable extends TableHelper<Question> {

    /**
     * The constant order is the column order of createSql and of every positional index below.
     */
    public enum UniqueItemColumns implements Column {
        _id, POSITION, POINTS, TIMELIMIT, ATTEMPTS, RETRIES, DELAY, LABEL, INSTRUCTIONS, ANSWER,
        CHOICE1, CHOICE2, CHOICE3, CHOICE4, HINT, IMAGEFILENAME, SOUNDFILENAME, AUDIOURL, TYPE,
        KEYBOARD, IDEXERCICE, UNIQUEID, PARENTUNIQUEID;

        @Override
        public String asc() {
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }

        boolean isLong() {
            return this == _id || this == IDEXERCICE;
        }

        boolean isInteger() {
            return ordinal() >= POSITION.ordinal() && ordinal() <= DELAY.ordinal();
        }
    }

    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS Question(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,POSITION INTEGER NOT NULL,POINTS INTEGER NOT NULL,TIMELIMIT INTEGER NOT NULL,ATTEMPTS INTEGER NOT NULL,RETRIES INTEGER NOT NULL,DELAY INTEGER NOT NULL,LABEL TEXT,INSTRUCTIONS TEXT,ANSWER TEXT,CHOICE1 TEXT,CHOICE2 TEXT,CHOICE3 TEXT,CHOICE4 TEXT,HINT TEXT,IMAGEFILENAME TEXT,SOUNDFILENAME TEXT,AUDIOURL TEXT,TYPE TEXT,KEYBOARD TEXT,IDEXERCICE INTEGER NOT NULL,UNIQUEID TEXT,PARENTUNIQUEID TEXT)";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Question";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    @Override
    public String getTableName() {
        return "Question";
    }

    @Override
    public Column getIdCol() {
        return UniqueItemColumns._id;
    }

    @Override
    public Column[] getColumns() {
        return UniqueItemColumns.values();
    }

    @Override
    public long getId(Question item) {
        return item.getId();
    }

    @Override
    public void setId(Question item, long id) {
        item.setId(id);
    }

    /**
     * One value per column, in UniqueItemColumns order, as the text getRowValues produces.
     */
    private String[] toRow(Question q) {
        return new String[]{
                LongConverter.GET.toString(q.getId()),
                IntegerConverter.GET.toString(q.getPosition()),
                IntegerConverter.GET.toString(q.getPoints()),
                IntegerConverter.GET.toString(q.getTimeLimitSeconds()),
                IntegerConverter.GET.toString(q.getAttempts()),
                IntegerConverter.GET.toString(q.getRetries()),
                IntegerConverter.GET.toString(q.getDelay()),
                q.getText(), q.getInstructions(), q.getAnswer(),
                q.getChoice1(), q.getChoice2(), q.getChoice3(), q.getChoice4(),
                q.getComment(), q.getHint(), q.getSolution(), q.getAudioUrl(),
                q.getType() == null ? null : q.getType().name(),
                q.getKeyboard() == null ? null : q.getKeyboard().name(),
                LongConverter.GET.toString(q.getTimestamp()),
                q.getImageUrl(), q.getVideoUrl()
        };
    }

    @Override
    public ContentValues getEditableValues(Question item) {
        ContentValues values = new ContentValues();
        String[] row = toRow(item);
        for (UniqueItemColumns column : UniqueItemColumns.values()) {
            String value = row[column.ordinal()];
            if (column.isLong()) {
                values.put(column.name(), LongConverter.GET.fromString(value));
            } else if (column.isInteger()) {
                values.put(column.name(), IntegerConverter.GET.fromString(value));
            } else {
                values.put(column.name(), value);
            }
        }
        return values;
    }

    /**
     * Reads by position, so the cursor must hold all the columns in table order, as a SELECT * on
     * the table built by createSql does. The type and keyboard names go through valueOf.
     */
    @Override
    public Question newInstance(Cursor c) {
        Question q = new Question();
        q.setId(c.getLong(0));
        q.setPosition(c.getInt(1));
        q.setPoints(c.getInt(2));
        q.setTimeLimitSeconds(c.getInt(3));
        q.setAttempts(c.getInt(4));
        q.setRetries(c.getInt(5));
        q.setDelay(c.getInt(6));
        q.setText(c.getString(7));
        q.setInstructions(c.getString(8));
        q.setAnswer(c.getString(9));
        q.setChoice1(c.getString(10));
        q.setChoice2(c.getString(11));
        q.setChoice3(c.getString(12));
        q.setChoice4(c.getString(13));
        q.setComment(c.getString(14));
        q.setHint(c.getString(15));
        q.setSolution(c.getString(16));
        q.setAudioUrl(c.getString(17));
        q.setType(c.isNull(18) ? null : Question.AnswerType.valueOf(c.getString(18)));
        q.setKeyboard(c.isNull(19) ? null : Question.KeyboardType.valueOf(c.getString(19)));
        q.setTimestamp(c.getLong(20));
        q.setImageUrl(c.getString(21));
        q.setVideoUrl(c.getString(22));
        return q;
    }

    /**
     * Query by example: each column whose value differs from a new Question's adds an equality
     * condition. QuestionSelector finds questions by PARENTUNIQUEID or UNIQUEID this way.
     */
    @Override
    public Query<Question> buildFilter(Query<Question> query, Question item) {
        String[] row = toRow(item);
        String[] dflt = toRow(new Question());
        for (UniqueItemColumns column : UniqueItemColumns.values()) {
            String value = row[column.ordinal()];
            if (value != null && !value.equals(dflt[column.ordinal()])) {
                query = query.eq(column, value);
            }
        }
        return query;
    }

    /**
     * Columns are found by name; a column the cursor lacks takes its getDefaultValues entry.
     */
    @Override
    public String[] getRowValues(Cursor c) {
        String[] values = new String[getColumns().length];
        String[] defaults = getDefaultValues();
        for (UniqueItemColumns column : UniqueItemColumns.values()) {
            int i = column.ordinal();
            int idx = c.getColumnIndex(column.name());
            if (idx < 0) {
                values[i] = defaults[i];
            } else if (column.isLong()) {
                values[i] = LongConverter.GET.toString(getLongOrNull(c, idx));
            } else if (column.isInteger()) {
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
        for (UniqueItemColumns column : UniqueItemColumns.values()) {
            int i = column.ordinal();
            if (rowValues[i] == null) {
                inserter.bindNull(i + 1);
            } else if (column.isLong()) {
                inserter.bind(i + 1, LongConverter.GET.fromString(rowValues[i]));
            } else if (column.isInteger()) {
                inserter.bind(i + 1, IntegerConverter.GET.fromString(rowValues[i]));
            } else {
                inserter.bind(i + 1, rowValues[i]);
            }
        }
    }

    @Override
    public String[] getDefaultValues() {
        return toRow(new Question());
    }
}
