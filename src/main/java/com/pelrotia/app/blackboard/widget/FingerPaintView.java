/*
 * Records finger strokes as paths, each with its own paint, and draws them all again on every
 * redraw. onTouchEvent builds the current stroke across the down, move and up events and pushes it
 * onto strokes. undo and redo move strokes between strokes and undone, used as two stacks, and
 * starting a new stroke empties undone. The colour, size and eraser setters affect only strokes
 * started after the call, because createPaint copies them into each stroke's Paint at touch-down.
 * onDraw and saveDrawing both draw through drawStrokes, and onDetachedFromWindow hands the view to
 * a SaveDrawingTask when anything has been drawn.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade4.math.util.display.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The blackboard's drawing surface. Each finger stroke is kept, so strokes can be undone and
 * redone; the eraser draws strokes that clear what lies under them.
 */
public class FingerPaintView extends View {

    public interface ResetEffectsListener {
        void onResetEffects();
    }

    final Context context;
    final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Holds the strokes removed by undo, newest last; redo takes from the end.
     */
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private final float density;
    private Stroke current;
    private int color = Color.WHITE;
    private float size;
    private boolean eraserMode = false;
    private ResetEffectsListener resetEffectsListener;

    public FingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Density turns the dp defaults into pixels: on a density-2 screen the chalk is 12 px and
        // the eraser 80 px.
        density = getResources().getDisplayMetrics().density;
        size = getDefaultStrokeWidth();
    }

    public void setOnResetEffectsListener(ResetEffectsListener listener) {
        resetEffectsListener = listener;
    }

    public void setEraserMode(boolean eraser) {
        eraserMode = eraser;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getDefaultStrokeWidth() {
        return 6 * density;
    }

    public int getDefaultEraserWidth() {
        return (int) (40 * density);
    }

    /**
     * Returns false when there is no stroke to undo.
     */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        // The newest stroke moves to the end of undone, so the next redo restores exactly that
        // stroke.
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        return true;
    }

    /**
     * Returns false when there is no undone stroke to draw again.
     */
    public boolean redo() {
        if (undone.isEmpty()) {
            return false;
        }
        strokes.add(undone.remove(undone.size() - 1));
        invalidate();
        return true;
    }

    /**
     * Wipes the board and its history, and goes back to drawing with chalk.
     */
    public void clear() {
        strokes.clear();
        undone.clear();
        // Colour and size are kept; only eraser mode goes back to chalk.
        eraserMode = false;
        invalidate();
        if (resetEffectsListener != null) {
            resetEffectsListener.onResetEffects();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(createPaint());
                current.path.moveTo(x, y);
                current.lastX = x;
                current.lastY = y;
                strokes.add(current);
                // Starting a stroke discards the redo history, since the undone strokes would no
                // longer follow the latest one.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Curves to the midpoint between the last point and this one, with the last
                    // point as control, which smooths the line: from (10, 10) to (20, 30) the
                    // segment ends at (15, 20).
                    current.path.quadTo(current.lastX, current.lastY, (x + current.lastX) / 2, (y + current.lastY) / 2);
                    current.lastX = x;
                    current.lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Closes the gap from the last midpoint to the point where the finger lifted.
                    current.path.lineTo(x, y);
                    current = null;
                }
                break;
            default:
                // Other actions, such as a second finger, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        if (eraserMode) {
            // A CLEAR paint ignores colour and wipes the pixels under the stroke.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing from a copy keeps the loop off the live list.
        drawStrokes(canvas, new ArrayList<Stroke>(strokes));
    }

    /**
     * Strokes are drawn in a layer of their own so that the eraser clears only chalk.
     */
    private void drawStrokes(Canvas canvas, List<Stroke> list) {
        // Eraser strokes clear pixels only in this offscreen layer, which is then composited onto
        // the canvas, so whatever lies below, the view background or the black fill in
        // saveDrawing, shows through the erased parts.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        for (Stroke stroke : list) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(layer);
    }

    /**
     * Writes the drawing, chalk on a black board, as a PNG picture. Runs on a background thread.
     */
    public boolean saveDrawing() {
        // Before layout the view has no size, and createBitmap cannot make a bitmap with zero
        // width or height.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The black fill goes on before the stroke layer, so erased areas come out black in the
        // picture.
        canvas.drawColor(Color.BLACK);
        drawStrokes(canvas, new ArrayList<Stroke>(strokes));
        return ImageUtils.saveBitmap(context, "blackboard", bitmap, 100, true, Bitmap.CompressFormat.PNG) != null;
    }

    /**
     * Leaving the blackboard keeps a copy of what was drawn.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An empty board saves nothing.
        if (!strokes.isEmpty()) {
            SaveDrawingTask task = new SaveDrawingTask();
            task.paintView = this;
            task.execute();
        }
    }

    static class Stroke {
        final Path path = new Path();
        final Paint paint;
        float lastX;
        float lastY;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}
