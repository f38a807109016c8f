/*
 * Applies each animated value to the height or width of an ExpandableBannerLinearLayout, as chosen
 * by the Dimension given at construction.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class SizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandableBannerLinearLayout layout;
    final ExpandableBannerLinearLayout.Dimension dimension;

    SizeAnimatorListener(ExpandableBannerLinearLayout owner, ExpandableBannerLinearLayout.Dimension dimension) {
        this.layout = owner;
        this.dimension = dimension;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // fails.
        Integer value = (Integer)animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        switch (dimension) {
            case HEIGHT:
                layoutParams.height = value;
                break;
            case WIDTH:
                layoutParams.width = value;
                break;
        }
        // Reassigning the params makes the view request a new layout; changing the field alone
        // would not resize it.
        layout.setLayoutParams(layoutParams);
    }
}
