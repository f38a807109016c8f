/*
 * Checks the home screen's settings under Robolectric. It verifies that each switch, slider and
 * key press writes the value the app later reads, that resetting results clears only the current
 * player's notes and score, and that resetting contents removes the installed book and relaunches
 * the app. setUp starts every test from a fresh app with content installed. It also sets the music
 * stream volume to 3, so the volume slider has a known start. The helpers all act on the home
 * activity that setUp builds, so they only work after it has run.
 */
package com.pelrotia.app.grade4.math;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    private Preferences preferences;
    private ThemeListActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        TestApp.installContent();
        preferences = Preferences.getInstance(app);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        home = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestApp.idle(1000);
    }

    /**
     * Waits before and after the click, and fails when the view has no click listener to run.
     */
    private void click(int id) {
        TestApp.idle(600);
        assertTrue(home.findViewById(id).performClick());
        TestApp.idle(100);
    }

    /** Taps the index-th choice of a settings switch. */
    private void choose(int id, int index) {
        ((ViewGroup) home.findViewById(id)).getChildAt(index).performClick();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestApp.idle(100);
    }

    private void press(int id, int keyCode) {
        // Sends only the key-down event to the view's onKeyDown; the seek bars below move one step
        // on a left or right arrow key down.
        home.findViewById(id).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void eachSettingChangesWhatTheCodeReads() {
        // Index 1 selects the advanced calculator and the letter notation; index 0 of
        // speechSynthesis turns speech off.
        choose(R.id.calculatorType, 1);
        assertTrue(preferences.isAdvancedCalculator());
        choose(R.id.notationSystem, 1);
        assertEquals("letter", preferences.getNotationSystem());
        choose(R.id.speechSynthesis, 0);
        assertFalse(preferences.isSpeechSynthesisEnabled());

        // Turning social sharing on first asks for confirmation with social_network_message.
        choose(R.id.socialNetwork, 1);
        assertEquals(app.getString(R.string.social_network_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences.isSocialNetworkEnabled());
        // After a refusal the preference stays off and the switch returns to its first choice.
        assertTrue(((android.widget.Checkable) ((ViewGroup) home.findViewById(R.id.socialNetwork)).getChildAt(0)).isChecked());
        choose(R.id.socialNetwork, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preferences.isSocialNetworkEnabled());
        choose(R.id.socialNetwork, 0);
        assertFalse(preferences.isSocialNetworkEnabled());

        // One right-arrow step on the text size is expected to give 18.
        press(R.id.textSize, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(18, preferences.getFontSize());
        press(R.id.seekbarEffects, KeyEvent.KEYCODE_DPAD_LEFT);
        // One left step from the default of 10 gives 9.
        assertEquals(9, preferences.getInt("level_volume_effects", 10));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        press(R.id.seekbarVolume, KeyEvent.KEYCODE_DPAD_LEFT);
        // One left step lowers the music volume from the 3 set in setUp to 2.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void resetResultsClearsTheCurrentPlayersNotesAndScoreOnly() {
        UserDao players = new UserDao(app);
        long guest = players.getCurrentUser().getId();
        // Makes the guest the current player explicitly, so the reset targets it.
        preferences.putLong("player_id", guest);
        long other = players.findUserIdByName("Ann");
        UserNoteDao notes = new UserNoteDao(app);
        UserProgressDao scores = new UserProgressDao(app);
        for (long player : new long[]{guest, other}) {
            Attempt note = new Attempt();
            // The note's player id is stored through setDuration; getDuration reads it back below
            // to tell whose note survived.
            note.setDuration(player);
            note.setName("c1");
            note.setScore(17);
            notes.insert(note);
            Progress score = scores.findOrCreateProgress(player, "g4math");
            score.setScore(250);
            scores.update(score);
        }

        click(R.id.resetData);
        // The confirmation names the current player, here the guest.
        assertEquals(app.getString(R.string.confirm_reset_data, app.getString(R.string.guest)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        // Only the other player's note and 250 score remain; the guest's note is gone and its
        // score is 0.
        assertEquals(1, notes.listAll().size());
        assertEquals(other, notes.listAll().get(0).getDuration());
        assertEquals(0, scores.findOrCreateProgress(guest, "g4math").getScore());
        assertEquals(250, scores.findOrCreateProgress(other, "g4math").getScore());
    }

    @Test
    public void resetContentsReloadsTheCatalogueAndRestartsTheApp() {
        DownloadDao contents = new DownloadDao(app);
        assertTrue(contents.findByUniqueId("g4math").isInstalled());
        File book = new File(ContextPaths.getBookPath(app, "g4math"));
        assertTrue(book.exists());
        // A long preference the contents reset is expected to clear back to 0.
        preferences.putLong("vf4hr1vsh", 42L);
        // Ann is made current; the check at the end expects her to stay current after the reset.
        preferences.putLong("player_id", new UserDao(app).findUserIdByName("Ann"));

        click(R.id.resetContents);
        assertEquals(app.getString(R.string.reset_contents_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SecurityManager system = System.getSecurityManager();
        // This security manager allows every permission but turns System.exit into an exception,
        // so the test survives the app's restart.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            answer(DialogInterface.BUTTON_POSITIVE);
            // Reaching this line means the confirmation never called System.exit.
            fail("the app did not restart");
        } catch (SecurityException exit) {
            // System.exit after the relaunch
        } finally {
            // Restores the previous security manager even when the assertion fails, so later tests
            // run without the exit trap.
            System.setSecurityManager(system);
        }

        // The book file and its installed flag are gone, and the relaunch targets
        // NavigationActivity.
        assertFalse(book.exists());
        assertFalse(contents.findByUniqueId("g4math").isInstalled());
        assertEquals(0L, preferences.getLong("vf4hr1vsh"));
        assertEquals("Ann", new UserDao(app).getCurrentUser().getName());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), restart.getComponent().getClassName());
    }
}
