/*
 * Drives the home screen's debug dialog under Robolectric and checks that each debug button
 * changes the stored value it targets. The test seeds a fresh app with installed content, a rated
 * state, a licence expiry and a player with chosen coin, used-coin and joker counts. It then marks
 * the app debuggable and opens the menu from the home screen. Every button press goes through tap,
 * and the assertions after it read the DAOs and preferences directly. The chapter and player read
 * at the start are the baseline that later assertions compare against.
 */
package com.pelrotia.app.grade4.math;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    /**
     * Holds the dialog returned by ShadowDialog.getLatestDialog after the debug button is clicked;
     * tap relies on it being set first.
     */
    private Dialog menu;

    /**
     * Clicks a view of the debug dialog, then calls TestApp.idle(100) before the caller reads the
     * stored values.
     */
    private void tap(int id) {
        menu.findViewById(id).performClick();
        TestApp.idle(100);
    }

    @Test
    public void eachDebugActionChangesItsValue() throws Exception {
        TestApp.fresh();
        Context app = RuntimeEnvironment.getApplication();
        TestApp.installContent();
        Preferences preferences = Preferences.getInstance(app);
        preferences.setRatingState("rated");
        preferences.putString(Preferences.PrefKey2.LICENSE_EXPIRATION, "1000");
        LessonDao chapters = new LessonDao(app);
        Group chapter = chapters.listAll().get(0);
        UserDao players = new UserDao(app);
        Lifelines player = players.getCurrentUser();
        // 98 coins sit just below the 99 the test later expects, so the second add-coins tap hits
        // the cap and shows the max_coins_reached toast.
        player.setCount(98);
        player.setUsed(4);
        // Three jokers is the count the test treats as the cap, so the later joker tap is expected
        // to leave 3 and show max_power_ups_reached with 3.
        player.setJoker(3);
        players.update(player);

        // The flag is set before the activity is built, so the home screen is created with the app
        // already marked debuggable.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ThemeListActivity home = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestApp.idle(1000);
        home.findViewById(R.id.debugButton).performClick();
        menu = ShadowDialog.getLatestDialog();

        tap(R.id.button_debug_edit_chapter);
        tap(R.id.button_debug_lock_content);
        // The two taps above are expected to prefix "42" to the first chapter's name and flip its
        // free flag.
        Group edited = chapters.get(chapter.getId());
        assertEquals("42" + chapter.getName(), edited.getName());
        assertEquals(!chapter.isFree(), edited.isFree());
        tap(R.id.button_debug_force_content_update);
        // Force-update is expected to reset the stored version of the "g4math" download to 0.
        assertEquals(0f, new DownloadDao(app).findByUniqueId("g4math").getVersion(), 0f);
        tap(R.id.button_debug_rating);
        assertEquals("undefined", preferences.getRatingState(null));
        tap(R.id.button_debug_outdate_license);
        assertNull(preferences.getString(Preferences.PrefKey2.LICENSE_EXPIRATION, null));

        tap(R.id.button_debug_scores);
        UserProgressDao progress = new UserProgressDao(app);
        int level = progress.findOrCreateProgress(player.getId(), "g4math").getLevel();
        // The scores button is expected to set a level from 1 to 20 and write one note per
        // chapter, each scored from the fixed set checked below.
        assertTrue(level >= 1 && level <= 20);
        List<Attempt> notes = new UserNoteDao(app).listAll();
        assertEquals(chapters.listAll().size(), notes.size());
        for (Attempt note : notes) {
            assertTrue(Arrays.asList(0, 3, 7, 10, 13, 17, 20).contains(note.getScore()));
        }
        tap(R.id.button_debug_add_level);
        assertEquals(level + 1, progress.findOrCreateProgress(player.getId(), "g4math").getLevel());

        tap(R.id.button_debug_add_coins);
        tap(R.id.button_debug_add_coins);
        // Two taps from 98 end at 99, so the second tap meets the cap rather than going past it.
        assertEquals(99, players.getCurrentUser().getCount());
        assertEquals(app.getString(R.string.max_coins_reached), ShadowToast.getTextOfLatestToast());
        tap(R.id.button_debug_reset_used_coins);
        assertEquals(0, players.getCurrentUser().getUsed());

        tap(R.id.button_add_powerup_switch);
        tap(R.id.button_add_powerup_time);
        assertEquals(1, players.getCurrentUser().getSwitch());
        assertEquals(3, players.getCurrentUser().getTime());
        // Clears the earlier coin toast, so the toast checked next can only come from the joker
        // tap.
        ShadowToast.reset();
        tap(R.id.button_add_powerup_joker);
        assertEquals(3, players.getCurrentUser().getJoker());
        assertEquals(app.getString(R.string.max_power_ups_reached, 3), ShadowToast.getTextOfLatestToast());
        tap(R.id.button_force_jackpot);
        // jackpotPending is a static field of PowerUpManager, so it can be read here without any
        // instance.
        assertTrue(PowerUpManager.jackpotPending);
    }
}
