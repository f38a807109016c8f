/*
 * Stores Content rows and answers questions about their download and access state. A content
 * counts as fully downloaded when it is locked, or when it has at least one lesson and every
 * lesson passes ContentHelper.isItemCompleted. canUnlockAny and hasAnyReady are both built on that
 * check. Raw SQL handles the counts, the pending downloads and the order by position. A class-wide
 * semaphore lets callers serialize work across instances through acquireLock and releaseLock.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.database.ContentTableHelper;
import com.pelrotia.app.grade4.math.database.ContentTableHelper.ContentColumn;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DownloadDao extends SQLiteDao<Content> {

    /**
     * The semaphore is static with a single permit, so every DownloadDao shares it and a second
     * acquireLock waits until releaseLock is called. Each acquire needs exactly one matching
     * release, otherwise later callers block.
     */
    private static Semaphore mutex = new Semaphore(1);
    /**
     * The context is kept for the Preferences lookup and for the ContentItemDao created inside
     * isFullyDownloaded.
     */
    private Context context = null;

    // Constructor

    public DownloadDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null both when no uid is stored in Preferences and when no row has that uid.
     */
    public Content findSelected() {
        String contentUid = Preferences.getInstance(context).getSelectedUid();
        return (contentUid == null) ? null : findByUniqueId(contentUid);
    }

    /**
     * Finds content by uniqueId attribute.
     *
     * @return The local content.
     */
    public Content findByUniqueId(String uniqueId) {
        List<Content> result = load()
                .eq(ContentColumn.UNIQUEID, uniqueId).list();
        // If several rows share the uniqueId, the first row the query returns is used.
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Locked content is reported as complete without looking at its lessons. Content with no
     * lessons returns false, and the first incomplete lesson stops the loop with false.
     */
    public boolean isFullyDownloaded(Content content) {
        // The Parent Content is installed only if all its chapters are downloaded
        if (content.isLocked()) {
            return true;
        }
        ContentItemDao itemDao = new ContentItemDao(context);
        List<Lesson> items = itemDao.findByContent(content);
        if (items != null && !items.isEmpty()) {
            for (Lesson unit : items) {
                if (!ContentHelper.isItemCompleted(context, unit)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean canUnlockAny() {
        // Each flag is a nullable Boolean, and a null flag counts as not set. A flag set to true,
        // or hasAccess returning false, ends the method with false before any rows are read.
        if (LicenseChecker.licensed != null && LicenseChecker.licensed) {
            return false;
        }
        if (AccessChecker.accessGranted != null && AccessChecker.accessGranted) {
            return false;
        }
        if (!AccessChecker.hasAccess(context)) {
            return false;
        }
        // Returns true as soon as one content is neither accessible nor fully downloaded. Each
        // check on a content may load its lessons, so the cost grows with the content count times
        // the lesson count.
        List<Content> items = listAll();
        for (Content cont : items) {
            if (!cont.isAccessible() && !isFullyDownloaded(cont)) {
                // Found one not accessible item
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyReady() {
        List<Content> items = listAll();
        for (Content cont : items) {
            if (isFullyDownloaded(cont)) {
                return true;
            }
        }
        return false;
    }

    // > Create/Read/Update/Delete tasks

    public int countAll() {
        String tn = getTableHelper().getTableName();
        String sql = "SELECT count(*) FROM " + tn;
        Cursor cursor = getReadableDb().rawQuery(sql, null);
        int count = 0;
        // On an empty cursor moveToFirst is false, so the count stays 0. The cursor is closed on
        // both paths.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public boolean hasFullSizeDownloads() {
        String tn = getTableHelper().getTableName();
        String sql = "SELECT count(*) FROM " + tn
                + " WHERE " + ContentColumn.LASTFULLSIZE + " > 0";
        Cursor cursor = getReadableDb().rawQuery(sql, null);
        long count = 0;
        if (cursor.moveToFirst()) {
            // The count is read as an int and widened into the long, and only whether it is above
            // zero matters.
            count = cursor.getInt(0);
        }
        cursor.close();
        return (count > 0);
    }

    public List<Content> listPendingDownloads() {
        List<Content> result = new ArrayList<>();
        String tn = getTableHelper().getTableName();
        // A pending row is one that is not yet installed but has a nonzero download id, meaning a
        // download has been started for it.
        String sql = "SELECT * FROM " + tn
                + " WHERE " + ContentColumn.INSTALLED + " = 0 AND "
                + ContentColumn.DOWNLOADID + " != 0";
        Cursor cursor = getReadableDb().rawQuery(sql, null);
        // moveToFirst returns false on an empty result, which skips the do-while loop and returns
        // an empty list instead of mapping a missing row.
        if (cursor.moveToFirst()) {
            do {
                Content item = getTableHelper().newInstance(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public List<Content> listOrdered() {
        List<Content> result = new ArrayList<>();
        String tn = getTableHelper().getTableName();
        // Rows with a negative position are left out, and the rest are sorted by position in
        // ascending order.
        String sql = "SELECT * FROM " + tn
                + " WHERE " + ContentColumn.POSITION + " >= 0 "
                + " ORDER BY " + ContentColumn.POSITION;
        Cursor cursor = getReadableDb().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Content item = getTableHelper().newInstance(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Splits the positioned list into items with hasUpdate true followed by all others, keeping
     * position order within each group. For example, positions 0 to 3 with an update only on 2
     * give the order 2, 0, 1, 3.
     */
    public List<Content> listInstalledFirst() {
        List<Content> items = listOrdered();
        List<Content> updates = new ArrayList<>();
        List<Content> others = new ArrayList<>();
        for (Content ci : items) {
            if (ci.hasUpdate()) {
                updates.add(ci);
            } else {
                others.add(ci);
            }
        }
        updates.addAll(others);
        return updates;
    }

    public boolean hasPriorityItem() {
        List<Content> items = listAll();
        for (Content ci : items) {
            if (ci.hasUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes each row whose isUnset is true, by its row id, with one delete per row.
     */
    public void removeFlagged() {
        List<Content> content = listAll();
        for (Content c : content) {
            if (c.isUnset()) {
                delete(c.getRowId());
            }
        }
    }

    // Synchronization

    public void acquireLock() throws InterruptedException {
        // If the thread is interrupted while waiting, an InterruptedException is thrown and no
        // permit is taken, so the caller must not call releaseLock in that case.
        mutex.acquire();
    }

    public void releaseLock() {
        mutex.release();
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<Content> getTableHelper() {
        return new ContentTableHelper();
    }

}
