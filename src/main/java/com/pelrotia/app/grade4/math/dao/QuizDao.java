/*
 * Stores Campaign rows and selects the active one: listSorted orders by start date in ascending
 * order, and getActive takes the first campaign whose isActive is true. getActivePending,
 * getPowerUp and getSelected each test that same campaign once more, for a description, for the
 * feature flag plus an order, or for being enabled, and never search further. A campaign's quiz
 * link is read through getDescription in memory and through the QUIZ column in SQL.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.database.AdCampaignTable;
import com.pelrotia.app.grade4.math.database.AdCampaignTable.AdCampaignColumn;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.List;

public class QuizDao extends SQLiteDao<Campaign> {

    /**
     * The context is needed by the FeatureFlags lookup in getPowerUp.
     */
    private final Context context;

    public QuizDao(Context c) {
        super(c);
        this.context = c;
    }

    /**
     * When several campaigns are active, the one with the earliest start date wins. Returns null
     * when none is active or the table is empty.
     */
    public Campaign getActive() {
        Campaign selected = null;
        List<Campaign> quizzesList = listSorted();
        for (Campaign aq : quizzesList) {
            if (aq.isActive()) {
                selected = aq;
                break;
            }
        }
        return selected;
    }

    /**
     * Only the first active campaign is checked. If it has no description, the result is null even
     * when a later active campaign has one.
     */
    public Campaign getActivePending() {
        Campaign active = getActive();
        if (active != null && active.hasDescription()) {
            return active;
        }
        return null;
    }

    public Campaign getByName(String name) {
        List<Campaign> list = load().eq(AdCampaignColumn.NAME, name).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Compares quizId with each campaign's getDescription, in start-date order, and returns the
     * earliest match. A null quizId returns null without querying.
     */
    public Campaign getByQuizId(String quizId) {
        if (quizId != null) {
            Campaign r = null;
            List<Campaign> quizzes = listSorted();
            for (Campaign aq : quizzes) {
                if (quizId.equals(aq.getDescription())) {
                    r = aq;
                    break;
                }
            }
            return r;
        }
        return null;
    }

    /**
     * Returns the existing campaign with this name, or inserts and returns a new campaign with
     * only its name set.
     */
    public Campaign getOrCreate(String campaignName) {
        Campaign quiz = getByName(campaignName);
        if (quiz == null) {
            quiz = new Campaign();
            quiz.setName(campaignName);
            insert(quiz);
        }
        return quiz;
    }

    public Campaign getPowerUp() {
        // When the flag is off, the database is not read at all and null is returned.
        if (FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.POWER_UPS_ENABLED)) {
            Campaign active = getActive();
            if (active != null && active.hasOrder()) {
                return active;
            }
        }
        return null;
    }

    public Campaign getSelected() {
        Campaign active = getActive();
        return (active != null && active.isEnabled()) ? active : null;
    }

    public boolean hasQuiz(String quizId) {
        boolean exists = false;
        String querySql = "SELECT COUNT(*) FROM " + getTableHelper().getTableName()
                + " WHERE " + AdCampaignColumn.QUIZ + " == ? ";
        // quizId is bound as the argument and compared with the QUIZ column, so any count above
        // zero means it exists.
        Cursor cursor = getReadableDb().rawQuery(querySql, new String[]{quizId});
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            exists = (count > 0);
        }
        cursor.close();
        return exists;
    }

    // True when another campaign with a different name uses the same quiz.
    public boolean isQuizShared(Campaign quiz) {
        boolean shared = false;
        // A campaign without a description is never reported as shared, and no query is run for
        // it. Rows with the same name are excluded, so duplicates of this campaign do not count.
        if (quiz.hasDescription()) {
            String name = quiz.getName();
            String tn = getTableHelper().getTableName();
            String querySql = "SELECT COUNT(*) FROM " + tn
                    + " WHERE " + AdCampaignColumn.NAME + " != ? AND "
                    + AdCampaignColumn.QUIZ + " == ? ";
            Cursor cursor = getReadableDb().rawQuery(querySql, new String[]{name, quiz.getDescription()});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                shared = (count > 0);
            }
            cursor.close();
        }
        return shared;
    }

    public List<Campaign> listSorted() {
        return load().order(AdCampaignColumn.STARTDATE.asc()).list();
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Campaign> getTableHelper() {
        return new AdCampaignTable();
    }


}
