/*
 * Panel listener that ties the owning ExerciseFragment's calculator to the panel: opening the
 * panel shows the calculator and closing it hides it.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.widget.Panel;

class PanelStateListener implements Panel.StateListener {

    final ExerciseFragment owner;

    PanelStateListener(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPanelOpened(Panel panel) {
        owner.showCalculator();
    }

    @Override
    public void onPanelClosed(Panel panel) {
        owner.hideCalculator();
    }
}
