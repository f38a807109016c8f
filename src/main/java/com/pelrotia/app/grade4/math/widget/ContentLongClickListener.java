/*
 * Long-press handler for a ContentRow. It asks to confirm deletion only when the content is
 * installed and no delete is already running (42156 is the state startDelete sets). It always
 * consumes the event.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

class ContentLongClickListener implements View.OnLongClickListener {
    final ContentRow owner;

    ContentLongClickListener(ContentRow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        if (owner.content.isInstalled() && owner.state != 42156) {
            owner.confirmDelete();
        }
        return true;
    }
}
