/*
 * Toggle button drawn as the left or right half of a two-part menu. The position attribute picks a
 * pair of green (checked) and white (unchecked) backgrounds, and setChecked swaps the background,
 * text colour and shadow. The label is the same in both states, and the font comes from FontUtils
 * once the view is attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

/**
 * A title menu toggle button
 */
public class TitleMenuToggleButton extends ToggleButton {
    final private int checkedBackground;
    static private String className = TitleMenuToggleButton.class.getName();
    final private int position;
    final private int uncheckedBackground;
    static private int leftPosition = 0;
    static private int rightPosition = 1;

    public TitleMenuToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TitleMenuToggleButton);
        // Index 0 of the styleable; a missing value means left, and any value other than 0 gives
        // the right-hand drawables.
        position = styledAttrs.getInt(0, leftPosition);
        styledAttrs.recycle();
        checkedBackground = position == leftPosition ? R.drawable.button_menu_green_left : R.drawable.button_menu_green_right;
        uncheckedBackground = position == leftPosition ? R.drawable.button_menu_white_left : R.drawable.button_menu_white_right;
        // Off text copies the on text, so the label doesn't change when toggled.
        setTextOff(getTextOn());
        // Applies the unchecked look now that the background ids are set.
        setChecked(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTypeface(FontUtils.getTypeface());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked) {
            setTextColor(getContext().getResources().getColor(R.color.white));
            setShadowLayer(1f, 1.7f, 2.7f, getContext().getResources().getColor(R.color.black));
            setBackgroundResource(checkedBackground);
        } else {
            setTextColor(getContext().getResources().getColor(R.color.switch_off));
            setShadowLayer(0f, 0f, 0f, getContext().getResources().getColor(R.color.black));
            setBackgroundResource(uncheckedBackground);
        }
    }
}
