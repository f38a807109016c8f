/*
 * Shared click handler for a ContentRow's action button and the row itself; both are routed to
 * onActionClick.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

class ContentClickListener implements View.OnClickListener {
    final ContentRow owner;

    ContentClickListener(ContentRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onActionClick();
    }
}
