/*
 * Builds one rotation of ads for the active campaign from BannerDao interstitials and AdDao
 * startup ads, then hands out one item per call. nextItem reads and increments a counter kept in
 * Preferences, gets the active campaign from QuizDao, and picks an item by that counter modulo the
 * list size. It then lowers the picked item's capping and writes it back through the DAO that
 * matches its type. refreshAll restores capping in both stores.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.model.Ad;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.InterstitialAd2;
import com.pelrotia.app.grade4.math.model.StartupAd;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentRepository {

    final Context context;
    final BannerDao bannerDao;
    final AdDao promotionDao;

    public ContentRepository(Context context) {
        this.context = context;
        this.bannerDao = new BannerDao(context);
        this.promotionDao = new AdDao(context);
    }

    /**
     * Interstitials come first, in the order they were loaded, followed by only those startup ads
     * whose isTimed is true. For example, 2 interstitials and 3 startup ads of which 1 is timed
     * give a list of 3 items.
     */
    private List<Ad> mergeItems(
                                        List<InterstitialAd2> interstitials,
                                        List<StartupAd> startupAds) {
        List<Ad> list = new ArrayList<>();
        for (InterstitialAd2 interstitial : interstitials) {
            list.add(interstitial);
        }
        for (StartupAd startupAd : startupAds) {
            if (startupAd.isTimed()) {
                list.add(startupAd);
            }
        }
        return list;
    }

    public List<Ad> getItemsFor(
                                        Campaign campaign) {
        List<InterstitialAd2> interstitials = bannerDao.listByQuiz(campaign);
        List<StartupAd> startupAds = promotionDao.findPaidByCampaign(campaign);
        return mergeItems(interstitials, startupAds);
    }

    public void refreshAll() {
        bannerDao.refreshExpired();
        promotionDao.resetCapping();
    }

    public void saveBanners(Collection<InterstitialAd2> interstitials, long quizId) {
        bannerDao.saveAll(interstitials, quizId);
    }

    public void savePromotions(Collection<StartupAd> startupAds, long quizId) {
        promotionDao.insertForCampaign(startupAds, quizId);
    }

    /**
     * The counter is saved as index + 1 before the list is built, so it advances on every call,
     * even when no item is returned. For example, a stored value of 7 with 3 items picks position
     * 7 % 3 = 1.
     */
    public Ad nextItem() {
        QuizDao quizDao = new QuizDao(context);
        Preferences pref = Preferences.getInstance(context);
        int index = pref.getInt("ilikepotatoes", 0);
        pref.putInt("ilikepotatoes", (index + 1));
        Campaign active = quizDao.getActive();
        List<Ad> items = getItemsFor(active);
        Ad item = null;
        if (items != null && !items.isEmpty()) {
            int position = index % items.size();
            item = items.get(position);
            // Only capped items are counted down. The lowered count is written at once, so the
            // next call and refreshAll both see it.
            if (item.hasCapping()) {
                int left = item.getCappingLeft() - 1;
                item.setCappingLeft(left);
                updateItem(item);
            }
        }
        return item;
    }

    /**
     * The two type checks run independently, so an Ad that is of neither type is not written
     * anywhere.
     */
    public void updateItem(Ad item) {
        if (item instanceof StartupAd) {
            updatePromotion((StartupAd) item);
        }
        if (item instanceof InterstitialAd2) {
            updateBanner((InterstitialAd2) item);
        }
    }

    public void updateBanner(InterstitialAd2 item) {
        bannerDao.update(item);
    }

    public void updatePromotion(StartupAd item) {
        promotionDao.update(item);
    }

    /**
     * Removes both kinds of ad stored under this id. The campaign row itself is not touched here.
     */
    public void clearCampaign(long quizId) {
        bannerDao.deleteByCampaign(quizId);
        promotionDao.deleteByCampaignId(quizId);
    }
}
