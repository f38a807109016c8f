/*
 * Takes a player name from the single-input popup and rejects empty or already existing names.
 * Otherwise it stores an id under the player_id preference. onSave returns true only on that last
 * path.
 */
package com.pelrotia.app.grade4.math;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.BaseSinglePopupActivity;

public class AddPlayerActivity extends BaseSinglePopupActivity {

    private void showDuplicateError(String name) {
        TextView link = (TextView) findViewById(R.id.extraText);
        link.setText(getString(R.string.player_already_exist));
        link.setTextColor(getResources().getColor(R.color.holo_red_light));
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected boolean onSave(String input) {
        // Each attempt first resets the summary to the enter-your-name prompt in white.
        TextView link = (TextView) findViewById(R.id.summary);
        link.setText(getString(R.string.enter_your_name));
        link.setTextColor(getResources().getColor(R.color.white));

        // The name is read from the field itself and trimmed, so whitespace-only input counts as
        // empty.
        String name = textField.getText().toString().trim();

        if (name.equals("")) {
            DialogHelper.showEmptyNameDialog(this);
        } else {
            UserDao userDao = new UserDao(this);
            // A duplicate name turns extraText red with the already-exists message, and onSave
            // returns false.
            if (userDao.hasUserNamed(name)) {
                showDuplicateError(name);
            } else {
                // Stores whatever id userDao.findUserIdByName returns for this name.
                Preferences.getInstance(this)
                        .putLong("player_id", userDao.findUserIdByName(name));
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.add_player_activity));
        super.onCreate(savedInstanceState);
    }
}
