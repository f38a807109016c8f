/*
 * Robolectric tests of CalculatorFragment in a bare Activity, pressing its buttons by id and
 * reading textViewScreen. open stores the scientific-layout preference and builds a container with
 * the id the fragment is added into. It commits with commitNow, so the buttons exist when press
 * looks them up.
 */
package com.pelrotia.app.grade4.math.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculator panel, keyed button by button.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void open(boolean scientific) {
        // Stored before the fragment is created, so the layout choice is already there when the
        // fragment builds.
        Preferences.getInstance(activity).putBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, scientific);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.calculatorContainer);
        activity.setContentView(container);
        activity.getFragmentManager().beginTransaction().add(R.id.calculatorContainer, new CalculatorFragment()).commitNow();
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private String screen() {
        return ((TextView) activity.findViewById(R.id.textViewScreen)).getText().toString();
    }

    @Test
    public void threePlusFourThenTimesTwelveGives84AndTimesPointFiveGives42() {
        open(false);
        // 3 + 4 = 7, and the following "* 12 =" carries on from the shown result to give 84.
        press(R.id.Button3, R.id.ButtonAdd, R.id.Button4, R.id.ButtonEqual);
        assertEquals("7", screen());
        press(R.id.ButtonMultiply, R.id.Button1, R.id.Button2, R.id.ButtonEqual);
        assertEquals("84", screen());
        // Pressing 0 and then the point shows "0." while typing; 5 and equals then give 84 * 0.5 =
        // 42.
        press(R.id.ButtonMultiply, R.id.Button0, R.id.ButtonPoint);
        assertEquals("0.", screen());
        press(R.id.Button5, R.id.ButtonEqual);
        assertEquals("42", screen());
    }

    @Test
    public void sineInDegreesAndCosineInRadians() {
        open(true);
        // Degrees is the starting mode, so 30 and then sin gives 0.5.
        press(R.id.Button3, R.id.Button0, R.id.ButtonSin);
        assertEquals("0.5", screen());

        // After switching to radians, cos(PI) gives -1 and the mode label reads Rad.
        press(R.id.toggleButtonRad, R.id.ButtonPi, R.id.ButtonCos);
        assertEquals("-1", screen());
        assertEquals("Rad", ((TextView) activity.findViewById(R.id.textViewDeg)).getText().toString());
    }

    @Test
    public void divisionByZeroShowsAnErrorAndStartsOver() {
        open(false);
        // 12 / 0 shows the error text instead of a number.
        press(R.id.Button1, R.id.Button2, R.id.ButtonDiv, R.id.Button0, R.id.ButtonEqual);
        assertEquals(activity.getString(R.string.error), screen());

        // The next keys start a new sum, 5 + 1 = 6, with nothing left over from the failed
        // division.
        press(R.id.Button5, R.id.ButtonAdd, R.id.Button1, R.id.ButtonEqual);
        assertEquals("6", screen());
    }
}
