package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.LoadingTask;

/**
 * {@link ScreenshotTask} takes a snap shot of the {@link View} specified to the
 * constructor and its child {@link View} objects and returns the path to the
 * saved representative {@link Bitmap} object of the snap shot
 */
public class ScreenshotTask
    extends LoadingTask {

    /**
     * String containing the tag name of this class
     */
    private static final String logTag = ScreenshotTask.class.getName();

    /**
     * Instance of {@link ScreenshotCallback} used to notify about the save of
     * the screen shot
     */
    private ScreenshotCallback callback;


    /**
     * Constructs a {@link ScreenshotTask} used to take a snap shot of a
     * {@link View} object
     * 
     * @param context
     *            {@link Context} used to load resources and display messages
     * @param callback
     *            instance of {@link ScreenshotCallback} used to notify about
     *            the save of the screen shot
     */
    public ScreenshotTask(
        final Context context,
        final ScreenshotCallback callback
    ) {
        // The progress message is loaded from resources at construction.
        super(context, context.getResources().getString(R.string.taking_screen_shot),
                false
        );
        this.callback = callback;
    }


    @Override
    protected void prepare() {/* No code required to prepare the process... */
    }


    @Override
    protected void handleResult(final Object result) {
        // A null path shows an error toast, but the callback still runs and receives null.
        if (result == null) {
            Toast.makeText(context, R.string.err_screenshot, Toast.LENGTH_SHORT)
                .show();
        }

        // callback must be non-null; its return value is ignored.
        callback.onSaved((String) result);
    }


    @Override
    protected Object doInBackground(final Object... params) {
        // params[0] must be the View to capture. The cast is outside the try, so a wrong type is
        // not turned into a null result.
        final View view = (View) params[0];

        String path = null;
        try {
            // The drawing cache must be enabled before getDrawingCache can return a bitmap.
            view.setDrawingCacheEnabled(true);
            final Bitmap bitmap = view.getDrawingCache();

            if (bitmap != null && !bitmap.isRecycled()) {
            	// JPEG at quality 70 with no gallery scan. The fixed base name means later shots
            	// get _1, _2 suffixes.
            	path = ImageUtils.saveBitmap(
            		context,
	                "screenshot_iTooch",
	                bitmap,
	                70,
	                false
	            );
                // The cache bitmap is released only after it has been written, since compressing
                // needs its pixels.
                view.setDrawingCacheEnabled(false);
                bitmap.recycle();
                System.gc();
            }

        }
        catch (final Throwable t) {
            // Catching Throwable also turns OutOfMemoryError into a null result.
            Logger.error(logTag, "screenshot process error", t);
            path = null;
        }

        return path;
    }


    @Override
    protected void onCancelled(final Object result) {
        super.onCancelled(result);

        // A file already saved by a cancelled run is deleted, so cancelling leaves no screenshot
        // behind.
        if (result instanceof String) {
            ContextPaths.deleteFile((String) result);
        }
    }


    /**
     * {@link ScreenshotTask#handleResult(Object)} notifies about the success
     * or failure related to the snapshot taken
     */
    public interface ScreenshotCallback {

        /**
         * Notify about the end of the screenshot process. A {@code null}
         * {@code result} parameter means that the screenshot process failed
         * 
         * @param result
         *            a {@link String} containing the screenshot path, or null
         *            if the taking screen shot process failed
         */
        public abstract String onSaved(String result);
    }
}
