/*
 * Wraps LocalBroadcastManager so that in-process events are named by enum constants. The
 * constant's name, from toString, is the intent action both in a receiver's filter and on the sent
 * intent. PowerAdEvent sends carry a caller-built intent with its extras, while AppEvent sends are
 * bare intents. A null receiver is ignored on register and unregister.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHelper {

    public enum PowerAdEvent implements BroadcastEvent {POWER_ACTIVATED, INTERSTITIAL_TOGGLE;}
    public enum AppEvent implements BroadcastEvent {CALCULATOR_MODE_CHANGED, TEXT_SIZE_CHANGED, NOTATION_CHANGED, SPEECH_SYNTHESIS_ON_CHANGED, SPEECH_SYNTHESIS_FINISHED_SPEAKING, DATA_RESETTED, CALCULATOR_ASKED, LESSON_ASKED, BLACKBOARD_ASKED, STORE_CLOSED, JSON_PARSED, DRAWER_OPENING, PURCHASED_ITEM_RESTORED, ON_GOING_AD_CAMPAIGN_PROCESSING_END, JSON_PROCESSING_ENDED, BANNER_LAYOUT_EXPANDED, BANNER_LAYOUT_COLLAPSED, COINS_UPDATED, APPLICATION_ENTERED_FOREGROUND, TIMER_DID_END, ON_GOING_CAMPAIGN_DELETED, ON_GOING_CAMPAIGN_UPDATE_AVAILABLE}

    /**
     * A marker interface that lets register accept constants from either enum.
     */
    public interface BroadcastEvent {}

    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void register(Context context, BroadcastEvent eventType, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(eventType.toString()));
        }
    }

    public static void send(Context context, PowerAdEvent eventType, Intent intent) {
        // Overwrites any action already set on the caller's intent.
        intent.setAction(eventType.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendEvent(Context context, AppEvent eventType) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventType.toString()));
    }

}
