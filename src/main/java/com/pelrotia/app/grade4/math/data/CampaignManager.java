/*
 * Keeps campaign data in step with downloads and parsed payloads. persistCampaign parses a JSON
 * payload and looks up the QuizDao row by name, inserting it if absent. It then replaces the row's
 * ads, banners, promotions and advertiser row, and writes the row back. The static methods refresh
 * expired ads and content once per day. They also start a download for the active campaign, or try
 * each listed campaign when the active one needs none. Removal spreads over all four DAOs,
 * optionally with files and orphaned content.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.dao.AdCampaignDao;
import com.pelrotia.app.grade4.math.dao.ContentRepository;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.RewardDao;
import com.pelrotia.app.grade4.math.model.Advertizer;
import com.pelrotia.app.grade4.math.model.BannerAd;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.InterstitialAd2;
import com.pelrotia.app.grade4.math.model.StartupAd;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;
import com.pelrotia.app.grade4.math.util.content.ContentParser;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;

import org.json.JSONException;

import java.util.Calendar;
import java.util.List;

/**
 * Stores, syncs and removes campaigns across the quiz, reward, ad and content DAOs. getCampaignId
 * serves as the campaign key in these DAOs.
 */
public class CampaignManager {

    private static final String TAG = CampaignManager.class.getName();

    /**
     * Each DAO is built once per manager from the same context; the static methods below create
     * their own DAOs instead.
     */
    private final Context context;
    private final QuizDao campaignDao;
    private final RewardDao settingsDao;
    private final AdCampaignDao itemDao;
    private final ContentRepository ruleDao;

    public CampaignManager(Context context) {
        this.context = context;
        this.campaignDao = new QuizDao(context);
        this.settingsDao = new RewardDao(context);
        this.itemDao = new AdCampaignDao(context);
        this.ruleDao = new ContentRepository(context);
    }

    /**
     * The first candidate with the same getCampaignId wins. Returns null when the list has none.
     */
    private Campaign findMatch(Campaign campaign, List<Campaign> campaigns) {
        Campaign match = null;
        for (Campaign candidate : campaigns)
            if (candidate.getCampaignId() == campaign.getCampaignId()) {
                match = candidate;
                break;
            }
        return match;
    }

