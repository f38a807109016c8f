/*
 * Holds a context, string resource id and timeout so that ToastUtils.showToast can post them to
 * the main looper when it is called off the main thread.
 */
package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;

/**
 * Displays a resource message from the main thread
 * 
 * @see ToastUtils#showToast(Context, int, int)
 */
final class ResourceToastRunnable implements Runnable {

    ResourceToastRunnable(
    		final Context context,
            final int resourceId,
            final int timeout
    ) {
        this.context = context;
        this.resourceId = resourceId;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // Runs on the main thread, where the resource string is looked up and shown.
        ToastUtils.showResourceToast(context, resourceId, timeout);
    }

    final Context context;
    final int resourceId,
            timeout;
}
