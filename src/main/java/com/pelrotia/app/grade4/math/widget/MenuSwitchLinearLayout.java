/*
 * Makes a row of toggle buttons act as one switch. Every child must be a TitleMenuToggleButton,
 * and onFinishInflate routes their clicks to onClick. A click reports the clicked child's index to
 * the optional listener and sets every other child to the opposite of the clicked button's checked
 * state.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MenuSwitchLinearLayout extends LinearLayout implements View.OnClickListener {

    private static String TAG = MenuSwitchLinearLayout.class.getName();

    /**
     * Callback interface which is invoked when the selection changes.
     */
    public interface SelectionListener {
        void onSelectionChanged(MenuSwitchLinearLayout menuSwitchLinearLayout, int menuSwitchIndexSelected);
    }

    private SelectionListener listener;

    public MenuSwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionListener getOnMenuSwitchSelectionChanged() {
        return listener;
    }

    public void onClick(View view) {
        final TitleMenuToggleButton selected = (TitleMenuToggleButton) view;
        for (int i = 0; i < getChildCount(); i++) {
            final TitleMenuToggleButton current = (TitleMenuToggleButton) getChildAt(i);
            if (selected == current) {
                if (listener != null) {
                    listener.onSelectionChanged(this, i);
                }
            }
            else {
                // If the clicked button is unchecked, all the other buttons become checked
                // instead.
                current.setChecked(!selected.isChecked());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final TitleMenuToggleButton button = (TitleMenuToggleButton) getChildAt(i);
            button.setOnClickListener(this);
        }
    }

    public void setOnMenuSwitchSelectionChanged(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the selected item of this switch.
     * @param index
     */
    public void setSelectedIndex(final int index) {
        // Out-of-range indexes are ignored. Checking the button first makes onClick uncheck every
        // other child and notify the listener, as a tap would.
        if (index < 0 || index >= getChildCount()) { return; }
        final TitleMenuToggleButton selected = (TitleMenuToggleButton) getChildAt(index);
        selected.setChecked(true);
        this.onClick(selected);
    }
}
