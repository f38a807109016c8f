/*
 * Adapts one ad Campaign to the DownloadJob hooks, with identity and persistence going through
 * QuizDao. decrypt reads the downloaded temp file into content and, for campaigns with a
 * description, loads the described export into adEntry. writeOutput persists content, reloads the
 * stored item and replaces the stored campaign entry, so content and adEntry carry results from
 * decrypt to writeOutput. After the inherited process step, an active campaign sets up its skin
 * assets when enabled and broadcasts the processing-end event.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.pelrotia.app.grade4.math.data.CampaignStore;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.FileLookup;
import com.pelrotia.app.grade4.math.util.FileUtil;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.pelrotia.app.grade4.math.util.xml.XmlEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CampaignTask extends DownloadJob {

	private static final String TAG = CampaignTask.class.getName();

	/**
	 * Replaced by prepareInput with the copy read back from QuizDao, so hooks that run after it
	 * see the stored state rather than the object passed to create.
	 */
	private Campaign item;
	private String content;
	private XmlEntry adEntry;

	private CampaignTask(Campaign item, Handler handler) {
		super(handler);
		this.item = item;
	}

	public static CampaignTask create(Campaign camp, Handler handler) {
		return FeatureFlags.usesObbExpansion() ? new CampaignTask(camp, handler)
				: new CampaignTask(camp, handler);
	}

	@Override
	String getName() {
		return item.getName();
	}

	@Override
	void setSize(long downloadID) {
		item.setPriority(downloadID);
	}

	@Override
	boolean prepare(Context context) {
		// A background job always returns false here, whatever canShow reports.
		return item.canShow(context) && !background;
	}

	@Override
	long getId() {
		// DownloadQueue.enqueue queries DownloadManager with this value to see whether an earlier
		// download for the job is still pending or running.
		return item.getRefreshInterval();
	}

	@Override
	void onEnter(Context context) {
		QuizDao db = openDb(context);
		db.update(item);
	}

	@Override
	void onRejected(Context context) {
	}

	@Override
	String getUrl() {
		// The campaign name serves as the URL, so DownloadQueue.findByName matches campaign tasks
		// by name.
		return getName();
	}

	@Override
	void prepareInput(Context context) {
		QuizDao db = openDb(context);
		item = db.getByName(item.getName());
	}

	@Override
	boolean isUnzipped() {
		return true;
	}

	@Override
	boolean unzip(Context context) {
		boolean status = false;
		// With no downloaded path the result stays false. Otherwise success first means a file
		// named after the campaign id was found; for a campaign with a description that result is
		// overwritten by a check that the campaign path exists and matches the description's file.
		if (outputPath != null) {
			status = FileLookup.findFile(context, outputPath,
					String.valueOf(item.getCampaignId())) != null;
			if (item.hasDescription()) {
				String file = ContextPaths.getCampaignPath(context, item);
				File out = new File(file);
				status = out.exists()
						&& ContextPaths.filesMatch(file, ContextPaths
								.getCampaignFilePath(context,
										item.getDescription()));
			}
		}

		return status;
	}

	@Override
	boolean decrypt(Context context) {
		boolean status = false;

		try {
			String file = ContextPaths.getCampaignTempPath(context, item);

			InputStream is = new FileInputStream(file);
			// Any exception, such as a missing temp file, ends in false through the catch below.
			content = FileUtil.readString(is);

			status = content != null;
			if (item.hasDescription()) {
				// For a described campaign, success depends only on the export loading; the
				// content check above is overwritten.
				adEntry = AesCipher.loadExport(context, item.getDescription());
				status = adEntry != null;
			}

		} catch (Exception e) {
			status = false;
		}
		return status;
	}

	@Override
	boolean writeOutput(Context context) {

		// The returned result is this persist call alone; the campaign replacement below does not
		// change it.
		boolean status = new CampaignManager(context)
				.persistCampaign(content);

		// Reload the stored campaign
		prepareInput(context);
		// A background job clears the link and writes the reloaded item back through onEnter.
		if (background) {
			item.setLink(null);
			onEnter(context);
		}
		// On a first download the quiz is known only now that the campaign is stored: decrypt again.
		if (item.hasDescription() && (adEntry != null || decrypt(context)))
			new CampaignStore(context).replaceCampaign(adEntry);

		return status;
	}

	@Override
	void onUnzipFailed(Context context) {
	}

	@Override
	void finish(Context context) {
		if (outputPath != null) {
			// Removes the downloaded file whenever a path was recorded.
			File out = new File(outputPath);
			if (out.exists())
				out.delete();
		}
	}

	@Override
	public void cleanup(Context context) {
		// Nothing to do here
	}

	@Override
	DownloadJob process(Context context) {
		// The inherited pipeline runs first; only afterwards is the item checked, so an item
		// activated by it still gets skin setup (when enabled) and the end event.
		DownloadJob status = super.process(context);
		if (item.isActive()) {

			if (item.isEnabled()) {
				SkinAssets.init(ContextPaths.getCampaignPath(context, item), true);
			}
			BroadcastHelper.sendEvent(context,
					BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
		}

		return status;
	}

	/**
	 * A new QuizDao is built on each call; nothing is cached between hooks.
	 */
	private QuizDao openDb(Context ctx) {
		QuizDao itemDb = new QuizDao(ctx);
		return itemDb;
	}

	@Override
	void onWriteFailed(Context context) {
	}
}
