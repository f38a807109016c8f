/*
 * Builds the blackboard controls around a FingerPaintView found in the inflated finger_paint
 * layout, and routes every button, toggle and slider event into that view. One object serves as
 * the click, toggle, slider, color-picker and reset-effects listener, and each callback tells its
 * source apart by comparing the view reference against the fields. The chalk size slider and its
 * min/max views exist only when HardwareSupport reports slider support; otherwise sizes come from
 * the paint view's defaults. Eraser mode and chalk size share state: entering eraser stores the
 * slider position in savedSize, and leaving restores it.
 */
package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelrotia.app.blackboard.util.DelayedTouchListener;
import com.pelrotia.app.blackboard.util.HardwareSupport;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

/**
 * Toolbar of the blackboard: color, undo/redo, trash, eraser, alpha and chalk size controls
 * around the drawing surface.
 */
public class FingerPaintToolbar extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, FingerPaintView.ResetEffectsListener, ColorPickerDialog.ColorListener {

    final FingerPaintView paintView;

    private final View colorPreview;
    private final View paletteView;
    private final ImageButton colorEditButton;
    private final ImageButton undoButton;
    private final ImageButton redoButton;
    private final ImageButton trashButton;
    private final ToggleButton eraserToggle;
    private final ToggleButton alphaToggle;
    private final ImageButton closeButton;
    private final MultiDirectionSlidingDrawer drawer;
    private final SeekBar sizeSeekBar;

    /**
     * Used to temporarily store the setting of {@link R.id#sb_finger_paint_view_slider_chalk_size}
     * when eraser is checked/unchecked.
     */
    private int savedSize = 0;

    // The following are only set when the chalk size slider is available
    private View sizeMinView;
    /**
     * These stay null without a slider, and onClick then never matches them, because a clicked
     * view is never null.
     */
    private View sizeMaxView;

    public FingerPaintToolbar(Context context) {
        super(context, null);
        View layout = LayoutInflater.from(context).inflate(R.layout.finger_paint, this);
        colorPreview = layout.findViewById(R.id.feedback_palette_color);
        paletteView = layout.findViewById(R.id.feedback_palette);
        colorEditButton = (ImageButton) layout.findViewById(R.id.ib_finger_paint_color_edit);
        undoButton = (ImageButton) layout.findViewById(R.id.ib_finger_paint_undo);
        redoButton = (ImageButton) layout.findViewById(R.id.ib_finger_paint_redo);
        trashButton = (ImageButton) layout.findViewById(R.id.ib_finger_paint_trash);
        eraserToggle = (ToggleButton) layout.findViewById(R.id.tb_finger_paint_eraser);
        alphaToggle = (ToggleButton) layout.findViewById(R.id.tb_finger_paint_alpha);
        closeButton = (ImageButton) layout.findViewById(R.id.button_close_blackboard);
        drawer = (MultiDirectionSlidingDrawer) layout.findViewById(R.id.slidingDrawer_finger_paint);
        paintView = (FingerPaintView) layout.findViewById(R.id.finger_paint_view_finger_paint);

        // Without slider support, sizeSeekBar is null and the min/max views stay null; later uses
        // are guarded by a sizeSeekBar null check or by matching a non-null min/max view.
        if (HardwareSupport.isSliderSupported(getContext())) {
            sizeSeekBar = (SeekBar) layout.findViewById(R.id.sb_finger_paint_view_slider_chalk_size);
            sizeMinView = findViewById(R.id.iv_finger_paint_chalk_size_min);
            sizeMaxView = findViewById(R.id.iv_finger_paint_chalk_size_max);
        } else {
            sizeSeekBar = null;
        }
        // Listeners are bound before the initial state below, so that if checking alphaToggle
        // changes its state, onCheckedChanged applies the alpha mode.
        bindListeners();
        if (DisplayUtils.isTablet()) {
            drawer.open();
        }
        alphaToggle.setChecked(true);
        // Sets the starting chalk color on the view and on the preview swatch together.
        setColor(ColorPickerDialog.YELLOW);
    }

    private void applyAlphaMode(boolean active) {
        // Alpha mode makes the whole drawing view 75% opaque; turning it off restores full
        // opacity.
        paintView.setAlpha(active ? 0.75f : 1f);
    }

