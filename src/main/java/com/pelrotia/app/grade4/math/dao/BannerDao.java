/*
 * Stores InterstitialAd2 rows through the Storm SQLiteDao base, with each row tied to a campaign
 * by its ADCAMPAIGNID column. Listing narrows rows by campaign in SQL and then by isAvailable in
 * memory. saveAll stamps the campaign id before each insert, and refreshExpired restores the
 * capping count on every capped row. ContentRepository uses this DAO as its source of
 * interstitials and routes capping updates for them back through it.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.InterstitialAd2;
import com.pelrotia.app.grade4.math.database.InterstitialImageAdTableHelper;
import com.pelrotia.app.grade4.math.database.InterstitialImageAdTableHelper.InterstitialImageAdColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BannerDao extends SQLiteDao<InterstitialAd2> {

	// Constructor

	public BannerDao(Context context) {
		super(context);
	}

    // > Create/Read task

    public List<InterstitialAd2> listByCampaign(long campaignId) {
        return load()
                .eq(InterstitialImageAdColumn.ADCAMPAIGNID, campaignId).list();
    }

    /**
     * Each item's campaign id is replaced by campaignId before it is inserted, one insert per
     * item. An empty collection writes nothing.
     */
    public void saveAll(Collection<InterstitialAd2> commercials, long campaignId) {
        for (InterstitialAd2 c : commercials) {
            c.setAdCampaignId(campaignId);
            insert(c);
        }
    }

    /**
     * Only the campaign's id is used. The campaign object must not be null, because its getter is
     * called directly.
     */
    public List<InterstitialAd2> listByQuiz(Campaign active) {
        return listVisible(active.getCampaignId());
    }

    /**
     * The availability filter runs after the SQL query, so rows that are not available are still
     * read from disk. The result keeps the query order, and ContentRepository depends on that
     * order when it rotates items.
     */
    public List<InterstitialAd2> listVisible(long campaignId) {
        List<InterstitialAd2> result = new ArrayList<InterstitialAd2>();
        List<InterstitialAd2> candidates = listByCampaign(campaignId);
        for (InterstitialAd2 c : candidates) {
            if (c.isAvailable()) {
                result.add(c);
            }
        }
        return result;
    }

    // > Update/Delete tasks

    public void deleteByCampaign(long campaignId) {
        String tn = getTableHelper().getTableName();
        String sql = "DELETE FROM " + tn
                + " WHERE " + InterstitialImageAdColumn.ADCAMPAIGNID + " = " + campaignId;
        getWritableDb().execSQL(sql);
    }

    /**
     * For each row with capping, the remaining count is reset to the full capping and saved. Rows
     * without capping are skipped, so they are not written.
     */
    public void refreshExpired() {
        List<InterstitialAd2> items = listAll();
        for (InterstitialAd2 cc : items) {
            if (cc.hasCapping()) {
                cc.setCappingLeft(cc.getCapping());
                update(cc);
            }
        }
    }

	@Override
	public DatabaseHelper getDbHelper(Context context) {
		return AppDatabaseFactory.getInstance(context);
	}

	@Override
	public TableHelper<InterstitialAd2> getTableHelper() {
		return new InterstitialImageAdTableHelper();
	}

}
