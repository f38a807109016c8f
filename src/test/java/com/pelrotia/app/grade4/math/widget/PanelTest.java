/*
 * Builds a Panel by hand with two children, 300 by 200 and 300 by 40, then opens and closes it. It
 * checks that the listener hears each change once, in order. The panel is not inflated from XML,
 * so onFinishInflate is called directly after the children are added.
 */
package com.pelrotia.app.grade4.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * On phones the calculator lives in the top panel: ExerciseFragment shows it when the panel tells
 * it has opened and hides it when the panel has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Test
    public void openingAndClosingReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Panel panel = new Panel(activity, null);
        panel.addView(new View(activity), new LinearLayout.LayoutParams(300, 200));
        panel.addView(new View(activity), new LinearLayout.LayoutParams(300, 40));
        // Called by hand after both children are added, since no inflater calls it here.
        panel.onFinishInflate();
        activity.setContentView(panel);
        final List<String> events = new ArrayList<String>();
        panel.setOnPanelListener(new Panel.StateListener() {
            @Override
            public void onPanelOpened(Panel p) {
                events.add("opened");
            }

            @Override
            public void onPanelClosed(Panel p) {
                events.add("closed");
            }
        });
        // Lets the first layout finish; the panel starts closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isOpen());

        // setOpen returns true for each change here, and idling afterwards lets the posted work
        // finish before isOpen is read.
        assertTrue(panel.setOpen(true, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isOpen());

        assertTrue(panel.setOpen(false, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isOpen());
        // A closed panel ends GONE, and the listener saw one open and one close in that order.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("[opened, closed]", events.toString());
    }
}
