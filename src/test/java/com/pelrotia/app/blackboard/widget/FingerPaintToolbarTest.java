/*
 * Robolectric tests that put a FingerPaintToolbar into a bare activity, draw strokes by sending
 * synthetic touch sequences to its paintView, and press toolbar buttons by id. Assertions read
 * paintView.strokes and the latest toast text. Dialogs are answered through ShadowAlertDialog.
 * setUp builds a new activity and toolbar before each test, so strokes, undo history and colour
 * never carry from one test to the next.
 */
package com.pelrotia.app.blackboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.pelrotia.app.grade4.math.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The blackboard as BlackboardFragment builds it: strokes on the board, the toolbar's undo, redo,
 * colour and trash buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerPaintToolbarTest {

    private Activity activity;
    private FingerPaintToolbar toolbar;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        toolbar = new FingerPaintToolbar(activity);
        activity.setContentView(toolbar);
    }

    /**
     * One stroke is a down, a move and an up that share a downTime, and each call adds one entry
     * to strokes. For example, stroke(10, 10) runs through (10,10), (50,30) and (90,50).
     */
    private void stroke(float x, float y) {
        long time = SystemClock.uptimeMillis();
        toolbar.paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        toolbar.paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + 40, y + 20, 0));
        toolbar.paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + 80, y + 40, 0));
    }

    private void click(int id) {
        toolbar.findViewById(id).performClick();
    }

    /** Dialog buttons hand their click to the main looper. */
    private void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while no toast has been shown, and the undo test relies on that.
     */
    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void strokesCanBeUndoneAndRedone() {
        stroke(10, 10);
        stroke(50, 50);
        assertEquals(2, toolbar.paintView.strokes.size());

        // The two undos remove both strokes without a toast. The third undo has nothing left and
        // shows info_undo_cancel.
        click(R.id.ib_finger_paint_undo);
        click(R.id.ib_finger_paint_undo);
        assertEquals(0, toolbar.paintView.strokes.size());
        assertEquals(null, lastToast());
        click(R.id.ib_finger_paint_undo);
        assertEquals(activity.getString(R.string.info_undo_cancel), lastToast());

        // Redo puts back one of the two undone strokes, so the count goes from 0 to 1.
        click(R.id.ib_finger_paint_redo);
        assertEquals(1, toolbar.paintView.strokes.size());
        // A new stroke drops what was left to redo.
        stroke(90, 90);
        // After stroke(90, 90) there is nothing to redo, so the count stays at 2 and redo shows
        // info_redo_cancel.
        click(R.id.ib_finger_paint_redo);
        assertEquals(2, toolbar.paintView.strokes.size());
        assertEquals(activity.getString(R.string.info_redo_cancel), lastToast());
    }

    @Test
    public void pickedColourDrawsTheNextStroke() {
        // Picking red closes the picker at once, and the colour applies to the next stroke, which
        // is index 0 because the board is empty.
        click(R.id.ib_finger_paint_color_edit);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.imageButtonRed).performClick();
        assertFalse(picker.isShowing());

        stroke(10, 10);
        assertEquals(ColorPickerDialog.RED, toolbar.paintView.strokes.get(0).paint.getColor());
    }

    @Test
    public void trashClearsTheBoardOnlyOnceConfirmed() {
        ToggleButton eraser = (ToggleButton) toolbar.findViewById(R.id.tb_finger_paint_eraser);
        // The stroke drawn with the eraser checked still counts as a stroke, so the board holds 2
        // before trash is pressed.
        stroke(10, 10);
        eraser.performClick();
        assertTrue(eraser.isChecked());
        stroke(20, 20);

        click(R.id.ib_finger_paint_trash);
        // Cancelling the confirmation leaves both strokes in place.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, toolbar.paintView.strokes.size());

        click(R.id.ib_finger_paint_trash);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties the board and unchecks the eraser. It also leaves nothing to redo, as
        // the toast at the end shows.
        assertEquals(0, toolbar.paintView.strokes.size());
        assertFalse(eraser.isChecked());
        click(R.id.ib_finger_paint_redo);
        assertEquals(activity.getString(R.string.info_redo_cancel), lastToast());
    }
}
