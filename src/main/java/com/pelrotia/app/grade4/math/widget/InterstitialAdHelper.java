/*
 * Chooses between a Google Mobile Ads InterstitialAd and the app's own InterstitialAdActivity
 * once, in the constructor, from the campaign that QuizDao reports as selected. On the
 * InterstitialAd path, calls pass straight through. On the other path the listener is kept, and
 * loadAdRequest starts InterstitialAdActivity with it, but only if the repository holds items for
 * the campaign.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;

import com.pelrotia.app.grade4.math.InterstitialAdActivity;
import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.pelrotia.app.grade4.math.dao.ContentRepository;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {

    private final Context context;
    private final boolean adFree;
    private AdListener pendingListener;
    private InterstitialAd interstitialAd;
    private boolean hasCachedAd = false;

    public InterstitialAdHelper(Context context) {

        this.context = context;
        QuizDao dao = new QuizDao(this.context);
        Campaign campaign = dao.getSelected();
        // True only when a campaign is selected and isFree() is false; with no selected campaign
        // the InterstitialAd path is used.
        adFree = campaign != null && !campaign.isFree();

        if (!adFree)
            interstitialAd = new InterstitialAd(this.context);
        else {
            CampaignManager.isNewDay(context);
            hasCachedAd = new ContentRepository(this.context).getItemsFor(campaign).size() > 0;
        }
    }

    private boolean isAdFree() {
        return adFree;
    }

    public void showAd() {
        if (!isAdFree()) {
            interstitialAd.show();
        }
    }

    public void setListener(AdListener pendingListener) {

        if (!isAdFree()) {
            interstitialAd.setAdListener(pendingListener);
        } else {
            // Kept for loadAdRequest, so setListener must come before it or the activity gets
            // null.
            this.pendingListener = pendingListener;
        }
    }

    public void loadAdRequest(AdRequest adRequest) {

        if (!isAdFree()) {
            interstitialAd.loadAd(adRequest);
        } else if (hasCachedAd) {
            InterstitialAdActivity.start(context, pendingListener);
        }
    }

    public void setAdUnitId(String adUnitId) {

        if (!isAdFree()) {
            interstitialAd.setAdUnitId(adUnitId);
        }
    }
}
