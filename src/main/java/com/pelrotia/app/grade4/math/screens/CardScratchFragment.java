/*
 * Runs one scratch card as a modal step, in one of two modes. Local mode applies when QuizDao has
 * no power-up campaign, or when the contest returned no reward while power-ups are enabled; a
 * random power-up card from PowerUpManager is then dealt on the spot. Otherwise the screen enters
 * the campaign's contest through CampaignObservable and waits for update callbacks. state moves
 * from INITIAL to BEGIN on the first touch of the cover, then to DISCOVERED when the cover is
 * uncovered. hasPrize, set from non-empty result text, decides the sounds, the button and the next
 * screen.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.CoinsRefillActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.power.CoinManager;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager.PowerUp;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.widget.ErasableImageView;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("ClickableViewAccessibility")
public class CardScratchFragment extends ModalFragment implements DialogInterface.OnClickListener, View.OnTouchListener,
        ErasableImageView.DiscoverListener, Observer {

    private boolean hasPrize = false;
    /**
     * Set when the contest returns an empty reward. With POWER_UPS_ENABLED on, this turns
     * isPowerUpActive true, so the dealt card is handled locally.
     */
    private boolean awaitingResult = false;
    private ScratchState state = ScratchState.INITIAL;

    private View cardLayout;
    private View gameSetLayout;
    private View progressBar;
    private ImageView cardResultView;
    private TextView rewardText;
    private TextView congratsText;
    private ImageView rewardImageView;
    private ErasableImageView cardCover;

    private Campaign campaign;
    private PowerUpManager cardDeck;
    private PowerUp currentCard;
    /**
     * Created only when campaign is non-null; null marks local mode in isPowerUpActive.
     */
    private CampaignObservable powerUpState;

    Button actionButton;

    /**
     * currentCard is stored first. showResult sets hasPrize from the card's text, and only a prize
     * shows the reward icon.
     */
    private void showCard(PowerUp powerUp) {
        currentCard = powerUp;
        showResult(cardDeck.describe(currentCard));
        if (hasPrize) rewardImageView.setImageResource(cardDeck.iconOf(currentCard));
    }

    /**
     * Handles callbacks after the first. null advances to createNextScreen, an Integer opens the
     * refill dialog, and a String appears in a message dialog whose button closes the screen
     * through onClick. Any non-null result makes the button clickable again.
     */
    private void handleResult(Object result) {
        if (result == null) {
            getGameActivity().showStep(createNextScreen());
        } else {
            actionButton.setClickable(true);
            if (result instanceof Integer)
                showNoCoinsDialog();
            else if (result instanceof String) {
                String message = (String) result;
                DialogHelper.showMessageDialog(getActivity(), message, this);
            }
        }
    }

    /**
     * For example, an empty string gives the losing card with the reward texts hidden. Non-empty
     * text gives the power-up card in local mode or the winning card in contest mode. The button
     * stays disabled until onDiscover. The touch and discover listeners are attached here, so
     * scratching counts only once a result is in place.
     */
    private void showResult(String result) {
        hasPrize = !result.isEmpty();
        int visibility = (hasPrize ? View.VISIBLE : View.GONE);
        int cardImageId = !hasPrize ? R.drawable.card_loose :
                (isPowerUpActive() ? R.drawable.card_power_up : R.drawable.card_win);
        cardLayout.setVisibility(View.VISIBLE);
        gameSetLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        cardCover.setOnDiscoverListener(this);
        cardCover.setOnTouchListener(this);
        cardResultView.setImageResource(cardImageId);
        setButtonEnabled(false);
        rewardText.setText(result);
        rewardText.setVisibility(visibility);
        congratsText.setVisibility(visibility);
        if (isPowerUpActive()) rewardImageView.setVisibility(visibility);
    }

    private void setButtonEnabled(boolean enabled) {
        int imageId = enabled ? R.drawable.button_popup_orange_3 : R.drawable.button_popup_gray_3;
        actionButton.setBackgroundResource(imageId);
        actionButton.setClickable(enabled);
        // Padding is set after setBackgroundResource, which replaces the view's padding with the
        // drawable's.
        int margin = getResources().getDimensionPixelSize(R.dimen.gameButtonPadding);
        actionButton.setPadding(margin, margin, margin, margin);
    }

    private void bindViews() {
        gameSetLayout = getView().findViewById(R.id.gameSet);
        cardLayout = getView().findViewById(R.id.cardLayout);
        progressBar = getView().findViewById(R.id.progressBar);
        // The action button lives in the activity layout, not in this fragment's view.
        actionButton = (Button) getActivity().findViewById(R.id.action);
        cardResultView = (ImageView) getView().findViewById(R.id.cardResult);
        cardCover = (ErasableImageView) getView().findViewById(R.id.cardCover);
        rewardText = (TextView) getView().findViewById(R.id.reward);
        congratsText = (TextView) getView().findViewById(R.id.congrats);
        rewardImageView = (ImageView) getView().findViewById(R.id.rewardImage);
    }

    /**
     * True in local mode: either there is no observable, or the contest returned no reward while
     * POWER_UPS_ENABLED is on. With the flag off, a card dealt after an empty reward is still
     * treated as a contest card.
     */
    private boolean isPowerUpActive() {
        return powerUpState == null || (awaitingResult && FeatureFlags.isEnabled(getActivity(),
                FeatureFlags.FeatureFlag.POWER_UPS_ENABLED));
    }

    /**
     * Returns true only in local mode. In contest mode it claims the reward: a failed claimReward
     * shows the refill dialog. Otherwise the card is hidden behind the progress bar and the button
     * locked. Returning false holds the step until update passes the claim result to handleResult.
     */
    private boolean shouldProceedLocally() {
        boolean result = false;
        if (isPowerUpActive()) {
            result = true;
        } else {
            if (!powerUpState.claimReward()) {
                showNoCoinsDialog();
            } else {
                cardLayout.setVisibility(View.INVISIBLE);
                gameSetLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setClickable(false);
            }
        }
        return result;
    }

    private void showNoCoinsDialog() {
        DialogHelper.showRefillDialog(getActivity(), new ForwardClickListener(this),
                new ConfirmDialogListener(this));
    }

    /**
     * A prize always lets the player go on; without one, the current user must report isAvailable.
     */
    private boolean canContinue() {
        return hasPrize || new UserDao(getActivity()).getCurrentUser().isAvailable();
    }

    /**
     * Runs on the first touch only, since the touch listener is removed here. It sets the reward
     * deadline to tomorrow and spends one coin.
     */
    private void onScratchStarted() {
        state = ScratchState.BEGIN;
        cardCover.setOnTouchListener(null);
        actionButton.setText(R.string.scrape_again);
        CampaignObservable.setRewardDeadlineTomorrow(getActivity());
        CoinManager.spendCoin(getActivity());
    }

    /**
     * Removing the discover listener makes this run once. A local prize applies the power-up and
     * plays the jackpot or power-up sound. A contest prize plays the jackpot sound, and a loss
     * plays the losing sound.
     */
    @Override
    public void onDiscover(ErasableImageView view) {
        state = ScratchState.DISCOVERED;
        cardCover.setOnDiscoverListener(null);
        int textId = hasPrize ? R.string.get_your_prize : R.string.try_again;
        if (hasPrize && isPowerUpActive()) {
            cardDeck.applyPowerUp(currentCard);
            int resourceId = (currentCard == PowerUp.JACKPOT) ? R.raw.win_card_jackpot : R.raw.win_card_powerup;
            SoundPlayer.playSound(getActivity(), resourceId);
            textId = R.string.you_win;
        } else {
            SoundPlayer.playSound(getActivity(), !hasPrize ? R.raw.lose_card : R.raw.win_card_jackpot);
        }
        actionButton.setText(textId);
        setButtonEnabled(canContinue());
    }

    /**
     * A local prize returns null, so no further screen follows. A contest prize leads to
     * CardRewardFragment, and no prize leads to a fresh card.
     */
    @Override
    public ModalFragment createNextScreen() {
        return hasPrize && isPowerUpActive() ? null : (hasPrize ?
                new CardRewardFragment() : new CardScratchFragment());
    }

    /**
     * For example, no prize and an available user give true from canContinue alone. A prize hands
     * over to shouldProceedLocally, which returns false while a contest claim is pending.
     */
    @Override
    public boolean submit() {
        boolean result = canContinue();
        return result && hasPrize ? shouldProceedLocally() : result;
    }

    @Override
    public String getButtonLabel() {
        return getString(R.string.scrape);
    }

    @Override
    public int getContentGravity() {
        return Gravity.NO_GRAVITY;
    }

    /**
     * INITIAL sends a Drop event when a campaign exists, clears the contest and allows back; BEGIN
     * asks first through a quit dialog. DISCOVERED also asks for an unclaimed contest prize and
     * lets a local prize leave. On a loss it finishes the activity itself, opening
     * CoinsRefillActivity when the user is under the limit and has no count. It then returns
     * false, because the activity is already closing.
     */
    @Override
    public boolean allowsBack() {
        switch (state) {
            case INITIAL:
                if (campaign != null)
                    AnalyticsHelper.sendCampaignEvent(getActivity(), campaign, "Drop");
                CampaignObservable.clearContest(getActivity());
                return true;
            case BEGIN:
                DialogHelper.showQuitDialog(getActivity(), R.string.if_you_quit, this);
                return false;
            case DISCOVERED:
                if (!isPowerUpActive() && hasPrize) {
                    DialogHelper.showQuitDialog(getActivity(), R.string.if_you_quit_loose, this);
                    return false;
                }
                if (!hasPrize) {
                    getActivity().finish();
                    Lifelines user = new UserDao(getActivity()).getCurrentUser();
                    if (user.isUnderLimit() && !user.hasCount()) {
                        Intent intent = new Intent(getActivity(), CoinsRefillActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
                    }
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Shared by the message and quit dialogs: any button clears the contest and closes the
     * activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CampaignObservable.clearContest(getActivity());
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null power-up campaign leaves powerUpState null, which selects local mode.
        campaign = new QuizDao(getActivity()).getPowerUp();
        cardDeck = new PowerUpManager(getActivity());
        if (campaign != null) {
            powerUpState = new CampaignObservable(getActivity());
            powerUpState.addObserver(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_scrape, container, false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so the cover view still handles it for
        // erasing.
        if (view == cardCover) onScratchStarted();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        trackingName = "Card Scratch";
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // Local mode deals a card at once. Contest mode hides the card, disables the button and
        // waits for update after enterContest.
        if (isPowerUpActive()) {
            showCard(cardDeck.randomPowerUp());
        } else {
            cardLayout.setVisibility(View.INVISIBLE);
            gameSetLayout.setVisibility(View.INVISIBLE);
            setButtonEnabled(false);
            powerUpState.enterContest(campaign.getOrder());
        }
    }

    /**
     * Ignored once the fragment is detached from its activity. While INITIAL, the data is the
     * contest's reward text: an empty one sets awaitingResult and deals a local card, and a
     * non-empty one is shown as the result. In later states the data is a claim result, passed to
     * handleResult.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null)
            return;
        if (state == ScratchState.INITIAL) {
            String reward = (data != null && data instanceof String) ? (String) data : "";
            if (reward.isEmpty()) {
                awaitingResult = true;
                showCard(cardDeck.randomPowerUp());
            } else {
                showResult(reward);
            }
        } else {
            handleResult(data);
        }
    }

    enum ScratchState {
        INITIAL, BEGIN, DISCOVERED
    }
}
