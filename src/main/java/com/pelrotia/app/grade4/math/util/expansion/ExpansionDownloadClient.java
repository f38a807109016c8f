package com.pelrotia.app.grade4.math.util.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * This class handles the download of an expansion file (main- or patch-file).
 *
 */
public class ExpansionDownloadClient implements IDownloaderClient {
	private static final String s_logTag = ExpansionDownloadClient.class.getName();
	/**
	 * Receives code 7537 for progress and 2362 for state changes, with the values carried in the
	 * message data.
	 */
	private final Handler handler;
	private IDownloaderService downloaderService;
	/** My stub which is used to connect and disconnect to the download service.*/
	private IStub stub;
	private final Activity activity;
	/** The filename of the expansion file which will be downloaded. */
	private String expansionFileName;

	/**
	 * The standard class constructor.
	 * @param pActivity The activity which handles (user-) interaction.
	 * @param pHandler The handler which receives messages. The messages are generated automatically from
	 * {@link IDownloaderClient}.
	 */
	public ExpansionDownloadClient(final Activity pActivity, final Handler pHandler) {
		activity = pActivity;
		handler = pHandler;
	}

	/**
	 * Returns the (full-) path and filename, where an expansion file has to be saved (e.g. '/mnt/sdcard/Android/obb/main.2.com.example.test.obb').
	 * @param pContext a application context
	 * @return the (full-) path and filename, where an expansion file has to be saved
	 */
	public static String getSaveFileName(final Context pContext) {
		return Helpers.generateSaveFileName(pContext, getExpansionFileName(pContext));
	}

	/**
	 * Returns the filename of the expansion file, which is linked with your current
	 * app version code.
	 * @param pContext a application context
	 * @return filename of your expansion file (e.g. 'main.2.com.example.test.obb').
	 */
	private static String getExpansionFileName(final Context pContext) {
		// Stays null if the own package cannot be found, and callers then get a null name.
		String expansionFileName = null;

		// Build the full path to the app's expansion files
		try {
			final PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			expansionFileName = Helpers.getExpansionAPKFileName(pContext, true, versionCode);

			// make sure the file exists with the full expected length, and go backwards if it not
			while (!Helpers.doesFileExist(pContext, expansionFileName, 10772107L, false) &&
					versionCode > 0) {
				versionCode--;
				expansionFileName = Helpers.getExpansionAPKFileName(pContext, true, versionCode);
			}

			// no matching file was found, fall back to the file name of the current version
			if (versionCode == 0) {
				expansionFileName = Helpers.getExpansionAPKFileName(pContext, true, packageInfo.versionCode);
			}

		} catch (final PackageManager.NameNotFoundException e) {
			Logger.info(s_logTag, "Cannot find own package! MAYDAY!");
		}
		return expansionFileName;
	}

	/**
	 * Uses the name cached by isExpansionFileDelivered when set, otherwise resolves it again.
	 */
	private String resolveSaveFileName() {
		return expansionFileName == null ? ExpansionDownloadClient.getSaveFileName(activity) :
				Helpers.generateSaveFileName(activity, expansionFileName);
	}

	/**
	 * Check to see if the given expansion files exist and are the right file sizes.
	 *
	 * @return true if the files exist and are the correct size
	 */
	public boolean isExpansionFileDelivered() {
		boolean expansionFileDelivered;
		// Caches the resolved name; resolveSaveFileName and the analytics events below rely on it.
		expansionFileName = ExpansionDownloadClient.getExpansionFileName(activity);
		Logger.warning(s_logTag, "Checking expansion file " + expansionFileName);
		expansionFileDelivered = Helpers
				.doesFileExist(activity, expansionFileName, 10772107L,
						false);
		if (!expansionFileDelivered) {
			Logger.warning(s_logTag, "Expansion file do not exists or do not match the file size which is 10772107");
		} else {
			Logger.warning(s_logTag, "Expansion file is delivered");
		}
		return expansionFileDelivered;
	}

	public File getExpansionFile() {
		if (expansionFileName != null) {
			expansionFileName = ExpansionDownloadClient.getExpansionFileName(activity);
		}
		return new File(resolveSaveFileName());
	}

	public void deleteExpansionFile() {
		getExpansionFile().delete();
	}

