/*
 * Broadcast receiver that puts a new CalculatorFragment into the owning ExerciseFragment's
 * calculator container on every broadcast, ignoring the intent's contents. On displays that are
 * not phones it first resets calculatorView to wrap its content.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.widget.CalculatorFragment;

class CalculatorReceiver extends BroadcastReceiver {

    final ExerciseFragment owner;

    CalculatorReceiver(final ExerciseFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // On phones the existing layout params of calculatorView are kept as they are.
        if (!DisplayUtils.isPhone()) {
            owner.calculatorView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            owner.calculatorView.requestLayout();
        }
        // replace removes any fragment already in the container, so repeated broadcasts leave a
        // single calculator there.
        owner.getFragmentManager().beginTransaction()
                .replace(R.id.calculatorContainer, new CalculatorFragment())
                .commit();
    }
}
