/*
 * Click listener for a ThemeCellView that forwards a tap to onCellClick only when
 * Application.acquireDefaultSlot returns true.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

import com.pelrotia.app.grade4.math.Application;

class ThemeCellClickListener implements View.OnClickListener {
    final ThemeCellView cell;

    ThemeCellClickListener(ThemeCellView themeCellView) {
        this.cell = themeCellView;
    }

    @Override
    public void onClick(View v) {
        // A false result drops the tap with no sound and no navigation.
        if (Application.acquireDefaultSlot()) {
            this.cell.onCellClick(v);
        }
    }
}
