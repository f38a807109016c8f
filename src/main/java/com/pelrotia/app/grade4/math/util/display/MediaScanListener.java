package com.pelrotia.app.grade4.math.util.display;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pelrotia.app.grade4.math.util.Logger;

/**
 * Logs the path and the {@link Uri} of a file once the
 * {@link android.media.MediaScannerConnection} has scanned it
 */
final class MediaScanListener
    implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(
        final String path,
        final Uri uri
    ) {
        // uri is null when the scanned file was not added to the media database, and is then
        // logged as "uri=null".
        Logger.debug("ExternalStorage",
                "Scanned " + path + ":"
        );
        Logger.debug("ExternalStorage",
                "-> uri=" + uri
        );
    }
};
