// Stand-in for the Play expansion-file downloader: what the download service reports to a client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

    void onServiceConnected(Messenger serviceMessenger);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
