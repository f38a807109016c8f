/*
 * Shows a six-color chooser as an AlertDialog built around the inflated color_picker layout. The
 * constructor builds the dialog and then wires each layout button to one of the static color ints
 * through a ColorClickListener, which receives this dialog and the button's color pairing. The
 * chosen color is meant for the ColorListener passed in. show() must be called to display the
 * dialog, and it sizes the window only after showing.
 */
package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

public class ColorPickerDialog {

    public static int RED = -258533;
    public static int BLUE = -15784708;
    public static int BLACK = -10659238;
    public static int YELLOW = -1776640;
    public static int GREEN = -13241802;
    public static int WHITE = -1;

    /**
     * Package-private, so the click listeners in this package can reach the dialog and the
     * listener.
     */
    final AlertDialog dialog;
    final ColorListener listener;
    private final View contentView;

    protected ColorPickerDialog(Context context, ColorListener listener) {
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_color_picker)
                .setPositiveButton(android.R.string.cancel, new CancelClickListener(this))
                .setView(contentView)
                .create();
        // Runs after contentView is inflated, because the button lookups read from it.
        setupColorButtons();
    }

    private void setupColorButtons() {
        for (ColorButton cb : new ColorButton[]{
                new ColorButton(R.id.imageButtonRed, RED),
                new ColorButton(R.id.imageButtonBlue, BLUE),
                new ColorButton(R.id.imageButtonBlack, BLACK),
                new ColorButton(R.id.imageButtonYellow, YELLOW),
                new ColorButton(R.id.imageButtonGreen, GREEN),
                new ColorButton(R.id.imageButtonWhite, WHITE)}) {
            // Each id must exist in color_picker; otherwise findViewById returns null and the
            // setOnClickListener call throws.
            ImageButton ib = (ImageButton) contentView.findViewById(cb.buttonId);
            ib.setOnClickListener(new ColorClickListener(this, cb));
        }
    }

    public void show() {
        dialog.show();
        // The window becomes 300 dp square, converted to pixels, and this is applied once the
        // dialog is showing.
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(300), DisplayUtils.dpToPx(300));
    }

    /**
     * Pairs a layout button id with the color int it selects.
     */
    class ColorButton {
        public final int color;
        public final int buttonId;

        public ColorButton(int buttonId, int color) {
            this.color = color;
            this.buttonId = buttonId;
        }
    }

    public interface ColorListener {
        void setColor(int color);
    }
}
