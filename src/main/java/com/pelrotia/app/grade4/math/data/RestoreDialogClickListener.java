/*
 * Broadcasts PURCHASED_ITEM_RESTORED through the task's activity when any button of the restore
 * success dialog is clicked; the button pressed makes no difference.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.DialogInterface;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;

class RestoreDialogClickListener implements DialogInterface.OnClickListener
{
    final RestorePurchasesTask task;

    RestoreDialogClickListener( RestorePurchasesTask task )
    {
        this.task = task;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        BroadcastHelper.sendEvent( task.activity, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED );
    }
}
