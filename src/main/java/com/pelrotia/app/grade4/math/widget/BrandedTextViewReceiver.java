/*
 * Broadcast receiver that reloads its BrandedTextView's text from the stored resource id.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BrandedTextViewReceiver extends BroadcastReceiver {
    final BrandedTextView owner;

    BrandedTextViewReceiver(BrandedTextView brandedTextView) {
        super();
        this.owner = brandedTextView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped while resId is still -1, before any setTextResId call.
        if (owner.resId > -1) owner.setTextResId(owner.resId);
    }
}
