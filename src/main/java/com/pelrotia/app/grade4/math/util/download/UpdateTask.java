/*
 * Base DownloadJob for a Content update, with subclasses chosen by the expansion flag that differ
 * only in how cleanup supplies a bundled input stream. Item state goes through DownloadDao, looked
 * up by unique id. unzip finds the content either from the downloaded file or from the bundled
 * stream, decrypt loads the export for the uid into entry, and writeOutput stores that entry.
 * Background jobs never prepare and report isUnzipped false, so the queue does not hand them to
 * DownloadManager2 itself.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.data.CampaignStore;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.FileLookup;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.pelrotia.app.grade4.math.util.xml.XmlEntry;

import java.io.File;

public abstract class UpdateTask extends DownloadJob {
	public static final String TAG = UpdateTask.class.getName();

	protected Content item;
	private XmlEntry entry;

	protected UpdateTask(Content item, Handler handler) {
		super(handler);
		this.item = item;
	}

	public static UpdateTask create(Content item, Handler handler) {
		return FeatureFlags.usesObbExpansion() ? new ObbUpdateTask(item,
				handler) : new RawUpdateTask(item, handler);
	}

	@Override
	String getName() {
		return item.getName();
	}

	@Override
	boolean prepare(Context context) {
		boolean preload = !background;
		// && binds tighter than ||, so a foreground job prepares when the item is prepackaged, or
		// when prepackaging is allowed and the preference (default true) is on.
		preload = preload
				&& (item.isPrepackaged(context) || FeatureFlags
						.isPrepackagedAllowed()
						&& Preferences.getInstance(context).getBoolean(
								Preferences.PrefKey.PREPACKAGED_ENABLED, true));
		return preload;
	}

	@Override
	void setSize(long downloadID) {
		item.setFileSize(downloadID);
	}

	@Override
	long getId() {
		return item.getRefreshInterval();
	}

	@Override
	void onEnter(Context context) {
		DownloadDao db = openDb(context);
		db.update(item);
	}

	@Override
	void onRejected(Context context) {
		AnalyticsHelper.sendContentEvent(context, "Low storage", item);
	}

	@Override
	String getUrl() {
		// The uid serves as the URL, so DownloadQueue.findByName matches update tasks by uid.
		return item.getUid();
	}

	@Override
	public abstract void cleanup(Context context);

	@Override
	void prepareInput(Context context) {
		DownloadDao db = openDb(context);
		item = db.findByUniqueId(item.getUid());
	}

	@Override
	boolean isUnzipped() {
		return !background;
	}

	@Override
	boolean unzip(Context context) {
		boolean status = false;
		// A downloaded file is looked up in the cache by uid; with no file the stream is read,
		// using the prepackaged id when the job prepares and 0 otherwise.
		if (outputPath != null)
			status = FileLookup
					.findCached(context, outputPath, item.getUid()) != null;
		else {
			if (prepare(context))
				status = FileLookup.findFromStream(context, stream,
						item.getUid(), item.getPrepackagedId()) != null;
			else
				status = FileLookup.findFromStream(context, stream,
						item.getUid(), 0) != null;
		}

		return status;
	}

	@Override
	boolean decrypt(Context context) {
		boolean status = false;
		entry = AesCipher.loadExport(context, item.getUid());
		status = entry != null;
		return status;
	}

	@Override
	boolean writeOutput(Context context) {
		CampaignStore store = new CampaignStore(context);
		// Background jobs save with statistics; foreground jobs save the entry alone.
		if (background)
			store.saveEntryWithStats(entry);
		else
			store.saveEntry(entry);

		return true;
	}

	@Override
	void onUnzipFailed(Context context) {
		AnalyticsHelper.sendContentEvent(context, "Unzip failed", item);
	}

	@Override
	void finish(Context context) {
		if (outputPath != null) {
			DownloadDao db = new DownloadDao(context);
			// The downloaded file is kept only for a foreground job when at most one item is
			// stored; otherwise it is deleted.
			if ((background || db.countAll() > 1)) {
				File out = new File(outputPath);
				if (out.exists()) {
					out.delete();
				}
			}
		}
	}

	@Override
	void onWriteFailed(Context context) {
		AnalyticsHelper.sendContentEvent(context, "Decrypt failed", item);
	}

	/**
	 * A new DownloadDao is built on each call; nothing is cached between hooks.
	 */
	private DownloadDao openDb(Context ctx) {
		DownloadDao itemDb = new DownloadDao(ctx);
		return itemDb;
	}
}
