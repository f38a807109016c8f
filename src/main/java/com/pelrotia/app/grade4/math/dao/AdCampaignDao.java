/*
 * Stores BannerAd rows through the Storm SQLiteDao base, with each row tied to a campaign by its
 * ADCAMPAIGNID column. Reads filter by that column in SQL and then by each ad's own availability
 * in memory. Writes stamp the campaign id onto each ad before inserting it, and a reset pass
 * restores capping counts. All queries use the database from AppDatabaseFactory and the table
 * named by BannerAdHelper.
 */
package com.pelrotia.app.grade4.math.dao;

import android.content.Context;

import com.pelrotia.app.grade4.math.data.AppDatabaseFactory;
import com.pelrotia.app.grade4.math.model.BannerAd;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.database.BannerAdHelper;
import com.pelrotia.app.grade4.math.database.BannerAdHelper.BannerAdColumn;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdCampaignDao extends SQLiteDao<BannerAd> {

	// Constructor

	public AdCampaignDao(Context context) {
		super(context);
	}

    // > Create/Read task

    public List<BannerAd> listByCampaign(long campaignId) {
        return load()
                .eq(BannerAdColumn.ADCAMPAIGNID, campaignId).list();
    }

    /**
     * The campaign id on each ad is overwritten with the given id before its insert, so whatever
     * id the caller set is replaced. An empty collection inserts nothing.
     */
    public void saveAll(Collection<BannerAd> bannad, long quizId) {
        for (BannerAd ba : bannad) {
            ba.setCampaignId(quizId);
            insert(ba);
        }
    }

    public List<BannerAd> listByQuiz(Campaign active) {
        return listVisible(active.getCampaignId());
    }

    /**
     * Loads every row for the campaign, then keeps only the ads whose isAvailable returns true, in
     * query order. For example, 4 rows with 1 unavailable give 3 results.
     */
    public List<BannerAd> listVisible(long campaignId) {
        List<BannerAd> result = new ArrayList<>();
        List<BannerAd> candidates = listByCampaign(campaignId);
        for (BannerAd ba : candidates) {
            if (ba.isAvailable()) {
                result.add(ba);
            }
        }
        return result;
    }

    // > Update/Delete tasks

    public void deleteByCampaign(long campaignId) {
        // campaignId is a long, so it is joined into the statement as plain digits and deletes
        // every ad of that campaign.
        String tn = getTableHelper().getTableName();
        String sql = "DELETE FROM " + tn
                + " WHERE " + BannerAdColumn.ADCAMPAIGNID + " = " + campaignId;
        getWritableDb().execSQL(sql);
    }

    /**
     * Loads the whole table and, for each ad with capping, sets the remaining count back to its
     * full capping value and writes that row. Ads without capping are left as they are.
     */
    public void refreshExpired() {
        List<BannerAd> items = listAll();
        for (BannerAd cc : items) {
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
	public TableHelper<BannerAd> getTableHelper() {
		// A new helper is built on each call, and it supplies both the table name and the row
		// mapping.
		return new BannerAdHelper();
	}

}
