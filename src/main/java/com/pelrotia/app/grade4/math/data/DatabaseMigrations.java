/*
 * Static migration steps that AppDatabaseHelper.upgrade calls in version order, adding columns and
 * tables to the existing SQLite schema and rewriting data where needed. Most statements sit in a
 * try that logs an SQLException through Logger.error and carries on, so a step meeting an already
 * existing column or table does not abort the upgrade; where one try holds several statements, a
 * failure skips the rest of that try. Two steps also reset the OBB_VERSION preference, and
 * migrateContentIds reads the bundled JSON resource and renames the content directory on disk.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.database.ProgressTable;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.ContextPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseMigrations
{
    /**
     * Log lines from this class appear under AppDatabaseHelper's class name.
     */
    private static final String TAG = AppDatabaseHelper.class.getName();

    public static void addLastFullSizeColumn( SQLiteDatabase db )
    {
        try
        {
            // Existing rows receive -1 through the column default.
            db.execSQL( "ALTER TABLE Content ADD COLUMN LASTFULLSIZE INTEGER NOT NULL DEFAULT -1;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn lastfullsize to content", e );
        }
    }

    public static void migrateContentIds( SQLiteDatabase db, Context context )
    {
        Preferences preferences = Preferences.getInstance( context );
        // Stays at this initial value when the JSON cannot be parsed, and every later step in this
        // method then uses it.
        String contentId = "";

        try
        {
            JSONObject jObj = JsonLoader.parse( context.getResources().openRawResource( R.raw.json ) );
            // The id of the first entry in the "contents" array becomes the id for the content
            // already installed.
            contentId = jObj.getJSONArray( "contents" ).getJSONObject( 0 ).getString( "id" );
            preferences.setSelectedUid( contentId );
        }
        catch ( JSONException e )
        {
            Logger.error( TAG, "Error while parsing json", e );
        }

        String contentPath = ContextPaths.getContentDir( context );
        File contentDirectory = new File( contentPath );
        if ( contentDirectory.isDirectory() )
        {
            String directoryContent[];
            directoryContent = contentDirectory.list();
            // Only a directory with exactly one entry is renamed, to the new content id; with more
            // or fewer entries nothing on disk changes.
            if ( directoryContent.length == 1 )
            {
                new File( contentPath + File.separator + directoryContent[0] ).renameTo( new File( contentPath + File.separator + contentId ) );
            }
        }

        // Each column gets its own try so that one column already present does not stop the others
        // from being added.
        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN DOWNLOADID INTEGER NOT NULL DEFAULT -1;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn downloadid to content", e );
        }

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN LASTFULL TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn lastfull to content", e );
        }

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN INSTALLED INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn installed to content", e );
        }

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN UPDATEURL TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn updateurl to content", e );
        }

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN UNIQUEID TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn uniqueid to content", e );
        }


        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN INAPPCODE TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn inappcode to content", e );
        }

        // Runs outside any try, so an SQLException here leaves this method and reaches upgrade; it
        // needs the UNIQUEID and INSTALLED columns added above. Every Content row gets the same
        // id.
        db.execSQL( "UPDATE Content SET UNIQUEID = ?, INSTALLED = 1", new Object[]{ contentId } );

        try
        {
            db.execSQL( "ALTER TABLE Theme ADD COLUMN CONTENTUID TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn contentuid to theme", e );
        }
        try
        {
            db.execSQL( "ALTER TABLE Theme ADD COLUMN INAPPCODE TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn inappcode to theme", e );
        }
        // As for Content, every Theme row is tagged with the one content id, and an error here is
        // not caught.
        db.execSQL( "UPDATE Theme SET CONTENTUID = ?", new Object[]{ contentId } );

        try
        {
            final ProgressTable progressTable = new ProgressTable();

            final List<Progress> highscores = new ArrayList<Progress>();

            /* first retrieve current highscores */

            Cursor cursor = db.rawQuery( "SELECT * FROM " + progressTable.getTableName(), null );
            // Old rows are read into memory first because the table is dropped next; values come
            // from indexes 2, 3 and 4 of SELECT *, so they follow the old table's column order.
            if ( cursor.moveToFirst() )
            {
                do
                {
                    final Progress high = new Progress();
                    high.setName( contentId );
                    high.setLevel( cursor.getInt( 2 ) );
                    high.setScore( cursor.getInt( 3 ) );
                    high.setElapsed( cursor.getLong( 4 ) );
                    highscores.add( high );
                }
                while ( cursor.moveToNext() );
            }
            cursor.close();

            /* drop old table and create new one */

            db.execSQL( progressTable.dropSql() );
            db.execSQL( progressTable.createSql() );

            for ( final Progress high : highscores )
            {
                // Each saved row is inserted with the content id, its level as LEVEL, its score as
                // POINTS and the value read from index 4 (held as elapsed) as USERID.
                db.execSQL( "INSERT INTO Score (CONTENTUID, LEVEL, POINTS, USERID) VALUES (?, ?, ?, ?)", new Object[]{ contentId, high.getLevel(), high.getScore(), high.getElapsed() } );
            }
        }
        catch ( SQLException e )
        {
            // A failure at any point in the read, drop or reinsert is logged and the method
            // returns.
            Logger.error( TAG, "Error while migrating score table", e );
        }
    }

    public static void addFreeChaptersColumn( SQLiteDatabase db )
    {
        try
        {
            // Existing rows get 0 through the column default.
            db.execSQL( "ALTER TABLE Content ADD COLUMN FREECHAPTERS INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn freechapters to content", e );
        }
    }

    public static void addPrepackagedPositionColumn( SQLiteDatabase db, Context context )
    {
        Preferences pref = Preferences.getInstance( context );
        // The preference is reset to 0 before the ALTER and stays reset even when the ALTER fails.
        pref.putInt( "OBB_VERSION", 0 );

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN PREPACKAGEDPOSITION INTEGER NOT NULL DEFAULT -1;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn prepackagedPosition to content", e );
        }
    }

    public static void resetChapterPurchases( SQLiteDatabase db )
    {
        try
        {
            // Clears the purchase flag of every chapter; upgrade runs this right after
            // addPositionColumn for databases older than version 6.
            db.execSQL( "UPDATE Chapter SET PURCHASED = '0'" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while reseting purchased column of chapter", e );
        }
    }

    public static void addPositionColumn( SQLiteDatabase db, Context context )
    {
        Preferences pref = Preferences.getInstance( context );
        // Same OBB_VERSION reset as in addPrepackagedPositionColumn; an upgrade from below version
        // 5 runs both and writes 0 twice.
        pref.putInt( "OBB_VERSION", 0 );

        try
        {
            db.execSQL( "ALTER TABLE Content ADD COLUMN POSITION INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomn position to content", e );
        }
    }

    public static void createAdTables( SQLiteDatabase db )
    {
        try
        {
            // IF NOT EXISTS lets each CREATE succeed when the table is already there, and each
            // table has its own try, so one failure does not block the others.
            db.execSQL( "CREATE TABLE IF NOT EXISTS AdCampaign(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADVERTIZERID INTEGER NOT NULL,NAME TEXT,STARTDATE TEXT,ENDDATE TEXT,DATAURL TEXT,UPDATEURL TEXT,VERSION INTEGER,INSTALLED INTEGER NOT NULL,DOWNLOADID INTEGER NOT NULL,QUIZ TEXT,CONTESTID INTEGER NOT NULL DEFAULT -1,CONTESTJACKPOT TEXT,CONTESTIMAGEURL TEXT,CONTESTTERMOFSERVICEURL TEXT)" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while creating AdCampaign table", e );
        }

        try
        {
            db.execSQL( "CREATE TABLE IF NOT EXISTS Advertizer(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT,FACEBOOKURL TEXT,GOOGLEPLUSURL TEXT,TWITTERURL TEXT)" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while creating Advertizer table", e );
        }

        try
        {
            db.execSQL( "CREATE TABLE IF NOT EXISTS BannerAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,CAPPING INTEGER NOT NULL,DENSITY REAL NOT NULL,CAPPINGLEFT INTEGER NOT NULL)" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while creating BannerAd table", e );
        }

        try
        {
            db.execSQL( "CREATE TABLE IF NOT EXISTS InterstitialImageAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,IMAGESMALL TEXT,IMAGEMEDIUM TEXT,IMAGELARGE TEXT,URL TEXT,DENSITY REAL NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL)" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while creating InterstitialImageAd table", e );
        }

        try
        {
            db.execSQL( "CREATE TABLE IF NOT EXISTS InterstitialVideoAd(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADCAMPAIGNID INTEGER NOT NULL,URL TEXT,VIDEO TEXT,VIDEOURL TEXT,MINIMUMPLAYBACK INTEGER NOT NULL,PRESENTATION INTEGER NOT NULL,CAPPING INTEGER NOT NULL,CAPPINGLEFT INTEGER NOT NULL,PLAYED INTEGER NOT NULL)" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while creating InterstitialVideoAd table", e );
        }

        try
        {
            // Both Player columns share one try, so if COINSLEFT cannot be added COINSUSED is not
            // attempted; existing rows get COINSLEFT 1 and COINSUSED 0 through the defaults.
            db.execSQL( "ALTER TABLE Player ADD COINSLEFT INTEGER NOT NULL DEFAULT 1;" );
            db.execSQL( "ALTER TABLE Player ADD COINSUSED INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomns to player", e );
        }
    }

    public static void addPlayerPowerColumns( SQLiteDatabase db )
    {
        try
        {
            // Three columns in one try, so a failure on one skips those after it; existing rows
            // get TIMEPOWERLEFT 1 and the other two 0.
            db.execSQL( "ALTER TABLE Player ADD TIMEPOWERLEFT INTEGER NOT NULL DEFAULT 1;" );
            db.execSQL( "ALTER TABLE Player ADD SWITCHPOWERLEFT INTEGER NOT NULL DEFAULT 0;" );
            db.execSQL( "ALTER TABLE Player ADD JOKERPOWERLEFT INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomns to player", e );
        }
    }

    public static void addAdmobColumn( SQLiteDatabase db )
    {
        try
        {
            // Needs the AdCampaign table that createAdTables makes; upgrade runs that step
            // (oldVersion < 7) before this one (oldVersion < 8).
            db.execSQL( "ALTER TABLE AdCampaign ADD ADMOBENABLED INTEGER NOT NULL DEFAULT 0;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomns to campaign", e );
        }
    }

    public static void addThemeDateColumns( SQLiteDatabase db )
    {
        try
        {
            // If ENDDATE cannot be added, STARTDATE is skipped too, as both share one try.
            db.execSQL( "ALTER TABLE Theme ADD ENDDATE TEXT;" );
            db.execSQL( "ALTER TABLE Theme ADD STARTDATE TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomns to theme", e );
        }
    }

    public static void addLicenseColumns( SQLiteDatabase db )
    {
        try
        {
            // Both license columns are TEXT with no default, so existing rows get NULL; a failure
            // on the first skips the second.
            db.execSQL( "ALTER TABLE Content ADD LICENSEEXPIRATION TEXT;" );
            db.execSQL( "ALTER TABLE Content ADD LICENSECODE TEXT;" );
        }
        catch ( SQLException e )
        {
            Logger.error( TAG, "Error while adding colomns to content", e );
        }
    }

}
