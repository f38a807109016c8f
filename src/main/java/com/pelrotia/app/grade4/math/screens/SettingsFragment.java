/*
 * Settings screen fragment that loads stored preferences into switches and seek bars, then writes
 * each user change back to Preferences and broadcasts an app event so other screens can react.
 * onCreate fetches the Preferences instance. onViewCreated binds the views, sets their starting
 * states from preferences and the audio service, and only then attaches listeners. Volume moves
 * the system music stream one step per change, whether from the seek bar or the hardware keys. The
 * reset actions and the social network opt-in go through confirmation dialogs, whose listener
 * classes call back into this fragment.
 */
package com.pelrotia.app.grade4.math.screens;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.FeatureFlags.FeatureFlag;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ExpandableLinearLayout;
import com.pelrotia.app.grade4.math.widget.MenuSwitchLinearLayout;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment
    implements
      View.OnClickListener,
      SeekBar.OnSeekBarChangeListener,
      MenuSwitchLinearLayout.SelectionListener {

  private static String TAG = SettingsFragment.class.getName();
  /**
   * Package-visible so SocialNetworkDeclineListener can store the opt-in. It is assigned in
   * onCreate and is null before that.
   */
  Preferences preferences;

  /**
   * Font sizes offered by the text size bar, whose progress is the index into this list; for
   * example, progress 2 maps to 20. selectTextSize looks sizes up by value, so each entry must
   * stay unique.
   */
  private final List<Integer> textSizes = Arrays.asList(16, 18, 20, 22, 24);

  private Button resetContentsButton;
  private Button resetDataButton;
  private ExpandableLinearLayout settingsMenu;
  private SeekBar textSizeSeekBar;
  private SeekBar volumeSeekBar;
  private SeekBar effectsSeekBar;
  private MenuSwitchLinearLayout calculatorTypeMenu;
  private MenuSwitchLinearLayout notationSystemMenu;
  private MenuSwitchLinearLayout speechSynthesisMenu;
  /**
   * Package-visible so SocialNetworkCancelListener can move the switch back to index 0.
   */
  MenuSwitchLinearLayout socialNetworkMenu;
  private View speechSynthesisLabel;
  private View socialNetworkLabel;
  /**
   * Last volume the bar reported. It is compared with the new progress to choose between stepping
   * the volume down or up.
   */
  private int currentVolume;
  private AudioManager audioManager;

  /**
   * Maps a bar index to a font size, stores it and broadcasts TEXT_SIZE_CHANGED. An index outside
   * 0 to 4 makes the list lookup throw.
   */
  private void applyTextSize(final int textSizeIndex) {
    final int fontSize = textSizes.get(textSizeIndex);
    preferences.setTextSize(fontSize);
    BroadcastHelper.sendEvent(this.getActivity(),
        AppEvent.TEXT_SIZE_CHANGED);
  }

  /**
   * Moves the music stream one system step down or up and lets the system show its volume UI. Each
   * call moves one step, however far the bar travelled.
   */
  private void adjustVolume(final boolean lowerVolume) {
    if (lowerVolume) {
      audioManager.adjustStreamVolume(
          AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    } else {
      audioManager.adjustStreamVolume(
          AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }
  }

  /**
   * Inverse of applyTextSize: it finds the stored size's index. A size missing from the list gives
   * -1, which is passed to setProgress unchanged.
   */
  private void selectTextSize(final int fontSize) {
    final int textSizeIndex = textSizes.indexOf(fontSize);
    textSizeSeekBar.setProgress(textSizeIndex);
  }

  /**
   * Looks up every control in the inflated layout. It needs getView() to be non-null, which is why
   * it is called from onViewCreated.
   */
  private void bindViews() {
    settingsMenu = (ExpandableLinearLayout) getView().findViewById(
        R.id.settingsMenu);
    calculatorTypeMenu = (MenuSwitchLinearLayout) getView().findViewById(
        R.id.calculatorType);
    notationSystemMenu = (MenuSwitchLinearLayout) getView().findViewById(
        R.id.notationSystem);
    speechSynthesisLabel = getView().findViewById(
        R.id.speechSynthesisLabel);
    speechSynthesisMenu = (MenuSwitchLinearLayout) getView().findViewById(
        R.id.speechSynthesis);
    socialNetworkMenu = (MenuSwitchLinearLayout) getView().findViewById(
            R.id.socialNetwork);
    socialNetworkLabel = getView().findViewById(R.id.socialNetworkLabel);
    resetContentsButton = (Button) getView().findViewById(R.id.resetContents);
    resetDataButton = (Button) getView().findViewById(R.id.resetData);
    textSizeSeekBar = (SeekBar) getView().findViewById(R.id.textSize);
    volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekbarVolume);
    effectsSeekBar = (SeekBar) getView().findViewById(R.id.seekbarEffects);
  }

  /**
   * The fragment itself receives the clicks, switch changes and seek bar changes, and dispatches
   * them by source reference or id.
   */
  private void bindListeners() {
    resetContentsButton.setOnClickListener(this);
    resetDataButton.setOnClickListener(this);
    calculatorTypeMenu.setOnMenuSwitchSelectionChanged(this);
    notationSystemMenu.setOnMenuSwitchSelectionChanged(this);
    speechSynthesisMenu.setOnMenuSwitchSelectionChanged(this);
    socialNetworkMenu.setOnMenuSwitchSelectionChanged(this);
    textSizeSeekBar.setOnSeekBarChangeListener(this);
    volumeSeekBar.setOnSeekBarChangeListener(this);
    effectsSeekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Asks for confirmation, showing the current user's name; on confirmation,
   * ResetDataDialogListener calls resetData.
   */
  private void showResetDataDialog() {
    UserDao dao = new UserDao(getActivity());

    DialogHelper.showConfirmDialog(getActivity(),
        dao.getCurrentUser().getName(),
        new ResetDataDialogListener(this));
  }

  /**
   * Deletes notes and progress for the stored player id, shows a done toast, and broadcasts
   * DATA_RESETTED so other screens can reload. It is package-visible for ResetDataDialogListener.
   */
  final void resetData() {
    final UserNoteDao dao = new UserNoteDao(getActivity());
    dao.deleteByUser(this.preferences.getLong("player_id"));

    UserProgressDao progressDao = new UserProgressDao(getActivity());
    progressDao.deleteByUserId(this.preferences.getLong("player_id"));

    final String doneLabel = getResources().getString(R.string.done);
    Toast.makeText(getActivity(), doneLabel, Toast.LENGTH_SHORT).show();

    BroadcastHelper.sendEvent(this.getActivity(),
        AppEvent.DATA_RESETTED);
  }

  /**
   * Shows a warning dialog; its confirmation resets all app data and restarts the app.
   */
  private void showResetContentsDialog() {
    DialogHelper.showWarningDialog(getActivity(), new ResetContentsDialogListener(this));
  }

  /**
   * Expands the settings menu and reports its animation frames to the given listener. The views
   * must already be bound.
   */
  public void setAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
    settingsMenu.expand(updateListener);
  }

  /**
   * Handles the hardware volume keys and keeps the volume bar in sync.
   *
   * @param event the KeyEvent to handle.
   */
  @Override
  public void handleKeyUp(final KeyEvent event) {
    final int keyCode = event.getKeyCode();
    final int action = event.getAction();

    // Volume up acts on the key's release and volume down on its press. Each moves one step and
    // then sets the bar to the stream's actual volume.
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP: {
        switch (action) {
          case KeyEvent.ACTION_UP:
            this.adjustVolume(false);
            // A programmatic setProgress reports fromUser as false, so onProgressChanged does not
            // step the volume a second time.
            this.volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            break;
          default:
        }
        break;
      }
      case KeyEvent.KEYCODE_VOLUME_DOWN: {
        switch (action) {
          case KeyEvent.ACTION_DOWN:
            this.adjustVolume(true);
            this.volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            break;
          default:
        }
        break;
      }
      default:
    }
  }

  @Override
  public void onViewClicked(View v) {
    // The base fragment's click handling runs before the id-based routing below.
    super.onClick(v);
    switch (v.getId()) {
      case R.id.resetData:
        showResetDataDialog();
        break;
      case R.id.resetContents:
        showResetContentsDialog();
        break;
      default:
        break;
    }
  }

  @Override
  public void onSelectionChanged(final MenuSwitchLinearLayout source, final int index) {
    // The click sound plays for every switch change, including the social network one that opens a
    // dialog.
    SoundPlayer.playSound(getActivity(), R.raw.click);
    switch (source.getId()) {
      case R.id.calculatorType:
        // Index 1 means the advanced calculator; any other index stores false.
        preferences.setAdvancedCalculator(index == 1);
        BroadcastHelper.sendEvent(this.getActivity(),
            AppEvent.CALCULATOR_MODE_CHANGED);
        break;
      case R.id.notationSystem:
        // Index 1 stores "letter" and any other index stores "digit"; onViewCreated reads the
        // value back the same way.
        String notationSystem = index == 1 ? "letter" : "digit";
        preferences.setNotationSystem(notationSystem);
        BroadcastHelper.sendEvent(this.getActivity(),
            AppEvent.NOTATION_CHANGED);
        break;
      case R.id.speechSynthesis:
        preferences.setSpeechSynthesisEnabled(index == 1);
        BroadcastHelper.sendEvent(this.getActivity(),
            AppEvent.SPEECH_SYNTHESIS_ON_CHANGED);
        break;
      case R.id.socialNetwork:
        // Turning the option on is not stored here: a dialog asks first, its cancel listener
        // returns the switch to 0, and its decline listener stores enabled. Turning it off is
        // stored at once.
        if (index == 1) {
          DialogHelper.showSocialNetworkDialog(getActivity(),
              new SocialNetworkCancelListener(this),
              new SocialNetworkDeclineListener(this));
        } else {
          preferences.setSocialNetworkEnabled(false);
        }
        break;
      default:
        break;
    }
  }

  public Button getResetDataButton() {
    return resetDataButton;
  }

  /**
   * Is the menu expanded
   */
  public boolean isMenuExpanded() {
    return settingsMenu.isExpanded();
  }

  /**
   * Collapse the menu
   */
  public void collapseMenu() {
    settingsMenu.collapse();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Preferences are fetched here, before the view exists, because onViewCreated reads them to
    // set the controls.
    preferences = Preferences.getInstance(this.getActivity());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.menu_settings, container, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress,
      final boolean fromUser) {
    // The text size bar is matched by reference, and the volume and effects bars by id. Text size
    // applies even for programmatic changes, with no fromUser check.
    if (seekBar == textSizeSeekBar) {
      this.applyTextSize(progress);
    } else if (seekBar.getId() == R.id.seekbarVolume) {
      if (fromUser) {
        // The direction of the bar's move picks one system step. For example, going from 7 to 4
        // makes one ADJUST_LOWER call and records 4.
        final boolean lowerVolume = currentVolume > progress;
        this.adjustVolume(lowerVolume);
        currentVolume = progress;
      }
    } else if (seekBar.getId() == R.id.seekbarEffects) {
      if (fromUser) {
        // The effects level is stored as raw progress, and only for user drags; onViewCreated
        // falls back to 10 when it is unset.
        this.preferences.putInt("level_volume_effects", progress);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews();

    calculatorTypeMenu.setSelectedIndex(preferences.isAdvancedCalculator() ? 1 : 0);
    notationSystemMenu.setSelectedIndex(
        preferences.getNotationSystem().equals("letter") ? 1 : 0);
    socialNetworkMenu.setSelectedIndex(
        preferences.isSocialNetworkEnabled() ? 1 : 0);
    speechSynthesisMenu.setSelectedIndex(
        preferences.isSpeechSynthesisEnabled() ? 1 : 0);
    selectTextSize(preferences.getFontSize());
    this.audioManager = (AudioManager) this.getActivity().getSystemService(
        Context.AUDIO_SERVICE);
    // The bar's maximum is the stream's maximum, so progress and stream volume use the same scale.
    currentVolume = this.audioManager
        .getStreamVolume(AudioManager.STREAM_MUSIC);
    volumeSeekBar.setMax(audioManager
        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    volumeSeekBar.setProgress(currentVolume);
    effectsSeekBar.setProgress(preferences.getInt("level_volume_effects", 10));

    // Listeners are attached only after every starting value is set, so setup triggers no text
    // size broadcast and no volume steps.
    bindListeners();
    // The speech synthesis label and switch show only when its feature flag is on and Amazon mode
    // is off.
    boolean shouldDisplaySpeechSynthesis = FeatureFlags.isEnabled(this.getActivity(),
        com.pelrotia.app.grade4.math.util.FeatureFlags.FeatureFlag.SPEECH_SYNTHESIS_ON);
    shouldDisplaySpeechSynthesis &= !FeatureFlags.isEnabled(this.getActivity(),
        com.pelrotia.app.grade4.math.util.FeatureFlags.FeatureFlag.AMAZON_MODE);
    final int speechSynthesisVisibility =
        shouldDisplaySpeechSynthesis ? View.VISIBLE : View.GONE;
    speechSynthesisLabel.setVisibility(speechSynthesisVisibility);
    speechSynthesisMenu.setVisibility(speechSynthesisVisibility);
    boolean shouldDisplaySocialNetwork = FeatureFlags.isEnabled(this.getActivity(),
            FeatureFlag.SHARE_ENABLED);
    final int socialNetworkVisibility = shouldDisplaySocialNetwork ? View.VISIBLE: View.GONE;
    socialNetworkLabel.setVisibility(socialNetworkVisibility);
    socialNetworkMenu.setVisibility(socialNetworkVisibility);

    // The reset contents button is visible only when content is locked, and hidden otherwise.
    final int contentIsLocked = FeatureFlags.isContentLocked() ? View.VISIBLE : View.GONE;
    resetContentsButton.setVisibility(contentIsLocked);
  }
}
