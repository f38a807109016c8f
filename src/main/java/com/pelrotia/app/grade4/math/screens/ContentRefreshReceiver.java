package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.dao.DownloadDao;

/**
 * Updates the row list with the latest information when the data becomes available
 */
class ContentRefreshReceiver extends BroadcastReceiver {

    final ContentListFragment owner;

    ContentRefreshReceiver(final ContentListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The owner's grid is rebuilt first. Flagged DAO entries are removed afterwards.
        owner.populateGrid();
        new DownloadDao(context).removeFlagged();
    }
}
