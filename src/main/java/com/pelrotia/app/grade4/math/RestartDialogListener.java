/*
 * Dialog button handler that relaunches the application through the navigation activity held by
 * the receiver that showed the restart dialog.
 */
package com.pelrotia.app.grade4.math;

import android.content.DialogInterface;

class RestartDialogListener
implements DialogInterface.OnClickListener {
    final NavigationReceiver receiver;

    RestartDialogListener(NavigationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Application.relaunch(receiver.activity);
    }
}
