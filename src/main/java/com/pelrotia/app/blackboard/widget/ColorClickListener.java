package com.pelrotia.app.blackboard.widget;

import android.view.View;

/**
 * A colour button of the picker: hands its colour to the listener and closes the picker.
 */
class ColorClickListener implements View.OnClickListener {
    final ColorPickerDialog dialog;
    final ColorPickerDialog.ColorButton button;

    ColorClickListener(ColorPickerDialog dialog, ColorPickerDialog.ColorButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.setColor(button.color);
        dialog.dialog.dismiss();
    }
}
