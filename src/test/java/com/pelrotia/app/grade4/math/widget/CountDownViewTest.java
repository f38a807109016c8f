/*
 * Robolectric tests of CountDownView in a bare activity, with a listener that writes each callback
 * into events. It records "finished" for the end of the countdown, or the power-up's name. wait
 * advances the main looper by the given milliseconds, so the view's timed steps run without real
 * waiting.
 */
package com.pelrotia.app.grade4.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The countdown before a test, and the power-up messages it relays to ExerciseFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    private Activity activity;
    private CountDownView countDown;
    /**
     * Records callbacks in the order they arrive, as strings; the tests compare its size and
     * content.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        countDown = new CountDownView(activity, null);
        activity.setContentView(countDown);
        countDown.setOnCountDownDelegate(new CountDownView.CountDownListener() {
            @Override
            public void onCountDownFinished(CountDownView view) {
                events.add("finished");
            }

            @Override
            public void onPowerUpUsed(CountDownView view, PowerUpManager.PowerUp powerUp) {
                events.add(powerUp.name());
            }
        });
    }

    private void wait(int millis) {
        // Runs every main-looper task due within millis and moves the looper clock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countdownReachingZeroNotifiesTheListener() {
        countDown.setRunning(true);
        // 2500 ms in, the text reads 1 and nothing has fired yet; 1000 ms more ends the countdown.
        wait(2500);
        assertEquals("1", countDown.getText().toString());
        assertTrue(events.isEmpty());

        wait(1000);
        assertEquals(1, events.size());
        assertEquals("finished", events.get(0));
        // Once finished, the view hides itself as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    @Test
    public void pausedCountdownNeverFinishesAndAStoppedOneEndsAtOnce() {
        countDown.setRunning(true);
        wait(1500);
        // Paused at 1500 ms, the countdown must not finish during the next five seconds.
        countDown.pause();
        wait(5000);
        assertTrue(events.isEmpty());

        countDown.setRunning(true);
        // Stopping right after restarting ends it at once with exactly one "finished", and the
        // paused run does not add a second one.
        countDown.setRunning(false);
        wait(5000);
        assertEquals("[finished]", events.toString());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    @Test
    public void activatedPowerUpReachesTheListener() {
        Intent intent = new Intent();
        intent.putExtra("type", PowerUpManager.PowerUp.TIME);
        // The power-up arrives as a broadcast with its kind in the "type" extra. The view must
        // pass TIME on to the listener, show the power_time text and hide.
        BroadcastHelper.send(activity, BroadcastHelper.PowerAdEvent.POWER_ACTIVATED, intent);
        wait(1000);
        assertEquals(1, events.size());
        assertEquals("TIME", events.get(0));
        assertEquals(activity.getString(R.string.power_time), countDown.getText().toString());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }
}
