/*
 * Turns an image into a scratch card: the source drawable is copied into a mutable ARGB bitmap,
 * and finger strokes drawn with a clearing paint make the covered pixels transparent. Touch events
 * build a Path through startPath, continuePath and finishPath, and onDraw burns that path into the
 * mask bitmap before showing it. While the finger moves, continuePath posts discoverRunnable when
 * it passes over still-opaque pixels. A throttled check also samples how much of the padded
 * content area is transparent and tells the DiscoverListener. All steps share one Paint, so
 * initPaint must run before drawGuideLines, which recolours the paint and then rebuilds it.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.ScratchSoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

/**
 * Creates a view which enables erasing image content with finger.
 * The source image is copied into a mutable bitmap on which the erasing is drawn.
 */
public class ErasableImageView extends ImageView {

    static final String TAG = ErasableImageView.class.getName();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * view; continuePath clears all its pending posts before each new post.
     */
    final Handler handler = new Handler();
    final ScratchSoundPlayer helper;
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    private final int paddingBottom;
    private final int paddingRight;
    private final int paddingTop;
    private final Runnable discoverRunnable = new ScratchRunnable(this);
    private Path path;
    private float lastX;
    private float lastY;
    private Paint paint;
    /**
     * True while the current stroke is over opaque pixels, so discoverRunnable is posted once per
     * such stretch; cleared when the finger leaves opaque pixels or lifts.
     */
    boolean discovered = false;
    // Paddings
    private int paddingLeft;
    /**
     * Time of the last ratio check in notifyDiscover, used to space checks at least 250 ms apart.
     */
    private long lastDiscoverCheck;
    // Discover listener
    private DiscoverListener discoverListener;

    public ErasableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init paints
        initPaint();

        // Copy the source image into a mutable bitmap
        int imageSource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", R.drawable.card_back);
        // The android:src resource id is read straight from the attributes and falls back to
        // card_back when absent.
        Bitmap original = BitmapFactory.decodeResource(getContext().getResources(), imageSource);

        // The mask has the decoded image's pixel size, and onDraw draws it at 0,0 unscaled, so
        // touch coordinates map directly to mask pixels.
        maskBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(original, 0, 0, null);

        helper = new ScratchSoundPlayer(context);

        // Paddings frame the content area that transparentRatio samples and drawGuideLines
        // outlines, and are larger on non-phone devices.
        boolean isPhone = DisplayUtils.isPhone();
        paddingTop = DisplayUtils.dpToPx(isPhone ? 50 : 100);
        paddingLeft = DisplayUtils.dpToPx(isPhone ? 25 : 40);
        paddingRight = paddingLeft;
        paddingBottom = DisplayUtils.dpToPx(isPhone ? 20 : 40);

