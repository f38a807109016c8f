/*
 * Passes its construction arguments to ButtonColorFilter and adds no behaviour of its own.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A title button
 */
public class TitleButton extends ButtonColorFilter {

    public TitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
