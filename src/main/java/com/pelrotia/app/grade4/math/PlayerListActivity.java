/*
 * Lists the stored players plus a final add-new-player row, and stores the chosen player's id
 * under player_id. onResume rebuilds the list each time. It creates a guest player with id 1 when
 * none are stored, and resets player_id to the first player when it points at none. Taps arrive as
 * the local broadcast "Player name taped", received by a PlayerSelectReceiver holding this
 * activity. onResume registers it, and onPause and finish remove it.
 */
package com.pelrotia.app.grade4.math;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;
import com.pelrotia.app.grade4.math.widget.PlayerListAdapter;

import java.util.List;

public class PlayerListActivity extends CloseableActivity implements View.OnClickListener {

    private ListView playerList;
    private final BroadcastReceiver playerNameReceiver = new PlayerSelectReceiver(this);

    /**
     * Colours the row at playerPosition white and the others light grey. The count is childCount -
     * 1, so the last visible row is left as it is; when every row fits on screen, that is the
     * add-new-player row. The loop index counts visible children, not adapter positions.
     */
    private void highlightPlayer(long playerPosition) {
        final int playerCount = playerList.getChildCount() - 1;

        for (int i = 0; i < playerCount; i++) {
            View view = playerList.getChildAt(i);
            TextView playerName = (TextView) view.findViewById(R.id.playerName);
            playerName.setTextColor(getResources().getColor(i == playerPosition ? R.color.white : R.color.light_grey));
        }
    }

    /**
     * Highlights the row, stores the id as the current player and closes the list.
     */
    final void selectPlayer(long playerPosition, long playerId) {
        highlightPlayer(playerPosition);
        Preferences.getInstance(this).putLong("player_id", playerId);
        finish();
    }

    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerNameReceiver);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerNameReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.player_list_activity));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_list);
        setupCloseButton();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Lifelines lifelines;
        UserDao userDao = new UserDao(this);
        List<Lifelines> lifelinesList = userDao.listAll();

        Preferences preferences = Preferences.getInstance(this);

        // With no players stored, a guest with id 1 is inserted, added to the shown list and made
        // current.
        if (lifelinesList == null || lifelinesList.isEmpty()) {
            lifelines = new Lifelines();
            lifelines.setId(1L);
            lifelines.setName(getResources().getString(R.string.guest));
            userDao.insert(lifelines);
            lifelinesList.add(lifelines);
            preferences.putLong("player_id", 1L);

        } else { // Make sure we have a player name
            // Linear search for the stored id. If the loop reaches the end, the first player
            // becomes current; e.g. ids [3, 5] with stored id 1 make player_id 3.
            long defaultId = preferences.getLong("player_id");

            int i;
            for (i = 0; i < lifelinesList.size(); i++) {
                if (lifelinesList.get(i).getId() == defaultId) {
                    break;
                }
            }
            if (i == lifelinesList.size()) { // The default userName could not be found
                preferences.putLong("player_id", lifelinesList.get(0).getId());
            }
        }

        // The row with id -1 is appended after all players and is only added to the list, not
        // inserted through UserDao.
        lifelines = new Lifelines();
        lifelines.setId(-1L);
        lifelines.setName(getResources().getString(R.string.add_new_player));
        lifelinesList.add(lifelines);

        final PlayerListAdapter playerListAdapter = new PlayerListAdapter(this, lifelinesList);

        playerList = (ListView) findViewById(R.id.listViewPlayers);
        playerList.setAdapter(playerListAdapter);
        playerList.setSelector(android.R.color.transparent);

        // Registered last, after the adapter is set, so taps are received only while the rebuilt
        // list is shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerNameReceiver, new IntentFilter("Player name taped"));
    }

}