    private void bindListeners() {
        paintView.setOnResetEffectsListener(this);
        colorEditButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        eraserToggle.setOnCheckedChangeListener(this);
        alphaToggle.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);
        if (sizeSeekBar != null) {
            sizeSeekBar.setOnSeekBarChangeListener(this);
            // One listener instance serves both the min and max views, with this toolbar passed as
            // its target; onClick has the matching branches that step the slider by 10.
            DelayedTouchListener dtl = new DelayedTouchListener(500, 100, this);
            sizeMinView.setOnTouchListener(dtl);
            sizeMaxView.setOnTouchListener(dtl);
        }
    }

    /**
     * Switches between eraser and draw mode.
     */
    private void setErasing(boolean eraser) {
        // This is reached from onCheckedChanged, so the setChecked below sets the state the toggle
        // already has.
        paintView.setEraserMode(eraser);
        eraserToggle.setChecked(eraser);

        // INVISIBLE rather than GONE keeps the palette's space, so the toolbar layout does not
        // shift.
        paletteView.setVisibility(eraser ? View.INVISIBLE : View.VISIBLE);

        if (sizeSeekBar != null) {
            sizeSeekBar.setEnabled(!eraser);
            if (eraser) {
                // Example: with the slider at 20 and a max of 100, entering eraser stores 20 and
                // moves the slider to 100, which sets size 100 through onProgressChanged; leaving
                // restores 20. savedSize starts at 0, so leaving eraser without having entered it
                // sets 0.
                savedSize = sizeSeekBar.getProgress();
                sizeSeekBar.setProgress(sizeSeekBar.getMax());
            } else {
                sizeSeekBar.setProgress(savedSize);
            }
        } else {
            // Without a slider, the size comes straight from the view's default width for each
            // mode.
            paintView.setSize(eraser ? (float) paintView.getDefaultEraserWidth() : paintView.getDefaultStrokeWidth());
        }
    }

    private void showColorPicker() {
        new ColorPickerDialog(getContext(), this).show();
    }

    private void redo() {
        // A false result from paintView.redo() shows the info_redo_cancel toast; true shows
        // nothing. undo() follows the same pattern.
        if (!paintView.redo()) {
            Toast.makeText(getContext(), getContext().getString(R.string.info_redo_cancel), Toast.LENGTH_SHORT).show();
        }
    }

    private void undo() {
        if (!paintView.undo()) {
            Toast.makeText(getContext(), getContext().getString(R.string.info_undo_cancel), Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmTrash() {
        // OK and cancel each get a listener that holds this toolbar; this method itself changes no
        // drawing state.
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_warning_drawing_trash)
                .setMessage(R.string.text_warning_drawing_trash)
                .setPositiveButton(android.R.string.ok, new TrashConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new TrashCancelListener(this))
                .show();
    }

    // Implementation of FingerPaintView.ResetEffectsListener
    @Override
    public void onResetEffects() {
        // When the toggle was on, unchecking fires onCheckedChanged, which runs setErasing(false)
        // and restores the slider; when it was already off, nothing happens.
        eraserToggle.setChecked(false);
    }

    // Implementation of CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == alphaToggle) {
            applyAlphaMode(isChecked);
        } else if (buttonView == eraserToggle) {
            setErasing(isChecked);
        }
    }

    // Implementation of OnClickListener
    @Override
    public void onClick(View v) {
        if (v == colorEditButton) {
            showColorPicker();
        } else if (v == undoButton) {
            undo();
        } else if (v == redoButton) {
            redo();
        } else if (v == trashButton) {
            confirmTrash();
        } else if (v == closeButton) {
            // Closing only broadcasts BLACKBOARD_ASKED; the toolbar does not hide itself here.
            BroadcastHelper.sendEvent(getContext(), BroadcastHelper.AppEvent.BLACKBOARD_ASKED);
        } else if (v == sizeMinView) {
            // SeekBar clamps progress to the range 0 to max, so from 4 the minus step lands on 0.
            sizeSeekBar.setProgress(sizeSeekBar.getProgress() - 10);
        } else if (v == sizeMaxView) {
            sizeSeekBar.setProgress(sizeSeekBar.getProgress() + 10);
        }
    }

    // Implementation of SeekBar.OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, whether from the user or from setErasing, becomes the stroke
        // size, using the raw progress value as the size.
        paintView.setSize(progress);
    }

    // Implementation of SeekBar.OnSeekBarChangeListener
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // Implementation of SeekBar.OnSeekBarChangeListener
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Implementation of ColorListener
    @Override
    public void setColor(int color) {
        // Keeps the preview swatch in step with the view's color; this runs from the constructor
        // and as the picker's callback.
        paintView.setColor(color);
        colorPreview.setBackgroundColor(color);
    }

}
