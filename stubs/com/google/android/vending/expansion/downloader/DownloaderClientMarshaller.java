// Stand-in for the Play expansion-file downloader: starts the download of the main expansion file
// when it is missing and links the client to the download service. The service can't be had, so a
// connected client hears only that the download was refused (see DownloaderServiceMarshaller).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_DOWNLOAD_STATE_CHANGED = 10;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return downloadState(context);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return downloadState(context);
    }

    /** A download is required unless the main expansion file of the installed version is there. */
    private static int downloadState(Context context) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        return new File(Helpers.generateSaveFileName(context, fileName)).exists()
                ? NO_DOWNLOAD_REQUIRED : DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            private boolean connected;
            private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (connected && message.what == MSG_DOWNLOAD_STATE_CHANGED) {
                        client.onDownloadStateChanged(message.arg1);
                    }
                    return true;
                }
            });
            private final Messenger messenger = new Messenger(handler);

            @Override
            public void connect(Context context) {
                connected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            client.onServiceConnected(DownloaderServiceMarshaller.refusingService());
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context context) {
                connected = false;
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public Messenger getMessenger() {
                return messenger;
            }
        };
    }
}
