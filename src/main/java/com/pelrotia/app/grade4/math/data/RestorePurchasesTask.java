/*
 * Restores purchases off the UI thread: doInBackground restores app access when the set holds
 * AccessChecker's product id, then marks matching lessons purchased through
 * ContentHelper.markRestoredItems. onPostExecute then either broadcasts PURCHASED_ITEM_RESTORED at
 * once or, when showSuccessDialog is set, shows a success message and leaves the broadcast to
 * RestoreDialogClickListener, which fires it on the dialog click.
 */
package com.pelrotia.app.grade4.math.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.util.Set;

final class RestorePurchasesTask extends AsyncTask<Object, Object, Boolean>
{
    final Set productIds;
    final Activity activity;
    final boolean showSuccessDialog;

    RestorePurchasesTask( Set productIds, Activity activity, boolean showSuccessDialog )
    {
        this.productIds = productIds;
        this.activity = activity;
        this.showSuccessDialog = showSuccessDialog;
    }

    @Override
    protected Boolean doInBackground( final Object... args )
    {
        if ( productIds.contains( AccessChecker.getProductId() ) )
        {
            AccessChecker.restoreAccess( activity );
        }

        ContentHelper.markRestoredItems( productIds, activity );

        // The result is always true, and onPostExecute does not read it.
        return true;
    }

    @Override
    protected void onPostExecute( final Boolean success )
    {
        if ( !showSuccessDialog )
        {
            BroadcastHelper.sendEvent( activity, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED );
        }
        else
        {
            DialogHelper.showMessage( activity, R.string.restore_in_app_purchase_success, new RestoreDialogClickListener( this ) );
        }
    }
}
