/*
 * Global-layout listener that gives the rules text and the newsletter view the same width, taken
 * from whichever is wider after layout.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pelrotia.app.grade4.math.R;

class RulesWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EmailFragment owner;

    RulesWidthListener(final EmailFragment owner) {
        this.owner = owner;
    }

    @SuppressLint({"NewApi", "deprecation"})
    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs once, since setting the layout params below starts
        // another layout pass. The older removal method was deprecated at Jelly Bean, hence the
        // version branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            owner.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            owner.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        View rules = owner.getView().findViewById(R.id.gameRules);
        View newsletter = owner.getView().findViewById(R.id.newsletter);
        int max = Math.max(newsletter.getWidth(), rules.getWidth());
        // Both views share one params object; widths 300 and 420 leave both at 420.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(max, ViewGroup.LayoutParams.WRAP_CONTENT);
        newsletter.setLayoutParams(layout);
        rules.setLayoutParams(layout);
    }
}
