/*
 * Click handler set on the whole ChapterRow; it forwards taps to onRowClick, so the row and its
 * play button behave alike.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

class ChapterRowListener implements View.OnClickListener {
    final ChapterRow owner;

    ChapterRowListener(ChapterRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onRowClick();
    }
}
