// Stand-in for the Play expansion-file downloader: the client's proxy of the download service. The
// service can't be had (its licence check is refused), so the service end answers every request
// with the state "failed: unlicensed" (15).
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    static final int STATE_FAILED_UNLICENSED = 15;

    private static Messenger service;

    /** The service end: replies to each request with the unlicensed failure state. */
    static synchronized Messenger refusingService() {
        if (service == null) {
            service = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message request) {
                    if (request.replyTo != null) {
                        try {
                            request.replyTo.send(Message.obtain(null,
                                    DownloaderClientMarshaller.MSG_DOWNLOAD_STATE_CHANGED, STATE_FAILED_UNLICENSED, 0));
                        } catch (RemoteException e) {
                            // the client is gone
                        }
                    }
                    return true;
                }
            }));
        }
        return service;
    }

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            private Messenger client;

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                client = clientMessenger;
                request();
            }

            @Override
            public void requestContinueDownload() {
                request();
            }

            private void request() {
                Message request = Message.obtain();
                request.replyTo = client;
                try {
                    serviceMessenger.send(request);
                } catch (RemoteException e) {
                    // the service is gone
                }
            }
        };
    }
}
