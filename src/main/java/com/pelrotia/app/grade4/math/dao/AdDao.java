/*
 * Reads and writes StartupAd rows in the interstitial video ad table through the Storm SQLiteDao
 * base, using the app database from AppDatabaseFactory. Ads are tied to a campaign by the
 * ADCAMPAIGNID column, and findByCampaignId is the single query that the filtered lookups build
 * on. findActive keeps the ads whose isInteractive is true, and findPaid keeps those whose
 * isAvailable is true. findCurrent chains the ad gate in BannerAds, the campaign that QuizDao
 * reports as active, and findActive. resetCapping restores the remaining count of every capped ad.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.StartupAd;
import com.pelrotia.app.grade4.math.database.InterstitialVideoAdTable;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdDao
  extends SQLiteDao<StartupAd>
{
  /**
   * Kept for findCurrent, which passes it to BannerAds and uses it to build a QuizDao.
   */
  final Context context;
  
  public AdDao(Context context)
  {
    super(context);
    this.context = context;
  }
  
  public List<StartupAd> findByCampaignId(long campaignId)
  {
    return load().eq(InterstitialVideoAdTable.InterstitialVideoAdColumn.ADCAMPAIGNID, Long.valueOf(campaignId)).list();
  }
  
  public List<StartupAd> findByCampaign(Campaign campaign)
  {
    // Despite the name, this delegates to findActive, so only ads whose isInteractive is true come
    // back.
    return findActive(campaign.getCampaignId());
  }
  
  public void resetCapping()
  {
    // listAll loads every row, and ads with capping 0 or less are left untouched; each capped ad
    // costs one update write.
    for (StartupAd ad : listAll()) {
      if (ad.hasCapping())
      {
        ad.setCappingLeft(ad.getCapping());
        update(ad);
      }
    }
  }
  
  public void insertForCampaign(Collection<StartupAd> items, long campaignId)
  {
    for (StartupAd ad : items)
    {
      // Overwrites whatever campaign id the incoming ads carry, so the caller's objects are
      // changed before each insert.
      ad.setAdCampaignId(campaignId);
      insert(ad);
    }
  }
  
  public StartupAd findCurrent()
  {
    // Every early return yields null (ads switched off, no active campaign, or no interactive
    // ads), so callers must handle null.
    if (!BannerAds.shouldShowAds(context)) {
      return null;
    }
    QuizDao dao = new QuizDao(context);
    Campaign active = dao.getActive();
    if (active == null) {
      return null;
    }
    List<StartupAd> ads = findByCampaign(active);
    if ((ads == null) || (ads.isEmpty())) {
      return null;
    }
    // first ad of the active campaign that is not flagged as skippable
    for (StartupAd ad : ads) {
      if (!ad.isSkippable()) {
        return ad;
      }
    }
    return null;
  }
  
  public List<StartupAd> findPaidByCampaign(Campaign campaign)
  {
    return findPaid(campaign.getCampaignId());
  }
  
  public List<StartupAd> findActive(long campaignId)
  {
    List<StartupAd> ads = new ArrayList();
    for (StartupAd ad : findByCampaignId(campaignId)) {
      if (ad.isInteractive()) {
        ads.add(ad);
      }
    }
    return ads;
  }
  
  public List<StartupAd> findPaid(long campaignId)
  {
    List<StartupAd> ads = new ArrayList();
    for (StartupAd ad : findByCampaignId(campaignId)) {
      // For example, an ad with capping 3 and 0 left is dropped, while an ad with capping 0 is
      // always kept.
      if (ad.isAvailable()) {
        ads.add(ad);
      }
    }
    return ads;
  }
  
  public void deleteByCampaignId(long campaignId)
  {
    // campaignId is a long, so it is appended as a plain numeric literal; rows of other campaigns
    // stay.
    getWritableDb().execSQL("DELETE FROM " + getTableHelper().getTableName() + " WHERE " + InterstitialVideoAdTable.InterstitialVideoAdColumn.ADCAMPAIGNID + " = " + campaignId);
  }
  
  @Override
  public DatabaseHelper getDbHelper(Context context)
  {
    // Same factory call as the other DAOs in this package, so they all go through one helper
    // source.
    return AppDatabaseFactory.getInstance(context);
  }
  
  @Override
  public TableHelper<StartupAd> getTableHelper()
  {
    return new InterstitialVideoAdTable();
  }
}
