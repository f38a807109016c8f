/*
 * Animates the layout's height between 0 and a full size and hides it after collapsing, using
 * helper listeners for each height update and for the hide. toggle treats only GONE as collapsed,
 * so an INVISIBLE layout goes through collapse. expand starts sizeAnimator as it stands, so that
 * package-access field must already hold an animator. A pre-draw listener is registered each time
 * the view is attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Provides functionality for expanding the layout with animation
 */
public class ExpandableRelativeLayout extends RelativeLayout {
    ValueAnimator sizeAnimator;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a size animator between the given values
     */
    final ValueAnimator createAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ExpandableRelativeLayoutHeightUpdater(this));
        return animator;
    }

    public void toggle() {
        if (getVisibility() == View.GONE) {
            expand();
        } else {
            collapse();
        }
    }

    /** Expands the layer and sets to visible */
    public void expand() {
        setVisibility(View.VISIBLE);
        sizeAnimator.start();
    }

    /** Collapse the layer */
    public void collapse() {
        // A new animator is built for each collapse, starting from the current height, so
        // collapsing mid-expand starts at the height reached so far.
        ValueAnimator animator = createAnimator(getHeight(), 0);
        animator.addListener(new ExpandableRelativeLayoutHideListener(this));
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(new ExpandableRelativeLayoutMeasureListener(this));
    }
}