    /**
     * Always clears ads, content and the RewardDao row keyed by getSize. Only with
     * removeAssets are files, the quiz row and orphaned content deleted and the deletion of an
     * active campaign broadcast.
     */
    private void removeCampaign(Campaign campaign, boolean removeAssets) {
        itemDao.deleteByCampaign(campaign.getCampaignId());
        ruleDao.clearCampaign(campaign.getCampaignId());
        settingsDao.delete(campaign.getSize());
        if (removeAssets) {
            // Only the campaign's own folder is deleted here; content tied to it is handled
            // through CampaignStore below.
            ContextPaths.deletePath(ContextPaths.getCampaignPath(context, campaign));
            campaignDao.delete(campaign.getCampaignId());
            CampaignStore helper = new CampaignStore(context);
            helper.removeOrphans();

            // This runs after this campaign's quiz row was deleted. The description is removed as
            // content only when no quiz shares it.
            if (campaign.hasDescription() && !campaignDao.isQuizShared(campaign)) {
                helper.removeById(campaign.getDescription());
            }
            if (campaign.isActive()) {
                BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED);
            }
        }
    }

    /**
     * Compares today's day of year with the one stored at the previous call, and stores today's on
     * every call. So only the first call on a new day returns true and refreshes expired ads and
     * all content; later calls that day return false.
     */
    public static boolean isNewDay(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        // Day of year stored at the previous call
        int lastDay = preferences.getInt("IIT6Zo83BYRZEo$@");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        boolean result = lastDay != today;
        preferences.putInt("IIT6Zo83BYRZEo$@", today);
        if (result) {
            new AdCampaignDao(context).refreshExpired();
            new ContentRepository(context).refreshAll();
        }
        return result;
    }

    /**
     * Returns false only when the active campaign needed a download and trySync started one. An
     * active campaign that is enabled and has no link counts as up to date: its skin assets are
     * loaded, the handler is notified and syncAll runs. With no active campaign, only syncAll
     * runs. A started download for the active campaign skips syncAll.
     */
    public static boolean syncCampaigns(Context context, Handler feedbackHandler) {
        QuizDao dao = new QuizDao(context);
        Campaign campaign = dao.getActive();
        final boolean upToDate = campaign != null && campaign.isEnabled() && !campaign.hasLink();
        boolean result = true;
        if (campaign != null) {
            if (!upToDate) {
                result = !trySync(context, campaign, feedbackHandler);
            } else {
                SkinAssets.load(ContextPaths.getCampaignPath(context, campaign));
                // feedbackHandler must be non-null on this branch, because it is called directly
                // here.
                feedbackHandler.sendEmptyMessage(34878763);
                syncAll(context);
            }
        } else {
            syncAll(context);
        }
        return result;
    }

    /**
     * Starts at most one download and returns whether it did. Nothing happens for an expired
     * campaign or when offline. A disabled campaign gets a normal download and an enabled one with
     * a link gets a forced download. An enabled one without a link is left alone and returns
     * false.
     */
    public static boolean trySync(Context context, Campaign campaign, Handler feedbackHandler) {
        boolean result = false;
        if (!campaign.isExpired() && NetworkUtils.isOnline(context)) {
            DownloadManager2 dm = DownloadManager2.getInstance(context);
            if (!campaign.isEnabled()) {
                dm.download(campaign, feedbackHandler);
                result = true;
            } else if (campaign.isEnabled() && campaign.hasLink()) {
                dm.downloadForced(campaign, feedbackHandler);
                result = true;
            }
        }
        return result;
    }

    /**
     * Passes a null handler for each campaign, in listSorted order.
     */
    private static void syncAll(Context context) {
        QuizDao dao = new QuizDao(context);
        for (Campaign campaign : dao.listSorted()) {
            trySync(context, campaign, null);
        }
    }

    /**
     * For each campaign in newCampaigns, findMatch looks for the same getCampaignId in
     * currentCampaign. A campaign with no counterpart, or one that is expired, is removed
     * completely, files included. Matched, unexpired campaigns are left as they are.
     */
    public void replaceCampaigns(List<Campaign> currentCampaign, List<Campaign> newCampaigns) {
        for (Campaign newCampaign : newCampaigns) {
            Campaign match = findMatch(newCampaign, currentCampaign);
            if (match == null || newCampaign.isExpired()) {
                removeCampaign(newCampaign, true);
            }
        }
    }

    /**
     * Returns false only when parsing throws JSONException, after logging it.
     */
    public boolean persistCampaign(String data) {
        boolean result = true;
        try {
            ContentParser reader = new ContentParser(data);
            Campaign campaign = reader.getCampaign();
            // The lookup is by name, not id. A new campaign is inserted and read back, so
            // persistedCampaign carries the stored id used as the key below.
            Campaign persistedCampaign = campaignDao.getByName(campaign.getName());

            if (persistedCampaign == null) {
                campaignDao.insert(campaign);
                persistedCampaign = campaignDao.getByName(campaign.getName());
            }

            Advertizer advertizer = reader.getAdvertizer();
            List<BannerAd> ads = reader.getBanners();
            List<InterstitialAd2> banners = reader.getInterstitials();
            List<StartupAd> promotions = reader.getStartups();

            // Clears the previous ads, content and advertiser row before the new ones are saved;
            // clearing afterwards would delete what was just written. removeAssets is false, so
            // files and the quiz row stay.
            removeCampaign(persistedCampaign, false);
            itemDao.saveAll(ads, persistedCampaign.getCampaignId());
            ruleDao.saveBanners(banners, persistedCampaign.getCampaignId());
            ruleDao.savePromotions(promotions, persistedCampaign.getCampaignId());
            // The advertiser's new RewardDao id is kept in size, which is the key removeCampaign
            // later deletes by.
            persistedCampaign.setSize(settingsDao.insert(advertizer));
            // The stored row is then enabled, reset to priority 0, given the parsed fields through
            // copyFrom and written back.
            persistedCampaign.setEnabled(true);
            persistedCampaign.setPriority(0L);
            persistedCampaign.copyFrom(campaign);
            campaignDao.update(persistedCampaign);
        } catch (JSONException exception) {
            Logger.error(TAG, "Error while persisting campaign", exception);
            result = false;
        }
        return result;
    }
}
