package com.pelrotia.app.grade4.math.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.grade4.math.database.AdCampaignTable;
import com.pelrotia.app.grade4.math.database.AdvertizerTable;
import com.pelrotia.app.grade4.math.database.BannerAdHelper;
import com.pelrotia.app.grade4.math.database.ChapterTableHelper;
import com.pelrotia.app.grade4.math.database.ContentItemTable;
import com.pelrotia.app.grade4.math.database.ContentTableHelper;
import com.pelrotia.app.grade4.math.database.ExerciceTableHelper;
import com.pelrotia.app.grade4.math.database.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade4.math.database.InterstitialVideoAdTable;
import com.pelrotia.app.grade4.math.database.QuestionTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * App specific subclass of {@link DatabaseHelper}.
 *
 */
public class AppDatabaseHelper extends DatabaseHelper
{
    private static final String TAG = AppDatabaseHelper.class.getName();

    /**
     * Kept for migrations that read raw resources and preferences.
     */
    private final Context context;

    /**
     * Store reference to the context for use in migrations
     *
     * @param context used to open or create the database
     * @param factory defines the model classes, tables and db name
     */
    public AppDatabaseHelper( Context context, DatabaseFactory factory )
    {
        super( context, factory );
        this.context = context;
    }

    /**
     * Remove duplicate rows in tables
     *
     * @param db SqliteDatabase
     */
    public static void removeDuplicateRows( final SQLiteDatabase db )
    {
        final String[] tables = new String[]
                {
                        "Chapter",
                        "Exercice",
                        "Question",
                        "Theme"
                };

        for ( final String table : tables )
        {
            // For each UNIQUEID that appears more than once, the query returns the _id of one row.
            // The delete keeps that row and removes the others with the same UNIQUEID. For
            // example, ids 4, 9 and 12 share a UNIQUEID and 4 is returned, so 9 and 12 are
            // deleted.
            Cursor curs = db.rawQuery( "SELECT _id, UNIQUEID FROM " + table + " GROUP BY UNIQUEID HAVING COUNT(*) > 1", null );
            if ( curs.moveToFirst() )
            {
                do
                {
                    db.delete( table, "_id <> ? AND UNIQUEID = ?", new String[]{String.valueOf( curs.getInt( 0 ) ), curs.getString( 1 )} );
                }
                while ( curs.moveToNext() );
            }
            curs.close();
        }
    }

    /**
     * Drops and recreates the content and ad tables
     */
    public void recreateAllTables()
    {
        /* table instances */
        final ContentTableHelper accountTable = new ContentTableHelper();
        final ContentItemTable contentItemTable = new ContentItemTable();
        final ChapterTableHelper chapterTable = new ChapterTableHelper();
        final ExerciceTableHelper exerciceTable = new ExerciceTableHelper();
        final QuestionTable questionTable = new QuestionTable();

        // Each table is dropped and then created. The statements run one by one without a
        // transaction, so a failure part-way leaves the earlier tables already recreated. The
        // Score, ChapterNote and Player tables are not touched, so their rows remain.
        getWritableDatabase().execSQL( accountTable.dropSql() );
        getWritableDatabase().execSQL( accountTable.createSql() );

        getWritableDatabase().execSQL( contentItemTable.dropSql() );
        getWritableDatabase().execSQL( contentItemTable.createSql() );

        getWritableDatabase().execSQL( chapterTable.dropSql() );
        getWritableDatabase().execSQL( chapterTable.createSql() );

        getWritableDatabase().execSQL( exerciceTable.dropSql() );
        getWritableDatabase().execSQL( exerciceTable.createSql() );

        getWritableDatabase().execSQL( questionTable.dropSql() );
        getWritableDatabase().execSQL( questionTable.createSql() );

        /* Ads */
        final AdCampaignTable adCampaignTable = new AdCampaignTable();
        final BannerAdHelper bannerAdTable = new BannerAdHelper();
        final InterstitialImageAdTableHelper interstitialAdTable = new InterstitialImageAdTableHelper();
        final InterstitialVideoAdTable videoAdTable = new InterstitialVideoAdTable();
        final AdvertizerTable advertizerTable = new AdvertizerTable();

        getWritableDatabase().execSQL(adCampaignTable.dropSql());
        getWritableDatabase().execSQL(adCampaignTable.createSql());

        getWritableDatabase().execSQL(bannerAdTable.dropSql());
        getWritableDatabase().execSQL(bannerAdTable.createSql());

        getWritableDatabase().execSQL(interstitialAdTable.dropSql());
        getWritableDatabase().execSQL(interstitialAdTable.createSql());

        getWritableDatabase().execSQL(videoAdTable.dropSql());
        getWritableDatabase().execSQL(videoAdTable.createSql());

        getWritableDatabase().execSQL(advertizerTable.dropSql());
        getWritableDatabase().execSQL(advertizerTable.createSql());
    }

    /**
     * Returns {@code UpgradeStrategy.UPGRADE} to use existing tables without
     * needing to drop them on upgrade
     */
    @Override
    public UpgradeStrategy getUpgradeStrategy()
    {
        return UpgradeStrategy.UPGRADE;
    }

    /**
     * Applies the schema migrations for each version step after the old one.
     */
    @Override
    public void upgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // The steps are cumulative: each block runs when the old version predates it. Upgrading
        // from version 5 runs the blocks for 6, 7, 8 and 9, in that order. A new block needs a
        // matching raise of AppDatabaseFactory.getVersion.
        if ( oldVersion < 2 )
        {
            removeDuplicateRows( db );
        }
        if ( oldVersion < 3 )
        {
            DatabaseMigrations.migrateContentIds( db, context );
        }
        if ( oldVersion < 4 )
        {
            DatabaseMigrations.addLastFullSizeColumn( db );
            DatabaseMigrations.addFreeChaptersColumn( db );
        }
        if ( oldVersion < 5 )
        {
            DatabaseMigrations.addPrepackagedPositionColumn( db, context );
        }
        if(oldVersion < 6) {
            DatabaseMigrations.addPositionColumn(db, context);
            DatabaseMigrations.resetChapterPurchases(db);
        }
        if(oldVersion < 7) {
            DatabaseMigrations.createAdTables(db);
            DatabaseMigrations.addPlayerPowerColumns(db);
        }
        if(oldVersion < 8) {
            DatabaseMigrations.addAdmobColumn(db);
            DatabaseMigrations.addThemeDateColumns(db);
        }
        if(oldVersion < 9) {
            DatabaseMigrations.addLicenseColumns(db);
        }
    }
}