        // Needs paint and the mask canvas, so it must stay after initPaint and the mask setup.
        drawGuideLines();
    }

    /**
     * Calculate the ratio of transparent pixels vs all pixels. The calculation is done by sampling
     * in the specified amount of divisions in x and y axis.
     * @param divisions Number of times to sample each axis. E.g. 10 means 10x10 = 100 pixels in total
     * @return Transparent pixel to total sample pixel amount ratio. E.g. 0.5f (50%)
     */
    private float transparentRatio(int divisions) {
        float transparentPixels = 0;

        int contentWidth = maskBitmap.getWidth() - paddingLeft - paddingRight;
        int contentHeight = maskBitmap.getHeight() - paddingTop - paddingBottom;

        // Example: a 500 px wide mask with 25 px side paddings gives contentWidth 450 and spacing
        // 45, so x runs from 47 to 452 in 10 steps, ending at or below endingPixelX 453.
        int pixelSpaceX = contentWidth / divisions;
        int pixelSpaceY = contentHeight / divisions;

        int startingPixelX = pixelSpaceX / 2 + paddingLeft;
        int startingPixelY = pixelSpaceY / 2 + paddingTop;
        int endingPixelX = contentWidth + paddingLeft - pixelSpaceX / 2;
        int endingPixelY = contentHeight - pixelSpaceY / 2 + paddingTop;

        for (int x = startingPixelX; x <= endingPixelX; x += pixelSpaceX) {
            for (int y = startingPixelY; y <= endingPixelY; y += pixelSpaceY) {
                if (maskBitmap.getPixel(x, y) == Color.TRANSPARENT) {
                    ++transparentPixels;
                }
            }
        }

        // Divides by the nominal grid size (100 for 10 divisions), not by the number of points the
        // loops actually visited.
        return transparentPixels / (divisions * divisions);
    }

    private void startPath(float x, float y) {
        // Each ACTION_DOWN starts a fresh path, so onDraw only redraws the current gesture's
        // strokes.
        path = new Path();
        path.moveTo(x, y);

        lastX = x;
        lastY = y;
    }

    private void drawGuideLines() {
        // The red rectangle is painted onto the mask itself, so it counts as opaque in
        // hitsStrokePixel and transparentRatio and can be scratched away like the image.
        if (NetworkUtils.isOnline(getContext())) {
            paint.setStrokeWidth(DisplayUtils.dpToPx(1));
            paint.setXfermode(null);
            paint.setColor(this.getContext().getResources().getColor(R.color.red));
            maskCanvas.drawLine(paddingLeft, paddingTop, maskBitmap.getWidth() - paddingRight, paddingTop, paint);
            maskCanvas.drawLine(paddingLeft, paddingTop, paddingLeft, maskBitmap.getHeight() - paddingBottom, paint);
            maskCanvas.drawLine(maskBitmap.getWidth() - paddingRight, paddingTop, maskBitmap.getWidth() - paddingRight, maskBitmap.getHeight() - paddingBottom, paint);
            maskCanvas.drawLine(paddingLeft, maskBitmap.getHeight() - paddingBottom, maskBitmap.getWidth() - paddingRight, maskBitmap.getHeight() - paddingBottom, paint);
            // Restores the clearing stroke paint after it was switched to a plain red 1 dp line.
            initPaint();
        }
    }

    private void continuePath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves shorter than 4 px on both axes are ignored and only refresh lastTouchTime, which
        // keeps the path and the pixel checks from running on tiny jitters.
        if (dx >= 4 || dy >= 4) {
            boolean onStroke = hitsStrokePixel(x, y);

            // Only the first move onto opaque pixels after leaving them posts the runnable; the
            // earlier removeCallbacksAndMessages drops any post still pending.
            if (isInsideBitmap(x, y) && onStroke) {
                if (!discovered) {
                    discovered = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.post(discoverRunnable);
                }
            } else {
                discovered = false;
            }

            // Using the previous point as control and the midpoint as end makes consecutive
            // segments join smoothly instead of forming straight corners.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

            lastX = x;
            lastY = y;

            // The ratio is checked before invalidate, so it reflects strokes already burned in by
            // earlier onDraw calls, not this new segment.
            notifyDiscover();
            invalidate();
        }

        lastTouchTime = System.currentTimeMillis();
    }

    private void initPaint() {
        paint = new Paint();
        // With source alpha 0, SRC_OUT gives zero alpha wherever the stroke covers, so drawing
        // this paint erases mask pixels instead of adding colour.
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // This width also sets the search radius in hitsStrokePixel.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.gameScrapeWidth));
    }

    private boolean isInsideBitmap(float x, float y) {
        int x1 = Math.round(x);
        int y1 = Math.round(y);
        // Bounds are strict, so row 0 and column 0 count as outside.
        return x1 > 0 && x1 < maskBitmap.getWidth() && y1 > 0 && y1 < maskBitmap.getHeight();
    }

    private void finishPath() {
        // Resetting here lets the next gesture post discoverRunnable again on its first opaque
        // pixel.
        discovered = false;
        path.lineTo(lastX, lastY);
    }

    long lastTouchTime;

    /**
     * In given point, checks if there are non-transparent pixels in radius that is
     * calculated with the paint
     */
    private boolean hitsStrokePixel(float x, float y) {
        if (isInsideBitmap(x, y)) {
            int x1 = (int) x;
            int y1 = (int) y;
            try {
                // Searches eight directions out to a third of the stroke width; a 30 px stroke
                // gives r = 10, so up to 88 pixels are tested, stopping at the first opaque one.
                int r = (int) (paint.getStrokeWidth() / 3);
                for (int l = 0; l <= r; l++) {
                    if (isInsideBitmap(x1 + l, y1) && maskBitmap.getPixel(x1 + l, y1) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1 + l, y1 + l) && maskBitmap.getPixel(x1 + l, y1 + l) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1, y1 + l) && maskBitmap.getPixel(x1, y1 + l) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1 - l, y1 + l) && maskBitmap.getPixel(x1 - l, y1 + l) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1 - l, y1) && maskBitmap.getPixel(x1 - l, y1) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1 - l, y1 - l) && maskBitmap.getPixel(x1 - l, y1 - l) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1, y1 - l) && maskBitmap.getPixel(x1, y1 - l) != Color.TRANSPARENT)
                        return true;
                    if (isInsideBitmap(x1 + l, y1 - l) && maskBitmap.getPixel(x1 + l, y1 - l) != Color.TRANSPARENT)
                        return true;
                }
            } catch (Exception e) {
                // Any failure while reading pixels is logged and counted as a hit on an opaque
                // pixel.
                Logger.error(TAG, "", e);
                return true;
            }
        }
        return false;
    }

    private void notifyDiscover() {
        if (discoverListener != null) {
            long now = System.currentTimeMillis();
            if (now - lastDiscoverCheck >= 250) {
                lastDiscoverCheck = now;
                // Nothing records that onDiscover was already sent, so it fires again on each
                // later check while the ratio stays at or above the threshold.
                if (isMostlyErased()) {
                    discoverListener.onDiscover(this);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path != null) {
            // The whole current path is drawn each time; segments already drawn fall on
            // transparent pixels and stay transparent.
            maskCanvas.drawPath(path, paint);
        }
        // super.onDraw is not called, so only the mask bitmap is shown, without ImageView scaling.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /**
     * Erases the image along the touch path
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPath(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                continuePath(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                finishPath();
                break;

            default:

                break;
        }

        // Returning true for every action keeps this view receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    private boolean isMostlyErased() {
        // With a 10 by 10 grid this means at least 60 of the 100 sampled pixels are transparent.
        return transparentRatio(10) >= 0.6f;
    }

    /**
     * Set discover listener for drawable
     */
    public void setOnDiscoverListener(DiscoverListener discoverListener) {
        // Passing null turns off the ratio checks in notifyDiscover.
        this.discoverListener = discoverListener;
    }

    /**
     * Listener notified by ErasableImageView.
     */
    public interface DiscoverListener {
        /**
         * called when most of the image has been erased
         */
        void onDiscover(ErasableImageView view);
    }
}
