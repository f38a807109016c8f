/*
 * Passes touches on the panel to its gesture detector. When the panel is collapsed, the drag is
 * made to start from the off-screen offset: on the first move after ACTION_DOWN, the gesture
 * listener is given an offset of one handle size, and every later event is shifted back by that
 * amount. An ACTION_UP that the detector does not consume posts the animation runnable so the
 * panel settles. The listener always returns false.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    final Panel panel;
    boolean dragging;
    int dx;
    int dy;

    PanelTouchListener(Panel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            dx = 0;
            dy = 0;
            /* If the panel is collapsed, prepare to generate the off-screen offset
             * (via faked MotionEvent) for the drag.
             */
            if (panel.content.getVisibility() == View.GONE) {
                if (panel.orientation == 1) {
                    // Only the sign is chosen here. It is +1 unless the panel sits at position 0
                    // when vertical or position 2 when horizontal, and a panel whose content is
                    // visible keeps 0.
                    dy = (panel.position != 0) ? 1 : -1;
                } else {
                    dx = (panel.position != 2) ? 1 : -1;
                }
            }
            dragging = true;
        } else {
            /* Begin dragging */
            if (dragging) {
                // Example: handleHeight is 100 and a collapsed panel sits at position 1. Then dy
                // is 1, setOffset receives 100, dy becomes -100, and every later event is shifted
                // by -100 until the next ACTION_DOWN.
                dx *= panel.handleWidth;
                dy *= panel.handleHeight;
                panel.gestureListener.setOffset(dx, dy); /* simulate press */
                dragging = false;
                dx = -dx; /* reverse for real motion */
                dy = -dy;
            }
            event.offsetLocation(dx, dy);
        }

        if (!panel.gestureDetector.onTouchEvent(event)) {
            if (action == MotionEvent.ACTION_UP) {
                panel.post(panel.animationRunnable);
            }
        }
        // Returning false leaves the event unconsumed for the view.
        return false;
    }
}
