package com.pelrotia.app.grade4.math.social;

import android.app.Activity;
import android.content.Intent;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.TestApp;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Lets the looper and the app's background threads run until a condition holds. */
final class Wait {
    private Wait() {
    }

    /** Clicks are throttled by a static clock mark that outlives a test; this re-arms it. */
    static void clicksReady() {
        Application.acquireSlot(Integer.MIN_VALUE);
        TestApp.idle(600);
    }

    static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
            TestApp.idle(100);
        }
    }

    static Intent forActivity(Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            next[0] = intent;
            return intent != null;
        }, 10000);
        return next[0];
    }
}
