/*
 * Update task used when expansion files are enabled: cleanup opens the expansion file as the input
 * stream and takes the package size as the total, for a foreground job that has no source yet.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.expansion.ExpansionDownloadClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ObbUpdateTask extends UpdateTask {
	public static final String TAG2 = ObbUpdateTask.class.getName();

	protected ObbUpdateTask(Content item, Handler handler) {
		super(item, handler);
	}

	@Override
	public void cleanup(Context context) {
		if (prepare(context) && !hasSource()) {
			totalSize = item.getPackageSize();
			try {
				stream = new FileInputStream(
						ExpansionDownloadClient.getSaveFileName(context));
			} catch (FileNotFoundException e) {
				// A missing expansion file leaves the stream unset and sets status 776, the value
				// applyCursor gives a failed foreground download.
				Logger.info(getClass().getName(), "Can't find obb");
				status = 776;
			}
		}
	}
}
