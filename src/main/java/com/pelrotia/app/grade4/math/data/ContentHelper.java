/*
 * Answers content and chapter questions for the purchase and UI code by combining several DAOs:
 * chapters are Groups listed by a parent id, items are Lessons, and purchase flags are written
 * through LessonDao.setPurchased keyed by a lesson's video url. areAllItemsComplete, which checks
 * that every listed Group is free, is the shared fallback for both the completion and the unlock
 * checks.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.List;
import java.util.Set;

public class ContentHelper
{
    public static List<Group> getItemsForContent( final Context context, final String contentId )
    {
        final LessonDao contentItemDao = new LessonDao( context );

        return contentItemDao.listByParent( contentId );
    }

    public static void markContentItemsUnlocked( final Context context, final Content content )
    {
        final ContentItemDao itemDao = new ContentItemDao( context );
        final List<Lesson> items = itemDao.findByContent( content );

        final LessonDao chapterDao = new LessonDao( context );

        // For every Lesson found for the given content, the purchased flag is set, keyed by that
        // lesson's video url.
        for ( final Lesson item : items )
        {
            chapterDao.setPurchased( item.getVideoUrl(), true );
        }
    }

    public static void markRestoredItems( final Set<String> productIds, final Context context )
    {
        final DownloadDao downloadDao = new DownloadDao( context );
        final LessonDao itemDao = new LessonDao( context );
        final ContentItemDao itemVDao = new ContentItemDao( context );
        final List<Lesson> items = itemVDao.listAll();
        for ( final Lesson item : items )
        {
            // The product id compared is built by the lesson from its Content record, found by the
            // lesson's image url; a lesson is marked purchased only when that id is in the
            // restored set.
            if ( productIds.contains( item.getPath( downloadDao.findByUniqueId( item.getImageUrl() ) ) ) )
            {
                itemDao.setPurchased( item.getVideoUrl(), true );
            }
        }
    }

    public static boolean isItemCompleted( final Context context, final Lesson item )
    {
        return areAllItemsComplete( context, item.getVideoUrl() );
    }

    public static int getPassPercentage( final Context context, final String contentId )
    {

        /* first find all chapters */

        List<Group> chapters = getItemsForContent( context, contentId );
        final int total = chapters.size();

        final UserNoteDao scoreDao = new UserNoteDao( context );
        final Attempt example = new Attempt();
        example.setLabel( contentId );
        // The example Attempt carries contentId as its label and the stored player_id preference
        // as its duration; it is what listByExample receives.
        example.setDuration( Preferences.getInstance(context).getLong("player_id"));

        int pass = 0;

        List<Attempt> scores = scoreDao.listByExample( example );

        for ( Attempt score : scores )
        {
            // Only scores of 13 or more count as a pass.
            if ( score.getScore() >= 13 )
            {
                pass++;
            }
        }
        // Truncates toward zero: 3 passes over 4 chapters gives 0.75 * 100 = 75, and 2 over 3
        // gives 66.67, returned as 66; with 0 chapters and 0 passes the NaN result casts to 0.
        double percentage = (double)pass / (double)total * 100.00;
        return (int) percentage;
    }

    public static boolean isUnlocked( final Context context, final String contentId )
    {
        boolean unlocked = false;

        final ContentItemDao itemVDao = new ContentItemDao( context );
        final Lesson item = itemVDao.findByUniqueId( contentId );

        if ( item != null )
        {
            // When isLocked returns true for the lesson, unlocked is set without looking at its
            // Content record.
            if ( itemVDao.isLocked( item ) )
            {
                unlocked = true;
            }
            else
            {
                final String key = item.getImageUrl();
                final DownloadDao accountDao = new DownloadDao( context );
                // Otherwise the lesson's image url serves as the Content unique id; a missing
                // Content record leaves the result false at this stage.
                final Content content = accountDao.findByUniqueId( key );
                if ( content != null && content.isAccessible() )
                {
                    unlocked = true;
                }
            }
        }

        // Whether or not the lesson was found, anything still not unlocked becomes unlocked when
        // all of its chapters are free.
        if ( !unlocked )
        {
            unlocked = areAllItemsComplete( context, contentId );
        }

        return unlocked;
    }

    private static boolean areAllItemsComplete( final Context context, final String contentId )
    {
        boolean complete = true;

        // Stops at the first Group that is not free; an empty chapter list leaves complete true.
        for ( final Group item : getItemsForContent( context, contentId ) )
        {
            if ( !item.isFree() )
            {
                complete = false;
                break;
            }
        }

        return complete;
    }
}
