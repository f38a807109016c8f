/*
 * Background task that swaps restored content keys for the paths of their lessons. On the UI
 * thread it then reports the outcome and hands a non-empty result to CampaignStore.runFetch. With
 * showResult false it stays silent on failure and on an empty result.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.data.CampaignStore;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves restored purchases into unlockable items in the background
 */
final class RestorePurchasesTask extends AsyncTask {
    
	final Activity activity;
	final Set skus;
	final boolean showResult;

	RestorePurchasesTask(Activity activity, Set skus, boolean showResult) {
		this.activity = activity;
		this.skus = skus;
		this.showResult = showResult;
	}
	
	/**
	 * Mutates and returns the given set. Example: {k1, x} with content k1 holding lessons at p1
	 * and p2 becomes {x, p1, p2}; unmatched skus stay, and a key whose content has no lessons
	 * simply disappears.
	 */
	private Set<String> resolveOwnedSkus(Set<String> ownedSkus) {
		ContentItemDao itemDao = new ContentItemDao(activity);
		List<Content> contents = new DownloadDao(activity).listAll();
		for (Content content : contents) {
			// iterate over a copy, matching skus are replaced in the set
			for (String sku : new HashSet<String>(ownedSkus)) {
				if (sku.compareTo(content.getKey()) == 0) {
					List<Lesson> lessons = itemDao.findByContent(content);
					for (Lesson lesson : lessons) {
						ownedSkus.add(lesson.getPath(content));
					}
					ownedSkus.remove(content.getKey());
				}
			}
		}
		return ownedSkus;
	}

	protected Set<String> runRestore(Object... params) {
		// A null set yields a null result, which onRestoreResult reports as a failure.
		return skus == null ? null : resolveOwnedSkus(skus);
	}

	protected void onRestoreResult(Set<String> result) {
		if (result == null) {
			if (showResult) {
				DialogHelper.showMessage(activity, R.string.restore_in_app_purchase_fail);				
			}
		} else if (result.size() > 0) {
			BannerAds.recordAdShown(activity.getApplicationContext());
			CampaignStore.runFetch(activity, result, showResult);
		} else if (showResult) {
			DialogHelper.showMessage(activity, R.string.restore_in_app_purchase_nothing);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runRestore(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onRestoreResult((Set<String>) result);
	}
}
