/*
 * Hosts the in-app store. launchStore starts it with a flag saying whether it came from an ad, and
 * onCreate uses that flag to choose the RemoveAdsStore controller or the default created store.
 * Activity results, resume and release are forwarded to that controller. A static launchAllowed
 * flag, cleared in onCreate and restored in finish, makes further launch calls do nothing while a
 * store is open, and closing broadcasts a store-closed event.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrotia.app.grade4.math.screens.RemoveAdsStore;
import com.pelrotia.app.grade4.math.screens.StoreController;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

/**
 * Displays the store and manages In-App purchase.
 *
 */
public class StoreActivity extends CloseableActivity {

    /**
     * Shared across instances; only onCreate sets it false and only finish sets it true.
     */
    private static boolean launchAllowed = true;
    private StoreController storeManager;

    /**
     * Opens the in-app page from given context (offers).
     * @param context the context whose startActivity will be called
     */
    public static void openStore(Context context) {
        launchStore(context, false);
    }

    public static void launchStore(Context context, boolean fromAd) {
        if (launchAllowed) {
            Intent intent = new Intent(context, StoreActivity.class);
            // The NO_ADS extra carries fromAd, and onCreate reads it back to choose the store
            // controller.
            intent.putExtra("NO_ADS", fromAd);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
        }
    }

    @Override
    public void finish() {
        launchAllowed = true;
        BroadcastHelper.sendEvent(this, BroadcastHelper.AppEvent.STORE_CLOSED);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        storeManager.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isDebugMode() {
        return NetworkUtils.isDebuggable(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.store_activity));
        // Cleared before super.onCreate, so a launch request made while this store is starting is
        // dropped.
        launchAllowed = false;
        super.onCreate(savedInstanceState);
        // A missing intent or missing extras counts as not coming from an ad.
        boolean fromAd = getIntent() != null
                && getIntent().getExtras() != null 
                && getIntent().getExtras().getBoolean("NO_ADS");
        storeManager = fromAd ? new RemoveAdsStore() : StoreController.createStore();
        storeManager.attach(this);
    }

    @Override
    public void onDestroy() {
        storeManager.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        storeManager.resume();
    }
}
