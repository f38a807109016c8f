/*
 * Keeps the panel's state in step with its slide animation: ANIMATING while the animation runs and
 * READY when it ends. When the animation was a shrink, the panel and its content are hidden at the
 * end, and afterAnimation then runs in every case.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
    final Panel panel;

    PanelAnimationListener(Panel panel) {
        this.panel = panel;
    }

    public void onAnimationEnd(Animation animation) {
        panel.state = Panel.State.READY;
        if (panel.shrinking) {
            panel.setVisibility(View.GONE);
            panel.content.setVisibility(View.GONE);
        }
        panel.afterAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        panel.state = Panel.State.ANIMATING;
    }
}
