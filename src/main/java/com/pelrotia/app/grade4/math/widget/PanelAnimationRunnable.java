/*
 * Builds and starts the slide that finishes a panel's open or close after a tap, a drag or a
 * fling. When orientation is 1, the panel moves vertically over handleHeight using trackY.
 * Otherwise it moves horizontally over handleWidth using trackX. Positions 0 and 2 slide in the
 * negative direction. The duration follows either the fling velocity or the distance left to
 * travel. A zero duration settles the panel at once without an animation.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class PanelAnimationRunnable implements Runnable {
    final Panel panel;

    PanelAnimationRunnable(Panel panel) {
        this.panel = panel;
    }

    public void run() {
        int duration;
        int fromXDelta;
        int toXDelta;
        int fromYDelta;
        int toYDelta;

        if (panel.state == Panel.State.FLYING) {
            // For a fling, the sign of the velocity picks the direction. Position 0 with a
            // velocity of -500 gives true XOR false, so the panel shrinks. Position 1 with a
            // velocity of 500 gives false XOR true, so it also shrinks.
            panel.shrinking = (panel.position == 0 || panel.position == 2)
                    ^ (panel.velocity > 0);
        }

        if (panel.orientation == 1) {
            int offset = panel.handleHeight;
            if (panel.position == 0) {
                // Position 0 shrinks upward, so its offset is negative.
                offset = -offset;
            }
            if (panel.shrinking) {
                fromYDelta = 0;
                toYDelta = offset;
            } else {
                fromYDelta = offset;
                toYDelta = 0;
            }

            if (panel.state == Panel.State.TRACKING) {
                // Snap to whichever end the tracked position is closer to
                if (Math.abs(panel.trackY - fromYDelta) < Math.abs(panel.trackY - toYDelta)) {
                    panel.shrinking = !panel.shrinking;
                    toYDelta = fromYDelta;
                }
                fromYDelta = (int) panel.trackY;
            } else if (panel.state == Panel.State.FLYING) {
                fromYDelta = (int) panel.trackY;
            }

            if (panel.state == Panel.State.FLYING && panel.linearFlying) {
                // The fling time in milliseconds is the distance divided by the velocity, with a
                // floor of 20. For example, 100 px at a velocity of 1000 gives 100 ms.
                duration =
                        Math.max(20, (int) (1000.0f * Math.abs((toYDelta - fromYDelta) / panel.velocity)));
            } else {
                // The base duration is scaled by the fraction of the handle left to travel. With a
                // duration of 400, 50 px left and handleHeight 100, this gives 200 ms. It gives 0
                // when the panel is already at its target.
                duration = panel.duration * Math.abs(toYDelta - fromYDelta) / panel.handleHeight;
            }
            fromXDelta = 0;
            toXDelta = 0;

        } else {
            int offset = panel.handleWidth;
            if (panel.position == 2) {
                offset = -offset;
            }
            if (panel.shrinking) {
                fromXDelta = 0;
                toXDelta = offset;
            } else {
                fromXDelta = offset;
                toXDelta = 0;
            }

            if (panel.state == Panel.State.TRACKING) {
                // Snap to whichever end the tracked position is closer to
                if (Math.abs(panel.trackX - fromXDelta) < Math.abs(panel.trackX - toXDelta)) {
                    panel.shrinking = !panel.shrinking;
                    toXDelta = fromXDelta;
                }
                fromXDelta = (int) panel.trackX;
            } else if (panel.state == Panel.State.FLYING) {
                fromXDelta = (int) panel.trackX;
            }

            if (panel.state == Panel.State.FLYING && panel.linearFlying) {
                duration =
                        Math.max(20, (int) (1000.0f * Math.abs((toXDelta - fromXDelta) / panel.velocity)));
            } else {
                duration = panel.duration * Math.abs(toXDelta - fromXDelta) / panel.handleWidth;
            }
            fromYDelta = 0;
            toYDelta = 0;
        }

        // The tracked offsets are cleared so the next gesture starts from zero.
        panel.trackX = 0;
        panel.trackY = 0;
        // With no distance to cover, the panel is settled directly instead of through
        // PanelAnimationListener.
        if (duration == 0) {
            panel.state = Panel.State.READY;
            if (panel.shrinking)
                panel.setContentVisibility(View.GONE);

            panel.afterAnimation();
        } else {
            TranslateAnimation anim =
                    new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            anim.setDuration(duration);
            anim.setAnimationListener(panel.animationListener);
            // fillBefore applies the start offset before the first frame, so the panel does not
            // flash at its resting position.
            anim.setFillBefore(true);

            if (panel.state == Panel.State.FLYING && panel.linearFlying) {
                // A linear fling uses a constant speed so that the computed duration matches the
                // velocity. Otherwise the panel's own interpolator is used when it is set.
                anim.setInterpolator(new LinearInterpolator());
            } else {
                if (panel.interpolator != null)
                    anim.setInterpolator(panel.interpolator);
            }

            panel.startAnimation(anim);
        }
    }
}
