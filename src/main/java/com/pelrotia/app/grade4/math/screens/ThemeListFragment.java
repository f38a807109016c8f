/*
 * Home screen that lists the lesson themes of the selected content, with buttons for the player,
 * score, options, gift and power-ups. onCreate loads the content, the player-state DAO and the
 * power-ups flag, and registers two broadcast receivers that onDestroy removes. onViewCreated
 * looks up the views and attaches click listeners. onResume redraws the greeting, fonts, theme
 * cells and button images, then checks the license. The library button and onUpdate are left to
 * the two subclasses that newInstance chooses between.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.ActivateLicenseActivity;
import com.pelrotia.app.grade4.math.CoinsRefillActivity;
import com.pelrotia.app.grade4.math.GameActivity;
import com.pelrotia.app.grade4.math.GameComeBackActivity;
import com.pelrotia.app.grade4.math.NoticePopupActivity;
import com.pelrotia.app.grade4.math.ParentMailActivity;
import com.pelrotia.app.grade4.math.PlayerListActivity;
import com.pelrotia.app.grade4.math.PowerUpsActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.RatingActivity;
import com.pelrotia.app.grade4.math.ScorePopupActivity;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.util.api.LoginManager;
import com.pelrotia.app.grade4.math.util.power.CoinManager;
import com.pelrotia.app.grade4.math.util.session.SessionManager;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ItoochImageView;
import com.pelrotia.app.grade4.math.widget.ThemeCellView;

import java.util.ArrayList;
import java.util.List;

public abstract class ThemeListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up here but given no listener; each subclass decides what it does. onDestroyView sets
     * it to null.
     */
    protected View libraryButton;
    protected View optionsButton;
    protected View scoreButton;
    protected ImageButton giftButton;
    protected ImageButton powerUpsButton;
    protected TextView giftBadge;
    protected TextView chapterTitle;
    protected TextView playerName;
    protected LinearLayout themeList;
    protected Preferences settings;
    protected LoginManager playerAccount;
    protected Content content;
    protected UserDao playerStateDao;
    protected boolean powerUpsEnabled;
    /**
     * Rebuilds the theme list when data is reset. It can fire after onDestroyView, which is why
     * refreshThemes checks themeList.
     */
    private final BroadcastReceiver dataResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshThemes();
        }
    };
    /**
     * Redraws the gift button when coins change.
     */
    private final BroadcastReceiver coinsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGiftButton();
        }
    };

    /**
     * Starts the activity from the host activity with the zoom transitions, so it needs an
     * attached activity.
     */
    private void openActivity(Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    /**
     * The standalone flag picks between the variant without a library and the variant with one.
     */
    public static BaseFragment newInstance() {
        return FeatureFlags.isStandalone() ? new StandaloneThemeListFragment() : new LibraryThemeListFragment();
    }

    @Override
    protected ItoochImageView.Mode getImageMode() {
        return ItoochImageView.Mode.ONLY_WAIT;
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            // With a configured login (playerAccount is not null), tapping the name asks the user
            // to confirm logout; without one it opens the player list.
            case R.id.playerName:
                if (playerAccount != null) {
                    showPlayerPicker();
                    break;
                }
                openActivity(PlayerListActivity.class);
                break;
            case R.id.powerUps:
                openActivity(PowerUpsActivity.class);
                break;
            case R.id.imageButtonScore:
                openActivity(ScorePopupActivity.class);
                break;
            case R.id.giftButton:
                {
                    Lifelines playerState = playerStateDao.getCurrentUser();
                    // When lifelines are unavailable and no campaign reward is pending, the refill
                    // or come-back screen opens instead of the game: isUnderLimit true leads to
                    // CoinsRefillActivity, false to GameComeBackActivity. In every other case the
                    // game opens.
                    if (!playerState.isAvailable() && !CampaignObservable.hasPendingReward(getActivity())) {
                        openActivity(!playerState.isUnderLimit() ? GameComeBackActivity.class
                                : CoinsRefillActivity.class);
                        break;
                    }
                    openActivity(GameActivity.class);
                    break;
                }
            case R.id.imageButtonOptions:
                getNavigationActivity().toggleRightMenu();
                break;
            default:
                break;
        }
    }

    /**
     * When content.isUpToDate returns true, shows the expiry dialog with the expiry date, then
     * clears both codes of the content and saves it. The codes are cleared as soon as the dialog
     * is shown, not when the user answers it. The dialog's button opens license activation when
     * online and a no-network dialog otherwise.
     */
    protected void checkLicenseExpiry() {
        if (content.isUpToDate()) {
            DialogHelper.showMessageDialog(getActivity(),
                    getString(R.string.content_license_expired, content.getLicenseExpiryDate()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkUtils.isOnline(getActivity())) {
                                startActivity(new Intent(getActivity(), ActivateLicenseActivity.class));
                            } else {
                                DialogHelper.showNoNetworkDialog(getActivity());
                            }
                        }
                    });
            content.setCode(null);
            content.setAltCode(null);
            new DownloadDao(getActivity()).update(content);
        }
    }

    /**
     * Does nothing when there is no current player or power-ups are off. A pending reward takes
     * priority: it shows the alert image and hides the badge. Otherwise the image is the normal
     * one when lifelines are available and the gray one when they are not, and the badge is
     * visible only when hasCount is true.
     */
    protected void updateGiftButton() {
        Lifelines playerState = playerStateDao.getCurrentUser();
        if (playerState != null && powerUpsEnabled) {
            boolean giftPending = CampaignObservable.hasPendingReward(getActivity());
            int giftImage = playerState.isAvailable() && !giftPending ? R.drawable.button_gift
                    : R.drawable.button_gift_gray;
            giftButton.setImageResource(giftPending ? R.drawable.button_gift_alert : giftImage);
            giftBadge.setVisibility(playerState.hasCount() && !giftPending ? View.VISIBLE : View.GONE);
            // The text is set even when the badge is hidden.
            giftBadge.setText(playerState.getCountText());
        }
    }

    protected void updatePowerUpsButton() {
        Lifelines playerState = playerStateDao.getCurrentUser();
        // Shows the normal power image when any lifeline remains and the "none" image otherwise.
        if (playerState != null && powerUpsEnabled) {
            powerUpsButton.setImageResource(playerState.hasAnyRemaining() ? R.drawable.button_home_power
                    : R.drawable.button_home_power_none);
        }
    }

    protected void refreshThemes() {
        // This guard covers calls that arrive after onDestroyView, such as the data-reset
        // broadcast, since that receiver stays registered until onDestroy.
        if (themeList == null) {
            return;
        }
        List<Lesson> themes = loadThemes();
        // Every cell is removed and created again on each call; no existing cell is reused.
        themeList.removeAllViews();
        for (Lesson theme : themes) {
            ThemeCellView itemView = ThemeCellView.create(getActivity(), theme);
            themeList.addView(itemView);
        }
    }

    protected List<Lesson> loadThemes() {
        ContentItemDao themeDao = new ContentItemDao(getActivity());
        List<Lesson> contentThemes = themeDao.findByContentId(content.getUid());
        // getActivePending can return null, in which case only the content's own themes are
        // listed.
        Campaign contentPack = new QuizDao(getActivity()).getActivePending();
        List<Lesson> themes;
        // Themes of the current pack come first, followed by those of the content; a pack whose
        // quiz is the content itself lists them once.
        if (contentPack != null && !contentPack.getDescription().equals(content.getUid())) {
            themes = themeDao.findByContentId(contentPack.getDescription());
            // addAll appends to the list returned by findByContentId, so that list must be
            // modifiable.
            themes.addAll(contentThemes);
        } else {
            themes = contentThemes;
        }
        return themes;
    }

    protected void applyFonts() {
        ArrayList<View> views = new ArrayList<>();
        views.add(chapterTitle);
        views.add(playerName);
        new FontUtils(views).apply();
        views.clear();
    }

    /**
     * Builds a new LoginManager rather than using playerAccount, and asks the user to confirm
     * logout.
     */
    protected void showPlayerPicker() {
        new LoginManager(getActivity()).confirmLogout();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHelpTopic(getString(R.string.theme_list_activity));
        settings = Preferences.getInstance(getActivity());
        content = new DownloadDao(getActivity()).findSelected();
        playerStateDao = new UserDao(getActivity());
        powerUpsEnabled = FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.POWER_UPS_ENABLED);
        // The receivers live from onCreate to onDestroy, which is longer than the view, so they
        // can fire while no view exists.
        BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.DATA_RESETTED, dataResetReceiver);
        BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.COINS_UPDATED, coinsUpdatedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.activity_theme_list, group, false);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregister(getActivity(), dataResetReceiver);
        BroadcastHelper.unregister(getActivity(), coinsUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only some view fields are set to null here. themeList is emptied and then nulled, which
        // makes later refreshThemes calls return early.
        libraryButton = null;
        optionsButton = null;
        scoreButton = null;
        chapterTitle = null;
        playerName = null;
        themeList.removeAllViews();
        themeList = null;
    }

    @Override
    public void onResume() {
        // On every return to this screen, the sound plays, the session resumes and all displayed
        // state is rebuilt; the daily bonus and the license check run last.
        super.onResume();
        SoundPlayer.playSound(getActivity(), R.raw.tableaufast);
        SessionManager.resume(getActivity());
        setGreeting(playerName);
        applyFonts();
        refreshThemes();
        updateGiftButton();
        updatePowerUpsButton();
        CoinManager.applyDailyBonus(getActivity());
        checkLicenseExpiry();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rating screen opens only when canShowRating allows it; the parent mail and notice
        // popups each decide for themselves whether to appear.
        if (RatingActivity.canShowRating(getActivity())) {
            RatingActivity.launchIfEligible(getActivity());
        }
        ParentMailActivity.showIfNeeded(getActivity());
        NoticePopupActivity.showIfNeeded(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        playerName = (TextView) getView().findViewById(R.id.playerName);
        themeList = (LinearLayout) getView().findViewById(R.id.ListTheme);
        chapterTitle = (TextView) getView().findViewById(R.id.textViewChapterTitle);
        libraryButton = getView().findViewById(R.id.libraryButton);
        optionsButton = getView().findViewById(R.id.imageButtonOptions);
        scoreButton = getView().findViewById(R.id.imageButtonScore);
        giftButton = (ImageButton) getView().findViewById(R.id.giftButton);
        giftBadge = (TextView) getView().findViewById(R.id.pastille);
        powerUpsButton = (ImageButton) getView().findViewById(R.id.powerUps);
        // Screens wider than 480 px get a left padding converted from 40 dp, while the top value
        // of 20 is passed as raw pixels.
        if (DisplayUtils.getDisplaySize(getActivity()).x > 480) {
            themeList.setPadding(DisplayUtils.dpToPx(40), 20, 0, 0);
        }
        // libraryButton is not in this list; the subclasses attach its listener.
        View[] views = {optionsButton, scoreButton, playerName, giftButton, powerUpsButton};
        for (View clickable : views) {
            clickable.setOnClickListener(this);
        }
        // With power-ups off, the gift button, badge and power-ups button are hidden, and on
        // phones the options button gets a 40 dp left margin.
        if (!powerUpsEnabled) {
            giftButton.setVisibility(View.GONE);
            giftBadge.setVisibility(View.GONE);
            powerUpsButton.setVisibility(View.GONE);
            if (DisplayUtils.isPhone()) {
                ((RelativeLayout.LayoutParams) optionsButton.getLayoutParams()).leftMargin = DisplayUtils.dpToPx(40);
            }
        }
        chapterTitle.setText(content.getName());
        // A null playerAccount tells onViewClicked to open the player list instead of asking to
        // confirm logout.
        playerAccount = LoginManager.isLoginConfigured(getActivity())
                ? new LoginManager(getActivity()) : null;
    }
}
