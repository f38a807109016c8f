/*
 * Builds a job from an AdProvider on a background thread after refreshing stale settings. The job
 * goes to DownloadManager2 when it has a source or can be prepared; otherwise it is parked in the
 * registry. In both cases the DL_PAUSED preference is then set to false.
 */
package com.pelrotia.app.grade4.math.util.download;

import android.net.Uri;
import android.os.Handler;

import com.pelrotia.app.grade4.math.model.AdProvider;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Preferences;

class DownloadStarter implements Runnable {

    final AdProvider request;

    final Handler handler;

    final DownloadManager2 manager;

    final boolean forced;

    DownloadStarter(DownloadManager2 manager, AdProvider request, Handler h, boolean forced) {

        this.manager = manager;

        this.request = request;

        this.handler = h;

        this.forced = forced;
    }

    @Override
    public void run() {
        ConfigUpdater.getInstance(manager.context).refreshIfStale();

        DownloadJob dj = request.load(handler);

        dj.background = forced;

        dj.prepareInput(manager.context);
        Uri uri = manager.registry.getUriFor(dj.getId());

        // A URI already known for this id skips prepare; with no URI, outputPath stays null and
        // the job needs a stream to pass hasSource.
        if (uri != null || dj.prepare(manager.context)) {
            dj.outputPath = (uri != null) ? ContextPaths.getPath(manager.context, uri) : null;
            dj.notifyStatus(333);

            manager.enqueue(dj);

        } else {

            manager.registry.enqueue(request.getAdUnitId(), dj);
        }

        Preferences.getInstance(manager.context).putBoolean(Preferences.PrefKey.DL_PAUSED, Boolean.valueOf(false));
    }
}
