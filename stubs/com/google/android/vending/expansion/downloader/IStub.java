// Stand-in for the Play expansion-file downloader: the client's end of the link to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    void connect(Context context);

    void disconnect(Context context);

    Messenger getMessenger();
}
