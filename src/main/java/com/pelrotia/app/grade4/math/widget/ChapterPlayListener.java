/*
 * Click handler for a ChapterRow's play button that forwards the tap to the row's onRowClick.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

class ChapterPlayListener implements View.OnClickListener {
    final ChapterRow owner;

    ChapterPlayListener(ChapterRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onRowClick();
    }
}
