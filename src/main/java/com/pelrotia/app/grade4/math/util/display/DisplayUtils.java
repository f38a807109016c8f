package com.pelrotia.app.grade4.math.util.display;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Collection of utilities related to the device resources dimensions and
 * resolution
 */
public class DisplayUtils {


    /**
     * {@link Activity} orientation value: portrait up to Lollipop, the
     * user's preferred orientation on later versions
     */
    public static final int ORIENTATION_MODE =
        (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_USER;

    /**
     * Layer type of the web views, which draw on a translucent background
     */
    public static final int layerType = View.LAYER_TYPE_SOFTWARE;

    public static final int webViewLayerType = View.LAYER_TYPE_SOFTWARE;


    /**
     * Returns the relative value used by the Android OS to convert generic
     * display units (dips) to device pixels (pixels)
     * 
     * @param dp
     *            generic display unit
     * @return the int representing the value of parameter {@code dp} in device
     *         pixels
     */
    public static int dpToPx(final int dp) {
        // The result truncates toward zero: 3 dp at density 1.5 is 4.5, giving 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }   


    /**
     * Fits the size of a display or a bitmap in the bounds of the device's
     * current display
     * 
     * @param width
     *            width to fit in the display
     * @param height
     *            height to fit in the display
     * @return the given size if it fits in the display, or the size scaled
     *         down keeping its ratio otherwise
     */
    public static Point fitSize(
        int width,
        int height
    ) {
        final DisplayMetrics
            dm = Resources.getSystem().getDisplayMetrics();

        // The smaller screen-to-size ratio decides. Example: a 1080x1920 screen and a 2160x1000
        // size give 0.5 and 1.92, so the result is 1080x500. Sizes that already fit are returned
        // unchanged.
        final double
            ratioWidth = ((double) dm.widthPixels / (double) width),
            ratioHeight = ((double) dm.heightPixels / (double) height),
            ratio = Math.min(ratioWidth, ratioHeight);

        return (ratio >= 1) ?
            new Point(width, height) :
            new Point((int) (width * ratio), (int) (height * ratio));
    }      


    /**
     * Returns the size of the screen in pixels
     * 
     * @return {@link Point} where {@code .x} and {@code .y} represent the
     *         width and height of the current device
     */
    public static Point getDisplaySize(final Activity activity) {
        final Display
            display = activity.getWindowManager()
                .getDefaultDisplay();

        final Point
            screenSize = new Point();
        // getSize fills the given point in place.
        display.getSize(screenSize);
        return screenSize;
    }


    /**
     * Removes the title bar of the given {@link Activity} and shows it in
     * fullscreen or not
     * 
     * @param needFullscreen
     *            boolean value of {@code true} to display the activity in
     *            fullscreen or {@code false} otherwise
     * @param needPortraitIfPhone
     *            boolean value of {@code true} to lock the orientation in
     *            landscape on tablets and in portrait on other devices
     */
    public static void setFullscreen(
        final Activity activity,
        final boolean needFullscreen,
        final boolean needPortraitIfPhone
    ) {
        // Requesting a window feature throws once the content view is set, so this must run before
        // setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The opposite flag is cleared before adding the requested one, so only one of FULLSCREEN
        // and FORCE_NOT_FULLSCREEN stays set.
        activity.getWindow().clearFlags(
                (needFullscreen)
                    ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    : WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        activity.getWindow().addFlags(
                (needFullscreen)
                    ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                    : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        );

        // Tablets are locked to landscape and all other devices to portrait.
        if (needPortraitIfPhone) {
            activity.setRequestedOrientation(
                    isTablet()
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            );
        }
    }


    /**
     * Defines if the current device is a tablet, by testing the smallest
     * screen width DP value
     * 
     * @return a boolean value of {@code true} if the current device is a
     *         tablet or {@code false} otherwise
     */
    public static boolean isTablet() {
        final Configuration
            config = Resources.getSystem()
                .getConfiguration();
        // The tablet threshold is 800 dp while isPhone uses below 600 dp. A smallest width from
        // 600 to 799 dp counts as neither.
        return config.smallestScreenWidthDp >= 800;
    }
    
    /**
     * Converts a value in device pixels into generic display units (dp)
     * @param px is the {@code int} value to be converted.
     * @return dp equivalent of the input value.
     */
	public static int pxToDp( int px ) {
		// Truncates toward zero: 1080 px at density 2.625 is 411.4, giving 411.
		return (int) ( px / Resources.getSystem().getDisplayMetrics().density );
	}


	/**
	 * Defines if the given device is a smartphone.
	 * 
	 * @return a boolean value of {@code true} if equal to phone
	 * @return a boolean value of {@code false} if equal to tablet
	 */
	public static boolean isPhone() {
		final Configuration
				config = Resources.getSystem()
				.getConfiguration();
		// Just test the smallest screen width DP value
		return config.smallestScreenWidthDp < 600;
	}
}
