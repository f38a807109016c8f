/*
 * One-shot pre-draw hook that hides an ExpandableLinearLayout, measures its natural size and then
 * has it prepare its animator.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class ExpandableLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ExpandableLinearLayout layout;

    ExpandableLayoutPreDrawListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps this from running on later frames.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        layout.setVisibility(View.GONE);

        // UNSPECIFIED specs let the layout take the full size its content needs, regardless of its
        // parent's bounds.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layout.measure(widthSpec, heightSpec);
        layout.prepareAnimator();
        // Returning true lets the current frame draw.
        return true;
    }
}
