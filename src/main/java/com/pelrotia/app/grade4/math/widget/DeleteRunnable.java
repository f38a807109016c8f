/*
 * Body of the worker thread started by ContentRow.startDelete: it updates the campaign store for
 * the row's content, then has the row refresh its state on the main thread.
 */
package com.pelrotia.app.grade4.math.widget;

import com.pelrotia.app.grade4.math.data.CampaignStore;

class DeleteRunnable implements Runnable {
    final ContentRow owner;

    DeleteRunnable(ContentRow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new CampaignStore(owner.getContext()).updateCampaign(owner.content);
        owner.refreshState();
    }
}
