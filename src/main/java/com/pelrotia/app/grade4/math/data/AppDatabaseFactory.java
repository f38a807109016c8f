/*
 * Describes the app's database to the Storm library through DatabaseFactory, giving its name,
 * schema version and table helpers, and lazily builds one shared AppDatabaseHelper from that
 * description. Callers get the helper only through getInstance; the private constructor means the
 * one factory instance is the one created there and passed to the helper.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.database.AdCampaignTable;
import com.pelrotia.app.grade4.math.database.AdvertizerTable;
import com.pelrotia.app.grade4.math.database.BannerAdHelper;
import com.pelrotia.app.grade4.math.database.ChapterNoteHelper;
import com.pelrotia.app.grade4.math.database.ChapterTableHelper;
import com.pelrotia.app.grade4.math.database.ContentItemTable;
import com.pelrotia.app.grade4.math.database.ContentTableHelper;
import com.pelrotia.app.grade4.math.database.ExerciceTableHelper;
import com.pelrotia.app.grade4.math.database.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade4.math.database.InterstitialVideoAdTable;
import com.pelrotia.app.grade4.math.database.PlayerTable;
import com.pelrotia.app.grade4.math.database.ProgressTable;
import com.pelrotia.app.grade4.math.database.QuestionTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * Defines name and tables of this db
 */
public class AppDatabaseFactory implements DatabaseFactory
{
    private AppDatabaseFactory()
    {
        // provide static method returning singleton instance

    }

    /**
     * Shared helper; stays null until the first getInstance call and is then reused for the rest
     * of the process.
     */
    static private DatabaseHelper instance;

    public static DatabaseHelper getInstance( Context context )
    {
        // The unlocked null check skips the lock once the helper exists; the second check inside
        // the lock stops two threads that both saw null from each building a helper.
        if ( instance == null )
        {
            synchronized ( AppDatabaseFactory.class )
            {
                if ( instance == null )
                {
                    // The application context is stored instead of the caller's context, so the
                    // helper does not keep an activity alive.
                    instance = new AppDatabaseHelper( context.getApplicationContext(), new AppDatabaseFactory() );
                }
            }
        }

        return instance;
    }

    /* Table helpers of the tables of this db */
    private static final TableHelper[] tableHelpers =
            new TableHelper[]{
                    new ContentItemTable(),
                    new ExerciceTableHelper(),
                    new QuestionTable(),
                    new AdCampaignTable(),
                    new ProgressTable(),
                    new ContentItemTable(),
                    new ChapterTableHelper(),
                    new InterstitialVideoAdTable(),
                    new ChapterNoteHelper(),
                    new BannerAdHelper(),
                    new InterstitialImageAdTableHelper(),
                    new AdvertizerTable(),
                    new PlayerTable(),
                    new ContentTableHelper()
            };

    @Override
    public String getName()
    {
        return "IToochDb";
    }

    @Override
    public TableHelper[] getTableHelpers()
    {
        return tableHelpers;
    }

    @Override
    public int getVersion()
    {
        // Schema version; AppDatabaseHelper.upgrade runs every step whose threshold is above the
        // stored old version, up to the step for oldVersion < 9, so a new migration step needs
        // this number raised.
        return 9;
    }
}
