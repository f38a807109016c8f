package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Provides functionality for expanding the layout with animation
 */
public class ExpandableLinearLayout extends LinearLayout {
    /**
     * Built by prepareAnimator. expand requires it to be set.
     */
    ValueAnimator sizeAnimator;

    private ValueAnimator.AnimatorUpdateListener expandUpdateListener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a size animator between the given values
     */
    protected ValueAnimator createAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ExpandableLinearLayoutHeightUpdater(this));
        return animator;
    }

    /**
     * Initializes the expand animator from the measured height
     */
    protected void prepareAnimator() {
        // Must run after measurement, since a 0 measured height animates nothing.
        sizeAnimator = createAnimator(0, getMeasuredHeight());
    }

    /**
     * Expands the layer and sets to visible
     */
    public void expand(ValueAnimator.AnimatorUpdateListener updateListener) {
        setVisibility(VISIBLE);
        if (expandUpdateListener != null) {
            sizeAnimator.removeUpdateListener(expandUpdateListener);
            expandUpdateListener = null;
        }
        if (updateListener != null) {
            // The listener is replaced on the next expand, so it runs only for this one.
            sizeAnimator.addUpdateListener(updateListener);
            expandUpdateListener = updateListener;
        }
        sizeAnimator.start();
    }

    public boolean isExpanded() {
        // Both INVISIBLE and GONE count as collapsed.
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (!isExpanded()) {
            expandDefault();
        } else {
            collapse();
        }
    }

    /**
     * Expands the layer and sets to visible
     */
    public void expandDefault() {
        expand(null);
    }

    /**
     * Collapse the layer
     */
    public void collapse() {
        // No-op when not visible. Animates from the current height to 0 and hides at the end.
        if (isExpanded()) {
            ValueAnimator animator = getCollapseAnimator();
            animator.addListener(new ExpandableLinearLayoutHideListener(this));
            animator.start();
        }
    }

    protected ValueAnimator getCollapseAnimator() {
        return createAnimator(getHeight(), 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pre-draw listener is added on every attach.
        getViewTreeObserver().addOnPreDrawListener(new ExpandableLayoutPreDrawListener(this));
    }
}
