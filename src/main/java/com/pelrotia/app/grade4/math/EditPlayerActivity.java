/*
 * Lets the user rename an existing player profile or delete it. onCreate reads the player id from
 * the launching intent, and onResume loads that player's stored name into the input field. Save
 * validates the trimmed name, renames the player through UserDao, records the id in Preferences
 * and closes. Delete asks for confirmation and hands a yes answer to DeleteProfileListener. finish
 * and the back button both hide the soft keyboard before the activity closes.
 */
package com.pelrotia.app.grade4.math;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.KeyboardUtil;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

public class EditPlayerActivity extends CloseableActivity implements
        View.OnClickListener {

    /**
     * Views are bound in setupCloseButton, which onCreate calls right after setContentView.
     */
    private ButtonColorFilter saveButton, deleteButton;
    private EditText playerNameInput;
    private Preferences playerPrefs;
    /**
     * Stays 0 when the intent carries no extras, and a missing "player_id" extra also reads as 0.
     */
    long playerId;

    /**
     * Runs the base setup and then registers this activity as the click listener for the save and
     * delete buttons, so their clicks reach onSingleClick.
     */
    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();
        saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
        deleteButton = (ButtonColorFilter) findViewById(R.id.imageButtonDelete);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows the duplicate-name warning in red in the extra text view. The name argument is not
     * used in the message.
     */
    private void showPlayerExists(String playerName) {
        TextView extraText = (TextView) findViewById(R.id.extraText);
        extraText.setText(getString(R.string.player_already_exist));
        extraText.setTextColor(getResources().getColor(R.color.holo_red_light));

    }

    /**
     * Rejects a blank name with a dialog and a taken name with an inline warning, and renames only
     * when both checks pass. For example, "  Sam " becomes "Sam" before the checks.
     */
    private void savePlayer() {
        UserDao userDao = new UserDao(this);
        Editable editable = playerNameInput.getText();

        String playerName = editable.toString().trim();
        // A name made only of spaces trims to "" and takes this branch.
        if (playerName.equals("")) {
            DialogHelper.showEmptyNameDialog(this);
        } else {
            if (userDao.hasUserNamed(playerName)) {
                showPlayerExists(playerName);
            } else {
                userDao.renameUser(playerId, playerName);
                // The stored player id lets later screens pick up the edited player.
                playerPrefs.putLong("player_id", playerId);
                finish();
            }
        }
    }

    /**
     * Hiding the keyboard here covers every way out, because onBackPressed and savePlayer both
     * close through this method.
     */
    @Override
    public void finish() {
        KeyboardUtil.hideKeyboard(this, playerNameInput);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.edit_player_activity));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_player);
        setupCloseButton();
        playerPrefs = Preferences.getInstance(this);
        if (getIntent().getExtras() != null) {
            playerId = getIntent().getExtras().getLong("player_id");
        }
        playerNameInput = (EditText) findViewById(R.id.editTextPlayerName);
        // ORs the no-suggestions flag into the layout's existing input type, so flags set in the
        // layout are kept.
        playerNameInput.setInputType(playerNameInput.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Reloads the player by id on every resume, so any unsaved text in the field is replaced by
     * the stored name. The field is left as it is when no player matches the id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TextView textViewEnterYourName = (TextView) findViewById(R.id.textViewEnterYourName);
        textViewEnterYourName.setTypeface(FontUtils.getTypeface());
        UserDao userDao = new UserDao(this);
        Lifelines item = new Lifelines();
        item.setId(playerId);
        Lifelines user = userDao.getByExample(item);
        if (user != null && playerNameInput != null) {

            playerNameInput.setText(user.getName());
        }
    }

    /**
     * Save runs savePlayer directly. Delete only opens a yes/no dialog, and the no button has no
     * listener, so it just closes the dialog.
     */
    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        if (view.getId() == R.id.imageButtonSave) {
            savePlayer();
        }
        if (view.getId() == R.id.imageButtonDelete) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.settings)
                    .setMessage(R.string.confirm_delete_user)
                    .setPositiveButton(R.string.yes,
                            new DeleteProfileListener(this))
                    .setNegativeButton(R.string.no, null).show();
        }
    }

}
