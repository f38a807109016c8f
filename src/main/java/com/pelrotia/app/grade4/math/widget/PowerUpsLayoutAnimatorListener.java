/*
 * Applies each frame of an integer animation to a PowerUpsLayout. A wide layout slides
 * horizontally to shownX minus the value, and any other layout takes the value as its height. When
 * the value equals targetHeight, the layout's spring is given its end value.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class PowerUpsLayoutAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final PowerUpsLayout layout;
    final int targetHeight;

    PowerUpsLayoutAnimatorListener(PowerUpsLayout powerUpsLayout, int i) {
        this.layout = powerUpsLayout;
        this.targetHeight = i;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires the animator to produce Integer values.
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        ViewGroup.LayoutParams layoutParams = this.layout.getLayoutParams();
        if (this.layout.isWide) {
            this.layout.setX(this.layout.shownX - ((float) intValue));
        } else {
            layoutParams.height = intValue;
        }
        // The params are set again even for wide layouts, whose params were not changed.
        this.layout.setLayoutParams(layoutParams);
        if (intValue == this.targetHeight) {
            // Collapsing to a target of 0 sets the spring's end value to 1, and any other target
            // sets it to 0. The test is exact, so it fires only on a frame that lands precisely on
            // the target.
            this.layout.spring.setEndValue((double) (this.targetHeight == 0 ? 1 : 0));
        }
    }
}
