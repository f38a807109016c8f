package com.pelrotia.app.grade4.math.util.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.pelrotia.app.grade4.math.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Collection of utilities to apply on {@link android.graphics.Bitmap} objects
 */
public class ImageUtils {


    /**
     * String containing the tag name of this class
     */
    private static final String logTag = ImageUtils.class.getName();
    /**
     * {@link java.io.File } representing the public directory where to save all
     * the screen shots of the system
     */
    public static final File picturesDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);


    /**
     * Calculate the sample to use when a {@link Bitmap} is loaded in an
     * {@link android.widget.ImageView}
     * 
     * @param options
     *            {@link android.graphics.BitmapFactory.Options} containing the
     *            characteristics of the {@link Bitmap} to scale
     * @param reqWidth
     *            expected width of the scaled image
     * @param reqHeight
     *            expected height of the scaled image
     * @return int representing the scale to use
     */
    private static int calculateInSampleSize(
        final BitmapFactory.Options options,
        final int reqWidth,
        final int reqHeight
    ) {
        // If the bounds could not be decoded, both values are -1. Neither exceeds a positive
        // request, so the sample stays 1.
        final int height = options.outHeight,
            width = options.outWidth;
        int inSampleSize = 1;

        // When the image is larger than requested, use the largest of the
        // height and width ratios plus one as sample size
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Both requested sizes must be positive, since a zero makes the float division
            // infinite. Example: a 1200x800 image with a 300x300 request gives round(800/300)=3
            // and round(1200/300)=4, so 4+1=5. The decoder rounds this down to a power of two and
            // applies 4.
            inSampleSize = Math.max(heightRatio, widthRatio) + 1;
        }

        // Logged at warning level on every call.
        Logger.warning(logTag, "Image sample : " + inSampleSize);
        return inSampleSize;
    }


    /**
     * Converts a {@link Drawable} object in {@link Bitmap}
     * 
     * @param drawable
     *            {@link Drawable} to be converted
     * @return the {@link Bitmap} corresponding to parameter {@code drawable}
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result;

        // The bitmap backing the drawable is returned as is, and no new bitmap is allocated.
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        }
        else {
            // Drawables without an intrinsic size (reporting -1, as colour drawables do) make
            // createBitmap throw, so only sized drawables can take this branch.
            result = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            final Canvas canvas = new Canvas(result);
            // A drawable paints only inside its bounds, which start empty, so they must cover the
            // whole canvas before draw is called.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return result;
    }

    /**
     * Scans the image specified by parameter {@code path} and builds and
     * return the corresponding {@link android.graphics.Bitmap}
     * 
     * @param path
     *            {@link String} indicating the full path to a device's file
     * @param reqWidth
     *            int value representing the expected width of the image
     * @param reqHeight
     *            int value representing the expected height of the image
     * @return {@link Bitmap} or {@code null} if fails to decode it
     */
    public static Bitmap decodeSampledBitmap(
        final String path,
        final int reqWidth,
        final int reqHeight
    ) {
        // Two-pass decode: read only the header, choose the sample, then decode the pixels. The
        // flag must be switched back to false, or decodeFile would return no pixels; null is also
        // returned when the file cannot be decoded.
        final BitmapFactory.Options
            options = decodeBounds(path);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                reqWidth, reqHeight
        );

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Obtains a {@link android.graphics.BitmapFactory.Options} including
     * information relative to the {@link Bitmap} specified by parameter
     * {@code path}
     * 
     * @param path
     *            {@link String} indicating the full path to a device's file
     * @return {@link android.graphics.BitmapFactory.Options} including
     *         information relative to the {@link Bitmap} specified by parameter
     *         {@code path}
     */
    public static BitmapFactory.Options decodeBounds(final String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options
            options = new BitmapFactory.Options();
        // In this mode decodeFile allocates no pixels and only fills outWidth, outHeight and the
        // mime type.
        options.inJustDecodeBounds = true;
        // The returned bitmap is always null here, so it is ignored on purpose.
        BitmapFactory.decodeFile(path, options);
        return options;
    }


    /**
     * Create {@link android.graphics.ColorFilter} to apply a grayscale effect
     * 
     * @return the {@link android.graphics.ColorFilter} to apply a grayscale
     *         effect
     */
    public static ColorFilter createGrayscaleFilter() {
        // Create a color-filter for grayscale that can be used on a Paint object
        float[]
            colorMatrix = {
                0.33f, 0.33f, 0.33f, 0, 0, // Red
                0.33f, 0.33f, 0.33f, 0, 0, // Green
                0.33f, 0.33f, 0.33f, 0, 0, // Blue
                0   , 0   , 0   , 1, 0  // Alpha
            };
        // Filter that converts a color image to a grayscaled one
        return new ColorMatrixColorFilter(colorMatrix);
    }


    /**
     * Scales the {@link android.graphics.Bitmap} specified by parameter
     * {@code bitmap} according to the generic display unit and device screen
     * 
     * @param bitmap
     *            {@link android.graphics.Bitmap} to be scaled
     * @param ratio
     *            double value to apply to the size dimensions of parameter
     *            {@code bitmap}
     * @return the {@link android.graphics.Point} representing the scaled width
     *         and height
     */
    public static Point scaledSize(
        final Bitmap bitmap,
        final double ratio
    ) {
        // ratio must be non-zero. Example: a 400 px wide bitmap with ratio 2 gives 200 dp, which
        // is 400 px at density 2.0, then shrunk if it does not fit the display.
        return DisplayUtils.fitSize(
                DisplayUtils.dpToPx((int) (bitmap.getWidth() / ratio)),
                DisplayUtils.dpToPx((int) (bitmap.getHeight() / ratio))
        );
    }


    /**
     * Saves the {@link Drawable} specified by parameter {@code drawable} in the
     * external storage and returns the url where it was saved
     * 
     * @param context
     *            {@link android.content.Context} used to notify the external
     *            storage
     * @param drawable
     *            {@link Drawable} to save
     * @param name
     *            non-null and non-empty {@link String} to define the name of
     *            the image on the external storage
     * @return the path to the saved image or {@code null} if a problem
     *         occurred
     */
    public static String saveDrawable(
        final Context context,
        final Drawable drawable,
        final String name
    ) {
        // Drawables are stored as PNG with quality 100 and no media scan.
        return saveBitmap(context, name, drawableToBitmap(drawable),
                100, false, Bitmap.CompressFormat.PNG
        );
    }


    /**
     * Saves the {@link android.graphics.Bitmap} specified by parameter
     * {@code bitmap} in the external storage and returns the url where it was
     * saved
     * 
     * @param context
     *            {@link android.content.Context} used to notify the external
     *            storage
     * @param bitmap
     *            {@link android.graphics.Bitmap} to save
     * @param name
     *            non-null and non-empty {@link String} to define the name of
     *            the image on the external storage
     * @return the path to the saved image or {@code null} if a problem
     *         occurred
     */
    public static String saveBitmap(
        final Context context,
        final String name,
        final Bitmap bitmap
    ) {
        // Defaults: JPEG at quality 90, and the gallery is notified.
        return saveBitmap(context, name, bitmap, 90, true);
    }


    /**
     * Saves the {@link android.graphics.Bitmap} specified by parameter
     * {@code bitmap} in the external storage and returns the url where it was
     * saved
     * 
     * @param context
     *            {@link android.content.Context} used to notify the external
     *            storage
     * @param bitmap
     *            {@link android.graphics.Bitmap} to save
     * @param name
     *            non-null and non-empty {@link String} to define the name of
     *            the image on the external storage
     * @param quality
     *            int value between 0 and 100 to define the quality of the
     *            saved image
     * @param notify
     *            boolean value of {@code true} to notify the native UI that a
     *            new picture was saved, or {@code false} to hide
     *            @return the path to the saved image or {@code null} if a
     *            problem occurred
     */
    public static String saveBitmap(
        final Context context,
        final String name,
        final Bitmap bitmap,
        final int quality,
        final boolean notify
    ) {
        return saveBitmap(context, name, bitmap,
                quality, notify, Bitmap.CompressFormat.JPEG
        );
    }


    /**
     * Full form of the save. The name's whitespace becomes underscores, and a _N suffix is added
     * when the file already exists. Returns null when the directory is unavailable or writing
     * throws IOException.
     */
    public static String saveBitmap(
        final Context context,
        final String name,
        final Bitmap bitmap,
        final int quality,
        final boolean notify,
        Bitmap.CompressFormat format
    ) {
        String result = null;

        // mkdir creates only the last directory level; if its parent is missing nothing is written
        // and null is returned.
        if (picturesDir.exists() || picturesDir.mkdir()) {
            try {
                // name must not be null. Every whitespace character becomes an underscore, so "my
                // shot" is written as "my_shot".
                final StringBuilder
                    builder = new StringBuilder(picturesDir.toString())
                        .append(File.separatorChar)
                        .append(name.replaceAll("(\\s|\t)", "_"))
                        .append("");

                // uniquePath extends builder in place, so builder ends up holding the same string
                // as path.
                final String
                    path = uniquePath(builder,
                        format == Bitmap.CompressFormat.PNG ? ".png"
                            : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp");

                final FileOutputStream
                    fos = new FileOutputStream(path);
                bitmap.compress(format, quality, fos);

                fos.flush();
                fos.close();

                Logger.debug("ImagePath", "Image Path : " + path);
                if (notify) {
                    // builder already includes the suffix and extension here, so it names the
                    // written file.
                    scanMedia(context, builder.toString());
                }
                result = path;

            }
            catch (IOException e) {
                // Only IOException is turned into a null result; any other exception reaches the
                // caller.
                Logger.error(logTag,
                        "String saveMediaPicture(Context context, final String name, final Bitmap bitmap, int quality, boolean notify)",
                        e
                );
            }
        }

        return result;
    }

    /**
     * Builds the full path from the parameters in {@code builder} and verify
     * if the resource already exist in order to not override it
     * 
     * @param builder
     *            {@link StringBuilder} containing the full path to the
     *            resource to return
     * @param ext
     *            {@link String} representing the extension of the resource
     *            represented by parameter {@code builder}
     * @return the full path to the resource ensuring that it does not exists
     *         yet
     */
    public static String uniquePath(
        StringBuilder builder,
        String ext
    ) {
        // Starting at index 0 makes the first collision produce the suffix _1.
        return findFreePath(builder, 0, ext).toString();
    }

    /**
     * Checks if a resource indicated by parameter {@code builder} exists or
     * not. If the corresponding resource to parameter {@code builder} exists,
     * appends an underscore and a number matching {@code index} to the full
     * path defined by {@code builder}. If finally the resource does not exist,
     * the full path built by adding {@code ext} to {@code builder} is returned
     * 
     * @param builder
     *            {@link StringBuilder} containing the full path to the
     *            resource to return
     * @param index
     *            int value representing the index of the resource previously
     *            processed
     * @param ext
     *            {@link String} representing the extension of the resource
     *            represented by parameter {@code builder}
     * @return the full path to the resource ensuring that it does not exists
     *         yet
     */
    private static StringBuilder findFreePath(
        StringBuilder builder,
        int index,
        String ext
    ) {
        // Example with "/pics/shot" and ".png": if "/pics/shot.png" is free it is returned;
        // otherwise "/pics/shot_1.png", then "/pics/shot_2.png", and so on.
        String path = builder.toString()
            + ext;
        File
            file = new File(path);

        if (!file.exists()) {
            builder.append(ext);
        }
        else {
            final int i = index + 1;
            final String iStr = String.valueOf(i);

            final StringBuilder
                newBuilder = builder;
            // The first collision appends "_1"; later rounds swap the trailing "_<i-1>" for
            // "_<i>". The end index past the length is clamped, so the whole content is replaced.
            newBuilder.replace(0, builder.length() + iStr.length() + 1,
                    ((i > 1) ? builder : builder.append('_').append(i)).toString()
                    .replaceAll("_" + String.valueOf(i - 1) + "$", "_" + iStr)
            );

            // One recursion level per existing file with the same base name.
            builder = findFreePath(newBuilder, i, ext);
        }

        // The returned builder is the same instance the caller passed in.
        return builder;
    }


    /**
     * Notifies the native device OS that a new resource at the destination
     * indicated by parameter {@code path} was created in order to appear in the
     * <em>Gallery</em> by using a {@link android.media.MediaScannerConnection}
     * object
     * 
     * @param context
     *            {@link android.content.Context} for the scanning connection
     * @param path
     *            the path of the file to scan
     */
    public static void scanMedia(
        final Context context,
        final String path
    ) {

        // With null mime types the scanner infers the type from the extension. The scan runs
        // asynchronously and its result only reaches the listener.
        MediaScannerConnection.scanFile(context, new String[] { path },
                null, new MediaScanListener()
        );
    }


    /**
     * Checks if the size of the {@link Bitmap} image specified by parameter
     * {@code imagePath} exceeds the width defined by parameter
     * {@code screenWidth}
     * 
     * @param screenWidth
     *            int representing the width in pixels of the device screen or
     *            the size used to scale the {@link Bitmap} specified by
     *            parameter {@code imagePath}. It is converted to dp before
     *            the comparison
     * @param imagePath
     *            {@link String} indicating the full path to a device's image
     * @return a boolean value of {@code true} if the width of the
     *         {@link Bitmap} is bigger than 66% of {@code screenWidth} in dp
     *         or its height is bigger than 500. Otherwise, it returns
     *         {@code false}
     */
    public static boolean isTooLarge(
        final int screenWidth,
        final String imagePath
    ) {
        // The image width in pixels is compared with 66% of the screen width in dp. Example: 1080
        // px at density 3 is 360 dp, giving a limit of 237.6, so a 300 px wide image is too large.
        // The height limit of 500 is not converted. Undecodable files give -1 for both and return
        // false.
        return getImageWidth(imagePath) > (DisplayUtils.pxToDp(screenWidth) * 0.66d)
            || getImageHeight(imagePath) > 500;
    }


    /**
     * Checks if a {@link Bitmap} drawn in a {@link android.graphics.Canvas}
     * object will exceed the size of the device screen or not
     * 
     * @param imagePath
     *            a {@link String} indicating the full path to a device's image
     * @return a boolean value of {@code true} if the {@link Bitmap} is too
     *         large for the width of the device screen or {@code false}
     *         otherwise
     */
    public static boolean isTooLargeForScreen(final String imagePath) {
        // System resources describe the whole default display, independent of any activity window.
        final DisplayMetrics
            dm = Resources.getSystem()
                .getDisplayMetrics();
        return isTooLarge(dm.widthPixels, imagePath);
    }


    /**
     * Returns the width of the {@link Bitmap} file specified by parameter
     * {@code path}
     * 
     * @param path
     *            {@link String} indicating the full path to a device's file
     * @return the width of the {@link Bitmap} file specified by
     *         parameter {@code path}
     */
    public static int getImageWidth(final String path) {
        // Reads the file header on each call; -1 when the file cannot be decoded.
        return decodeBounds(path).outWidth;
    }


    /**
     * Returns the height of the {@link Bitmap} file specified by parameter
     * {@code path}
     * 
     * @param path
     *            {@link String} indicating the full path to a device's file
     * @return the height of the {@link Bitmap} file specified by parameter
     *         {@code path}
     */
    public static int getImageHeight(final String path) {
        // Reads the file header on each call; -1 when the file cannot be decoded.
        return decodeBounds(path).outHeight;
    }
}
