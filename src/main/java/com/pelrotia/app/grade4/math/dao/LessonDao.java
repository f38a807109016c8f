/*
 * Reads and writes Group rows in the ChapterTableHelper table, where each group is linked to its
 * parent by a parent unique id. For a Lesson, the value passed as that parent id is the lesson's
 * getVideoUrl. Lists per parent are sorted by ORDERINTHEME in ascending order. Setting the
 * purchased flag and deleting by prefix use SQL with bound arguments.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.database.ChapterTableHelper;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LessonDao extends SQLiteDao<Group> {

    public LessonDao(Context context) {
        super(context);
    }

    // Read

    public Group findByUniqueId(String uniqueId, String parentUniqueId) {
        // Both the unique id and the parent id must match. When several rows match, the first is
        // returned, and null is returned when none do.
        List<Group> list = load()
                .eq(ChapterTableHelper.ChapterColumn.UNIQUEID, uniqueId)
                .eq(ChapterTableHelper.ChapterColumn.PARENTUNIQUEID, parentUniqueId).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Group> listByUnit(Lesson unit) {
        return listByParent(unit.getVideoUrl());
    }

    public List<Group> listByParent(String parentUniqueId) {
        return load()
                .eq(ChapterTableHelper.ChapterColumn.PARENTUNIQUEID, parentUniqueId)
                .order(ChapterTableHelper.ChapterColumn.ORDERINTHEME.asc()).list();
    }

    /**
     * Runs one query per lesson and appends the results in the collection's iteration order. Each
     * lesson's groups keep their own ascending order, but the combined list is not sorted again.
     */
    public List<Group> listForUnits(Collection<Lesson> units) {
        List<Group> result = new ArrayList<>();
        for (Lesson unit : units) {
            List<Group> chapters = listByUnit(unit);
            result.addAll(chapters);
        }
        return result;
    }

    // Update

    public void setPurchased(String productId, boolean purchased) {
        // The flag is written as the literal 1 or 0. productId is bound and compared with the
        // parent id, so every group under that parent changes together.
        String purchasedInt = purchased ? "1" : "0";
        String tn = getTableHelper().getTableName();
        String update = "UPDATE " + tn
                + " SET " + ChapterTableHelper.ChapterColumn.PURCHASED + " = " + purchasedInt
                + " WHERE " + ChapterTableHelper.ChapterColumn.PARENTUNIQUEID + " = ? ";
        getWritableDb().execSQL(update, new String[]{productId});
    }

    // Delete

    public void deleteByPrefix(String prefix) {
        String tn = getTableHelper().getTableName();
        String sql = "DELETE FROM " + tn
                + " WHERE " + ChapterTableHelper.ChapterColumn.UNIQUEID + " LIKE ?";
        // A trailing % is added so that the pattern matches every unique id starting with the
        // prefix. Any % or _ inside the prefix still works as a LIKE wildcard.
        getWritableDb().execSQL(sql, new Object[]{prefix + "%"});
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Group> getTableHelper() {
        return new ChapterTableHelper();
    }

}
