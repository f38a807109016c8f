/*
 * Draws a circular progress indicator: a full rim ring, a bar arc, a filled inner circle and
 * centred lines of text. progress is an angle from 0 to 360. While spinning, the bar is a
 * fixed-length arc that SpinHandler moves round by spinSpeed every delayMillis; otherwise it
 * sweeps progress degrees clockwise from the top. Bounds come from the layout params and paints
 * from the colour and width fields only in onAttachedToWindow, so most setters take effect at the
 * next attach, while setTextColor updates its paint at once. setProgress, setProgressInPercent,
 * advance and startSpinning redraw by posting a message to SpinHandler.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelrotia.app.grade4.math.R;

import java.lang.ref.WeakReference;

public class ProgressWheel extends View {

    /**
     * radius and circleRadius are recomputed from the layout width in initBounds.
     */
    private int radius = 100;
    private int circleRadius = 80;
    private int barLength = 60;
    private int barWidth = 20;
    private int rimWidth = 20;
    private int textSize = 20;
    /**
     * Padding copies, filled from the View's padding in initBounds; the getPadding overrides below
     * return these copies, which read 5 until the view is attached.
     */
    private int paddingTop = 5;
    private int paddingBottom = 5;
    private int paddingLeft = 5;
    private int paddingRight = 5;
    private int barColor = 0xAA000000;
    private int circleColor = Color.TRANSPARENT;
    private int rimColor = 0xAADDDDDD;
    private int textColor = 0xFF000000;

    private final Paint barPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final Paint textPaint = new Paint();

    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    /**
     * Degrees added on each SpinHandler step while spinning.
     */
    private int spinSpeed = 2;
    private int delayMillis = 0;
    private final SpinHandler spinHandler = new SpinHandler(this);
    /**
     * Angle in degrees: the sweep when not spinning, the moving start offset when spinning.
     */
    int progress = 0;
    boolean spinning = false;
    private String text = "";
    private String[] textLines = new String[0];

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
    }

    private void readAttributes(TypedArray arr) {
        // Numeric indices into R.styleable.ProgressWheel. A missing attribute keeps the field's
        // initial value.
        barWidth = (int) arr.getDimension(10, barWidth);
        rimWidth = (int) arr.getDimension(5, rimWidth);
        spinSpeed = (int) arr.getDimension(6, spinSpeed);
        delayMillis = arr.getInteger(7, delayMillis);
        // Negative delays clamp to 0, which reposts each spin step with no delay.
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        barColor = arr.getColor(3, barColor);
        barLength = (int) arr.getDimension(11, barLength);

        textSize = (int) arr.getDimension(2, textSize);
        textColor = arr.getColor(1, textColor);
        setText(arr.getString(0));

        rimColor = arr.getColor(4, rimColor);
        circleColor = arr.getColor(8, circleColor);

        arr.recycle();
    }

    private void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }

    /**
     * Uses the layout params' width and height as pixel sizes; the measured size isn't read. With
     * width 200, padding 5 and barWidth 20, innerRect spans 25 to 175, radius = (200-5-20)/2 = 87
     * and circleRadius = 87-20+1 = 68.
     */
    private void initBounds() {
        paddingTop = super.getPaddingTop();
        paddingBottom = super.getPaddingBottom();
        paddingLeft = super.getPaddingLeft();
        paddingRight = super.getPaddingRight();

        outerRect = new RectF(paddingLeft, paddingTop,
                getLayoutParams().width - paddingRight,
                getLayoutParams().height - paddingBottom);

        innerRect = new RectF(paddingLeft + barWidth, paddingTop + barWidth,
                getLayoutParams().width - paddingRight - barWidth,
                getLayoutParams().height - paddingBottom - barWidth);

        radius = (getLayoutParams().width - paddingRight - barWidth) / 2;
        circleRadius = radius - barWidth + 1;
    }

    /**
     * Cancels pending spin steps but doesn't redraw, so the old arc stays until the next
     * invalidate.
     */
    public void reset() {
        spinning = false;
        progress = 0;
        spinHandler.removeMessages(0);
    }

    public void startSpinning() {
        spinning = true;
        spinHandler.sendEmptyMessage(0);
    }

    /**
     * Adds one degree, ends spinning and shows the angle as a rounded percentage; progress 90
     * shows 25%.
     */
    public void advance() {
        spinning = false;
        progress++;
        setText(Math.round(((float) progress / 360.0f) * 100.0f) + "%");
        spinHandler.sendEmptyMessage(0);
    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarLength() {
        return barLength;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Converts degrees to a rounded percent: 180 gives 50, 1 gives 0.
     */
    public int getProgressInPercent() {
        return Math.round(((float)progress / 360.0f) * 100.0f);
    }

    public int getRimColor() {
        return rimColor;
    }

    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public int getSpinSpeed() {
        return spinSpeed;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Computes bounds, then paints, both from the current fields, so values given to setters
     * before attach are applied here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initBounds();
        initPaints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start angle of 360 equals 0, and the 360-degree sweep draws the whole ring under the
        // bar.
        canvas.drawArc(innerRect, 360, 360, false, rimPaint);
        // Canvas angles run clockwise from 3 o'clock, so -90 is the top: spinning draws barLength
        // degrees starting progress degrees past the top, otherwise the arc grows from the top by
        // progress degrees.
        if (spinning) {
            canvas.drawArc(innerRect, progress - 90, barLength, false, barPaint);
        } else {
            canvas.drawArc(innerRect, -90, progress, false, barPaint);
        }

        // Centres the circle in the middle of innerRect, offset by the bar width and the left and
        // top padding.
        canvas.drawCircle(innerRect.width() / 2.0f + barWidth + paddingLeft,
                innerRect.height() / 2.0f + barWidth + paddingTop, circleRadius, circlePaint);
        int index = 0;
        for (String line : textLines) {
            float textWidth = textPaint.measureText(line) / 2.0f;
            // Each line is centred horizontally; baselines are textSize apart, pushed down by
            // textSize/2.5 and the block raised by half a line per extra line. Height 200,
            // textSize 20, two lines: baselines at 98 and 118.
            canvas.drawText(line, this.getWidth() / 2 - textWidth, this.getHeight() / 2 +
                    (int) (textSize / 2.5) + textSize * index - (textLines.length - 1) *
                    (textSize / 2), textPaint);
            ++index;
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Takes the angle as given, without clamping; the posted message triggers the redraw.
     */
    public void setProgress(int progress) {
        this.spinning = false;
        this.progress = progress;
        spinHandler.sendEmptyMessage(0);
    }

    public void setProgressInPercent(int progressPercent) {
        // Values above 100 clamp to 100; 50 becomes 180 degrees and the text 50%.
        if (progressPercent > 100) {
            progressPercent = 100;
        }
        this.spinning = false;
        this.progress = Math.round((360.0f * progressPercent) / 100.0f);
        setText(progressPercent + "%");
        spinHandler.sendEmptyMessage(0);
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    public void setRimShader(Shader shader) {
        this.rimPaint.setShader(shader);
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    /**
     * Splits on newlines for onDraw; it doesn't redraw by itself.
     */
    public void setText(String text) {
        this.text = text;
        textLines = this.text.split("\n");
    }

    public void setTextColor(int textColor) {
        // Unlike the other setters, this updates the paint and redraws immediately.
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

	/**
	 * Holds the wheel weakly so queued messages don't keep the view reachable; built without a
	 * Looper argument, it runs on the looper of the thread that built the view.
	 */
	private static class SpinHandler extends Handler {

        WeakReference<ProgressWheel> wheelRef;
		public SpinHandler(ProgressWheel wheel) {
			super();
            wheelRef = new WeakReference<ProgressWheel>(wheel);
		}

		@Override
        public void handleMessage(Message msg) {
            ProgressWheel wheel = wheelRef.get();
            if (null != wheel) {
                // Each message redraws; only while spinning does it advance and repost. With
                // spinSpeed 2, 358 steps to 360, then 362 wraps to 0.
                wheel.invalidate();

                if (wheel.spinning) {
                    wheel.progress += wheel.spinSpeed;
                    if (wheel.progress > 360) {
                        wheel.progress = 0;
                    }
                    wheel.spinHandler.sendEmptyMessageDelayed(0, wheel.delayMillis);
                }
            }
        }
    }
}
