/*
 * Shows an image file full screen with pinch-zoom, but only when the file is too large to fit the
 * screen. The static start method checks the size and a shared canLaunch flag. That flag stays
 * false from launch until onDestroy, so only one viewer opens at a time. onCreate reads the
 * filename extra and runs LoadImageTask, which decodes the file on a background thread. Back on
 * the UI thread, the task hides the spinner, adds a new ImageView to the container layout and
 * attaches a PhotoViewAttacher to it.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This activity is started when a image is zoomed and needs to be displayed differently,
 * in high resolution. If the images is small enough for the screen size, we don't launch the
 * activity.
 */
public class ImageDisplayerActivity extends CloseableActivity implements View.OnClickListener {

    private ImageView imageView;
    private PhotoViewAttacher photoAttacher;
    /**
     * Shared by every caller and instance: start sets it false and only onDestroy sets it back, so
     * a second start call while a viewer exists does nothing.
     */
    private static boolean canLaunch = true;
    /**
     * Key of the intent extra carrying the image path; start writes it and onCreate reads it.
     */
    private static String extraFilename = "filename";

    /**
     * Launches the activity if necessary.
     */
    public static void start(Context context, String filename) {
        // Images that already fit the screen never launch the viewer; the caller keeps showing
        // them as they are.
        if (ImageUtils.isTooLargeForScreen(filename)) {
            if (canLaunch) {
                canLaunch = false;
                Intent intent = new Intent(context, ImageDisplayerActivity.class);
                intent.putExtra(extraFilename, filename);
                context.startActivity(intent);

                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
                }
            }
        }
    }

    class LoadImageTask extends AsyncTask {

        /**
         * Weak, so a pending decode does not keep a destroyed activity alive; showImage checks it
         * before touching views.
         */
        private final WeakReference<ImageDisplayerActivity> activityRef;

        public LoadImageTask(ImageDisplayerActivity context) {
            activityRef = new WeakReference<ImageDisplayerActivity>(context);
        }

        /**
         * Runs on the background thread and keeps the decoded image within twice the display size
         * on each axis. On a 1080x1920 display, a 2000x3000 file fits 2160x3840 and is loaded
         * whole. A 3000x5000 file is instead decoded by decodeSampledBitmap with 2160x3840 as the
         * target.
         */
        protected Drawable decodeImage(String... params) {
            String filename = params[0];
            Point size = DisplayUtils.getDisplaySize(ImageDisplayerActivity.this);
            // Only the bounds are read here, so the size test costs no pixel decoding.
            BitmapFactory.Options options = ImageUtils.decodeBounds(filename);

            Drawable image;
            if (options.outHeight <= size.y*2 && options.outWidth <= size.x*2) {
                image = Drawable.createFromPath(filename);
            } else {
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(filename, size.x*2, size.y*2);
                image = new BitmapDrawable(Resources.getSystem(), bitmap);
            }

            return image;
        }

        protected void showImage(Drawable image) {
            // A null result from decoding returns early, leaving the spinner visible.
            if (activityRef == null || image == null) {
                return;
            }

            // The activity may already be collected after being destroyed; in that case nothing is
            // shown.
            ImageDisplayerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ((ProgressBar) activity.findViewById(R.id.loadingSpinnerImageDisplayer)).setVisibility(View.GONE);
            activity.imageView = new ImageView(activity);
            activity.imageView.setImageDrawable(image);
            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayoutImageContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            layout.addView(activity.imageView);
            // The attacher supplies the pinch and pan handling for the view just added.
            activity.photoAttacher = new PhotoViewAttacher(activity.imageView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is a raw AsyncTask, so the String[] passed from onCreate arrives as
            // Object[] and is cast back.
            return decodeImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object image) {
            showImage((Drawable) image);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and status bar style are set before super.onCreate so the base class has them when
        // its own onCreate runs.
        setScreenTitle(getResources().getString(R.string.image_displayer_activity));
        setTranslucentStatus(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_displayer);
        // The path is the extra put by start; launching this activity without that extra leaves
        // getExtras null.
        String path = getIntent().getExtras().getString(extraFilename);
        new LoadImageTask(ImageDisplayerActivity.this).execute(new String[]{path});

        setupCloseButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView = null;
        // Lets start open a viewer again once this one is gone.
        canLaunch = true;
    }
}
