/*
 * Ad source contract: load(Handler) returns a DownloadJob, alongside a refresh interval and an ad
 * unit id.
 */
package com.pelrotia.app.grade4.math.model;

import android.os.Handler;

import com.pelrotia.app.grade4.math.util.download.DownloadJob;

public interface AdProvider {
    DownloadJob load(Handler runner);
    long getRefreshInterval();
    String getAdUnitId();
}