	/**
	 * validate the crc32 for the main expansion file
	 * @return true if the crc32 is the same an zip entry (e.g. an image or a video) was found
	 */
	public boolean validateCrc() {
		if (!isExpansionFileDelivered()) {
			return false;
		}
		// Whenever we do have a full downloads on the SD we just skip the CRC check
		if (new DownloadDao(activity).hasFullSizeDownloads()) {
			return true;
		}

		long start = 0;
		ZipResourceFile file;
		long uncompressedSize = 0;
		final byte[] buf = new byte[0x40000]; // 256kb
		DataInputStream dataInputStream;

		start = System.currentTimeMillis();

		try {
			file = new ZipResourceFile(resolveSaveFileName());

			for (final ZipResourceFile.ZipEntryRO entry : file.getAllEntries()) {
				// Entries with a stored CRC of -1 have nothing to compare against and are skipped.
				if (-1 == entry.mCRC32) {
					continue;
				}
				uncompressedSize = entry.mUncompressedLength;
				CRC32 crc;
				dataInputStream = null;
				try {
					crc = new CRC32();
					dataInputStream = new DataInputStream(file.getInputStream(entry.mFileName));

					// Reads at most 262144 bytes per pass. A 614400-byte entry is read as 262144,
					// 262144 and then 90112 bytes.
					while (0 < uncompressedSize) {
						final int bytesRead;

						if (uncompressedSize > buf.length) {
							bytesRead = buf.length;
						} else {
							bytesRead = (int) uncompressedSize;
						}

						// Throws EOFException if the entry is shorter than its recorded length;
						// that is an IOException, so validation returns false.
						dataInputStream.readFully(buf, 0, bytesRead);
						crc.update(buf, 0, bytesRead);
						uncompressedSize -= bytesRead;
					}
					if (crc.getValue() != entry.mCRC32) {
						// Handle fail validation
						AnalyticsHelper.sendContentEvent(activity, "Zip validity failed", expansionFileName);
						Logger.info(s_logTag, "CRC does not match for entry: " + entry.mFileName);
						Logger.info(s_logTag, "In file: " + entry.getZipFileName());
						return false;
					}
				} finally {
					// Closes each entry's stream even when a mismatch returns early.
					if (null != dataInputStream) {
						dataInputStream.close();
					}
				}
			}
		} catch (final IOException e) {
			AnalyticsHelper.sendContentEvent(activity, "Zip validity failed", expansionFileName);
			Logger.error(s_logTag, "Error while opening the obb", e);
			return false;
		}
		final long l = System.currentTimeMillis() - start;

		Logger.warning(s_logTag, "Checking CRC32 has taken : " + l + "ms");
		return true;
	}

	/**
	 * This method generates a intent that starts the download service.
	 * @return true, if a download is required. A activity should finish immediately and the download take place in the background.
	 */
	public boolean startDownloadIfRequired() {
		try {
			// Build an Intent to start this activity from the Notification
			final Intent oldIntent = activity.getIntent();

			// Reopens the same activity class with the old action and categories; CLEAR_TOP brings
			// back an existing instance instead of stacking a new one.
			final Intent notifierIntent = new Intent(activity, activity.getClass());
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notifierIntent.setAction(oldIntent.getAction());
			if (oldIntent.getCategories() != null) {
				for (final String category : oldIntent.getCategories()) {
					notifierIntent.addCategory(category);
				}
			}

			// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls update one pending
			// intent instead of creating another.
			final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notifierIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			/* Start downloading expansion file if required. */
			final int startResult = DownloaderClientMarshaller
					.startDownloadServiceIfRequired(activity, pendingIntent, XAPKFileDownloader.class);
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				/* Create the stub to get notified about the download progress. */
				stub = DownloaderClientMarshaller.CreateStub(this, XAPKFileDownloader.class);
				return true;
			} else {
				Logger.warning(s_logTag, "No download required");
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Logger.info(s_logTag, "Cannot find own package! MAYDAY!");
		}
		return false;
	}

	/**
	 * Connects to the download service, so that its easier to stop and restart the download early.
	 */
	public void connectStub() {
		if (stub != null) {
			stub.connect(activity);
		}
	}

	/**
	 * Disconnects from the download service.
	 */
	public void disconnectStub() {
		if (stub != null) {
			stub.disconnect(activity);
		}
	}

	/**
	 * Resumes the download if it was stopped before.
	 */
	public void resumeDownload() {
		// Does nothing until onServiceConnected has set the proxy.
		if (downloaderService != null) {
			downloaderService.requestContinueDownload();
		}
	}

	@Override
	public void onDownloadProgress(final DownloadProgressInfo pDownloadProgressInfo) {
		// message code for download progress updates
		final Message message = handler.obtainMessage(7537);
		final Bundle extras = new Bundle();
		extras.putLong("OVERALL_TOTAL", pDownloadProgressInfo.mOverallTotal);
		extras.putLong("OVERALL_PROGRESS", pDownloadProgressInfo.mOverallProgress);
		extras.putLong("TIME_REMANING", pDownloadProgressInfo.mTimeRemaining);
		extras.putFloat("CURRENT_SPEED", pDownloadProgressInfo.mCurrentSpeed);
		message.setData(extras);
		handler.sendMessage(message);
	}

	@Override
	public void onDownloadStateChanged(final int pNewState) {
		// message code for download state changes
		final Message message = handler.obtainMessage(2362);
		final Bundle extras = new Bundle();
		extras.putInt("STATE", pNewState);
		message.setData(extras);
		handler.sendMessage(message);
	}

	@Override
	public void onServiceConnected(final Messenger pM) {
		downloaderService = DownloaderServiceMarshaller.CreateProxy(pM);
		// Needs the stub from startDownloadIfRequired; registering its messenger routes progress
		// and state callbacks to this client.
		downloaderService.onClientUpdated(stub.getMessenger());
	}
}
