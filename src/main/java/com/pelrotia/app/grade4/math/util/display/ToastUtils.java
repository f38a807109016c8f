package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Displays {@link Toast} messages on the main thread from any thread
 */
public class ToastUtils {


    /**
     * Ensures that the message specified by {@code messageId} is displayed on
     * the normal user interface
     * 
     * @param context
     *            instance of {@link Context} to display {@code message}
     * @param messageId
     *            int value of the message id to display
     * @param timeout
     *            int value in milliseconds of the time to display the
     *            {@link Toast} message on screen
     */
    public static void showToast(
        final Context context,
        final int messageId,
        final int timeout
    ) {
        // Toasts must be shown from the main thread. Other threads post the work to the main
        // looper and return before the toast appears.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showResourceToast(context, messageId, timeout);
        }
        else {
            (new Handler(Looper.getMainLooper())).post(
                    new ResourceToastRunnable(context, messageId, timeout)
            );
        }
    }


    /**
     * Ensures that the message specified by {@code message} is displayed on
     * the normal user interface
     * 
     * @param context
     *            instance of {@link Context} to display {@code message}
     * @param message
     *            String representing the message to display
     * @param timeout
     *            int value in milliseconds of the time to display the
     *            {@link Toast} message on screen
     */
    public static void showToast(
        final Context context,
        final String message,
        final int timeout
    ) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showToastNow(context, message, timeout);
        }
        else {
            (new Handler(Looper.getMainLooper())).post(
                    new TextToastRunnable(context, message, timeout)
            );
        }
    }


    /**
     * Displays a {@link Toast} on the normal UI that lasts the specified
     * {@code timeout}.
     * 
     * @param context
     *            instance of {@link Context} to display the message
     * @param resourceId
     *            int value of the message id to display
     * @param timeout
     *            int value in milliseconds of the time to display the message
     */
    static void showResourceToast(
        final Context context,
        final int resourceId,
        final int timeout
    ) {
        final String
            message = context.getResources()
                .getString(resourceId);
        showToastNow(context, message, timeout);
    }

    /**
     * Runs on the main thread, since both entry points route here through the main looper. A null
     * context shows nothing.
     */
    static void showToastNow(
        final Context context,
        final String message,
        final int timeout
    ) {
        if (context != null) {
            final Toast
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

            toast.show();

            // Show the toast again every second until the timeout elapses
            final int TOAST_INTERMEDIATE_TIME = 1000;
            // The short toast is shown again each second and cancelled when the timeout ends. A
            // timeout of zero or less finishes at once and cancels it immediately.
            final CountDownTimer toastCountDown = new ToastTimer(timeout,
                    TOAST_INTERMEDIATE_TIME, toast
            );

            toastCountDown.start();
        }
    }
}
