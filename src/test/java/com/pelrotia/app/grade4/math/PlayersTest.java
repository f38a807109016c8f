/*
 * Tests the player screens under Robolectric: the guest player, adding players from the list,
 * switching between them, renaming, deleting after confirmation, and refusing empty or taken
 * names. Each test begins from TestApp.fresh. The current player is read from the "player_id"
 * preference, which the switching and deletion checks rely on. Helpers chain the screens: next
 * builds the activity that the previous one started, click waits around a click, and add taps the
 * list's last row, saves a name and resumes the list.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private Context app;
    private UserDao players;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        players = new UserDao(app);
    }

    /**
     * Waits before and after the click, and fails when performClick returns false, meaning the
     * view had no click listener to run.
     */
    private static void click(View view) {
        TestApp.idle(600);
        assertTrue(view.performClick());
        TestApp.idle(100);
    }

    /**
     * Builds the target from the very intent that was started, so its extras reach the new
     * activity; if nothing was started, getComponent throws NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private long current() {
        return Preferences.getInstance(app).getLong("player_id");
    }

    /** The list's rows: the name view of each player, then the add row. */
    private static List<TextView> rows(Activity list) {
        // Each row is built by the adapter with a null convert view and its playerName view is
        // kept, including the trailing add row.
        ListView view = (ListView) list.findViewById(R.id.listViewPlayers);
        List<TextView> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.playerName));
        }
        return names;
    }

    private void add(ActivityController<PlayerListActivity> list, String name) {
        List<TextView> rows = rows(list.get());
        // The last row is the add row, so tapping it opens AddPlayerActivity.
        rows.get(rows.size() - 1).performClick();
        AddPlayerActivity add = next(list.get(), AddPlayerActivity.class);
        ((TextView) add.findViewById(R.id.textField)).setText(name);
        click(add.findViewById(R.id.imageButtonSave));
        assertTrue(add.isFinishing());
        // Pausing and resuming the list makes rows show the newly saved player on the next call.
        list.pause().resume();
    }

    @Test
    public void aGuestComesFirstThenTwoAddedPlayersAreSwitchedBetween() {
        TestApp.installContent();
        ActivityController<ThemeListActivity> home = Robolectric.buildActivity(ThemeListActivity.class).setup();
        click(home.get().findViewById(R.id.playerName));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PlayerListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerListActivity> list = Robolectric.buildActivity(PlayerListActivity.class, intent).setup();
        // On first start the guest gets id 1 and is the current player.
        assertEquals(app.getString(R.string.guest), players.get(1L).getName());
        assertEquals(1L, current());

        add(list, "Ann");
        long ann = current();
        add(list, "Bob");
        long bob = current();
        // Each saved player becomes current, so the two ids differ from each other and from the
        // guest.
        assertTrue(ann != bob && bob != 1L);
        List<TextView> rows = rows(list.get());
        // Four rows: guest, Ann, Bob and the add row.
        assertEquals(4, rows.size());
        assertEquals("Bob", rows.get(2).getText().toString());

        // Tapping a player's row makes that player current and closes the list.
        rows.get(1).performClick();
        TestApp.idle(100);
        assertEquals(ann, current());
        assertEquals("Ann", players.getCurrentUser().getName());
        assertTrue(list.get().isFinishing());
        home.pause().resume();
        assertTrue(((TextView) home.get().findViewById(R.id.playerName)).getText().toString().endsWith("Ann"));
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() {
        // Touching the current user leaves exactly one player, the guest, so the duplicate check
        // below has a taken name to hit.
        players.getCurrentUser();
        AddPlayerActivity add = Robolectric.buildActivity(AddPlayerActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.textField)).setText("   ");
        // A blank name is expected to be refused with an alert dialog.
        click(add.findViewById(R.id.imageButtonSave));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        ((TextView) add.findViewById(R.id.textField)).setText(" " + app.getString(R.string.guest));
        // The leading space is not expected to make the guest's name count as new: the error is
        // shown in extraText and no player is added.
        click(add.findViewById(R.id.imageButtonSave));
        assertEquals(app.getString(R.string.player_already_exist),
                ((TextView) add.findViewById(R.id.extraText)).getText().toString());
        assertFalse(add.isFinishing());
        assertEquals(1, players.listAll().size());
    }

    @Test
    public void aPlayerIsRenamedThenDeletedAfterConfirmation() {
        // The test expects this call to yield Ann's id, with Ann current and in the list's first
        // row.
        long ann = players.findUserIdByName("Ann");
        ActivityController<PlayerListActivity> list = Robolectric.buildActivity(PlayerListActivity.class).setup();
        ListView view = (ListView) list.get().findViewById(R.id.listViewPlayers);
        // The first row's action view opens the editor for that player.
        view.getAdapter().getView(0, null, view).findViewById(R.id.action).performClick();
        EditPlayerActivity edit = next(list.get(), EditPlayerActivity.class);
        assertEquals("Ann", ((TextView) edit.findViewById(R.id.editTextPlayerName)).getText().toString());
        ((TextView) edit.findViewById(R.id.editTextPlayerName)).setText("Anna");
        click(edit.findViewById(R.id.imageButtonSave));
        assertEquals("Anna", players.get(ann).getName());
        // Renaming keeps the player's id and leaves the player current.
        assertEquals(ann, current());
        assertTrue(edit.isFinishing());

        // The editor is reopened for Ann through the player_id extra.
        edit = Robolectric.buildActivity(EditPlayerActivity.class,
                new Intent(app, EditPlayerActivity.class).putExtra("player_id", ann)).setup().get();
        click(edit.findViewById(R.id.imageButtonDelete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation keeps the player.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertNotNull(players.get(ann));
        click(edit.findViewById(R.id.imageButtonDelete));
        // Confirming deletes the player and closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertNull(players.get(ann));
        assertTrue(edit.isFinishing());

        // After the deletion the list is expected to show the guest first, and the current id
        // falls back to the guest's 1.
        list.pause().resume();
        assertEquals(app.getString(R.string.guest), rows(list.get()).get(0).getText().toString());
        assertEquals(1L, current());
    }
}
