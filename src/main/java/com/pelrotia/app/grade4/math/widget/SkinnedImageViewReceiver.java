/*
 * Broadcast receiver that reapplies its SkinnedImageView's stored image resource when a broadcast
 * arrives.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinnedImageViewReceiver extends BroadcastReceiver {
    final SkinnedImageView view;

    SkinnedImageViewReceiver(SkinnedImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An imageResId below 0 means no image is stored, so nothing is reloaded.
        if (this.view.imageResId > -1) this.view.setImageResource(this.view.imageResId);
    }
}
