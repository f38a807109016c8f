/*
 * Shows a popup with two ways to earn a coin: rating the app in a store, or sharing on Facebook
 * once a day. The stored WIN_COINS_RATING flag picks the layout: while it is false the rate view
 * is shown, and once it is true the second layout appears with the optional share option. Both
 * actions leave the app, so completion is detected on return. openRatingStore sets rateReturned
 * and shareOnFacebook sets shareRequested, and onResume then runs the matching completion step,
 * which grants a coin, shows a thank-you view and records the result in preferences.
 */
package com.pelrotia.app.grade4.math;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.RewardDao;
import com.pelrotia.app.grade4.math.model.Advertizer;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.power.CoinManager;
import com.pelrotia.app.grade4.math.util.social.FacebookSharer;
import com.pelrotia.app.grade4.math.widget.BaseFragmentActivity;

import java.text.MessageFormat;
import java.util.Calendar;

public class CoinsRefillActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * These flags are set before leaving for the store or the share dialog, and cleared by the
     * completion step in onResume.
     */
    private boolean shareRequested = false, rateReturned;
    private Preferences preferences;
    private FacebookSharer facebookShare;
    private Campaign reward;
    private View rateView;

    /**
     * Decide which of possibly 2 views to show on the page.
     */
    private void updatePopupLayout(boolean rate) {

        // true means the rating card and false means the refill/share card.
        setPageName(rate ? "Card Rate" : "Card Refill");

        rateView.setVisibility(rate ? View.VISIBLE : View.GONE);

        findViewById(R.id.firstLayout).setVisibility(rate ? View.VISIBLE : View.GONE);
        findViewById(R.id.secondLayout).setVisibility(rate ? View.GONE : View.VISIBLE);

        // Only the rating card resizes the popup to the coinsRate dimensions; on tablets the
        // content also wraps its width.
        if (rate) {
            ViewGroup.LayoutParams lp = findViewById(R.id.rlPopup).getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.coinsRateHeight);
            lp.width = getResources().getDimensionPixelSize(R.dimen.coinsRateWidth);

            if (DisplayUtils.isTablet()) {
                findViewById(R.id.contentLayout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Sharing is offered at most once a day: true unless the stored share day is today.
     */
    private boolean shouldShareToday() {

        // Example: a share on day 45 stores 45, so this returns false for the rest of that day and
        // true on day 46. Only the day of year is compared, so the same day number a year later
        // also returns false.
        return preferences.getInt("E*75!jbR$j%Y2M4J") != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private void shareOnFacebook() {

        // reward may be null; in that case the generic power-up texts and image resource are
        // shared instead of the campaign's picture, advertizer name and thumbnail.
        reward = new QuizDao(this).getPowerUp();

        String url = getString(R.string.otherapps_url);
        // Set before the dialog opens, so the next onResume counts the share as done.
        shareRequested = true;

        if (reward != null) {

            Advertizer advertizer = new RewardDao(this).get(reward.getSize());

            String title = MessageFormat.format(getString(R.string.facebook_share_try_win_title),
                    reward.getPicture(), advertizer.getName());

            String text = MessageFormat.format(getString(R.string.facebook_share_try_win),
                    reward.getPicture(), advertizer.getName());

            facebookShare.shareWithDialog(title,
                    text,
                    url,
                    "",
                    reward.getThumbnail());
        } else {

            String title = getString(R.string.power_facebook_share_try_win_title);
            String text = getString(R.string.power_facebook_share_try_win);

            facebookShare.shareWithDialog(title,
                    text,
                    url,
                    "",
                    getString(R.string.power_facebook_share_img));
        }
    }

    private void openRatingStore() {
        Intent findIntent = NetworkUtils.getRatingIntent(this);

        if (findIntent != null) {
            startActivity(findIntent);
            // Set only when a rating intent exists; with none, nothing happens and no coin is
            // granted.
            rateReturned = true;
        }
    }

    private void onRatingComplete() {
        rateReturned = false;
        AnalyticsHelper.sendCardEvent(getApplicationContext(), "App rated");
        showThankYou();
        findViewById(R.id.rate).setVisibility(View.GONE);
        // Storing true makes later launches show the second layout instead of the rating card.
        preferences.putBoolean(Preferences.PrefKey.WIN_COINS_RATING, true);
        dismissPopup();
    }

    private void showThankYou() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        // Replaces the whole content area with the thank-you widget, then resizes the popup to fit
        // it.
        layout.removeAllViewsInLayout();
        layout.addView(inflater.inflate(R.layout.thank_you_widget, layout, false));

        ViewGroup.LayoutParams lp = findViewById(R.id.rlPopup).getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.thankYouModalHeight);
        lp.width = getResources().getDimensionPixelSize(R.dimen.thankYouModalWidth);
    }

    private void dismissPopup() {

        // Only adds a coin; the activity itself stays open.
        CoinManager.addCoin(this);
    }

    private void onShareComplete() {
        shareRequested = false;
        dismissPopup();
        showThankYou();
        AnalyticsHelper.sendCardEvent(getApplicationContext(), "App shared");

        // Remember the day of the share
        preferences.putInt("E*75!jbR$j%Y2M4J", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

        // Campaign analytics are sent only when the share used a campaign reward.
        if (reward != null)
            AnalyticsHelper.sendCampaignEvent(this, reward, "Social share");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (facebookShare != null) {
            // Forwards results so the sharer can complete its dialog flow; this is skipped when
            // sharing was not set up.
            facebookShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_refill);

        View facebook = findViewById(R.id.facebook);
        rateView = findViewById(R.id.rate);

        // The facebook view gets its listener further down, and only when a sharer exists.
        for (View view : new View[]{findViewById(R.id.close), rateView}) {
            view.setOnClickListener(this);
        }

        preferences = Preferences.getInstance(this);
        boolean showRate = preferences.getBoolean(Preferences.PrefKey.WIN_COINS_RATING, false);
        // The flag is inverted here, so not yet rated shows the rating card.
        updatePopupLayout(!showRate);

        // The share option is set up only after rating is done.
        if (showRate) {

            // Sharing is offered only when enabled and not yet done today
            facebookShare = Preferences.getInstance(this).isSocialNetworkEnabled()
                    && shouldShareToday() ? new FacebookSharer(this) : null;

            View lShare = findViewById(R.id.shareFacebook);
            if (facebookShare != null) {
                facebookShare.onCreate(savedInstanceState);
                facebook.setOnClickListener(this);
                lShare.setVisibility(View.VISIBLE);
            } else {
                lShare.setVisibility(View.GONE);
                // Without the share option, the popup is shortened to coinsNoShareHeight.
                findViewById(R.id.rlPopup).getLayoutParams().height =
                        getResources().getDimensionPixelSize(R.dimen.coinsNoShareHeight);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facebookShare != null) {
            facebookShare.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (facebookShare != null) {
            facebookShare.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (facebookShare != null) {
            facebookShare.resume();
        }

        // Both checks run on every resume and rely only on the flags set before leaving; no result
        // from the store or the share dialog is read.
        if (rateReturned) {
            onRatingComplete();
        }

        if (shareRequested) {
            onShareComplete();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookShare != null) {
            facebookShare.stop();
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);

        // Each button has its own case; close goes back through onBackPressed.
        switch (view.getId()) {
            case R.id.facebook:
                shareOnFacebook();
                break;

            case R.id.rate:
                openRatingStore();
                break;

            case R.id.close:
                onBackPressed();

            default:
                break;
        }
    }
}
