package com.pelrotia.app.grade4.math.util.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelrotia.app.grade4.math.util.Logger;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * This class is used to try to start the service to download an expansion file.
 */
public class XAPKFileAlarmReceiver extends BroadcastReceiver {
	private static final String s_logTag = XAPKFileAlarmReceiver.class.getName();

	/**
	 * Try to start the {@link XAPKFileDownloader} service to download an expansion file.
	 * @param pContext the context
	 * @param pIntent the intent that alarmed us
	 */
	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		// Runs when the downloader's alarm fires; the service restarts only if the library still
		// finds a download required. If the own package cannot be found, it is only logged and the
		// alarm ends quietly.
		try {
			DownloaderClientMarshaller
					.startDownloadServiceIfRequired(pContext, pIntent, XAPKFileDownloader.class);
		} catch (final PackageManager.NameNotFoundException e) {
			Logger.warning(s_logTag, "void onReceive(Context pContext, Intent pIntent)");
		}
	}
}
