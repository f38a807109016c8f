// Stand-in for the Play expansion-file downloader: what a client asks of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    void onClientUpdated(Messenger clientMessenger);

    void requestContinueDownload();
}
