/*
 * Receives the lesson-asked broadcast that LessonFragment registers it for. It closes the right
 * drawer first and then toggles the left one, so the two menus are never opened together by this
 * event.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DrawerToggleReceiver extends BroadcastReceiver {
    final LessonFragment owner;

    DrawerToggleReceiver(LessonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.getNavigationActivity().getRightDrawer().closeMenu();
        this.owner.getNavigationActivity().getLeftDrawer().toggleMenu();
    }
}
