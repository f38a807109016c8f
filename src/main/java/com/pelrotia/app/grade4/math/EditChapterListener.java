/*
 * Forwards each click to DebugMenu.editChapter, which prefixes 42 to every group name.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class EditChapterListener implements View.OnClickListener {

    final DebugMenu menu;

    EditChapterListener(DebugMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.editChapter();
    }
}
