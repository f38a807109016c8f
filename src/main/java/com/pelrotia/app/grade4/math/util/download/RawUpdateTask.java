/*
 * Update task used without expansion files: cleanup opens the bundled raw export resource as the
 * input stream for a job that prepares and has no source yet.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.model.Content;

public class RawUpdateTask extends UpdateTask {
	public static final String TAG3 = RawUpdateTask.class.getName();

	protected RawUpdateTask(Content item, Handler handler) {
		super(item, handler);
	}

	@Override
	public void cleanup(Context context) {
		// prepare is false for background jobs, so only foreground jobs read the bundled resource.
		if (prepare(context) && !hasSource()) {
			// in case of .cours in raw
			totalSize = item.getPackageSize();
			stream = context.getResources().openRawResource(
					R.raw.export_cours);
		}
	}
}
