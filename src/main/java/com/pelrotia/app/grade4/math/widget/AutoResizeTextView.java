package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text view that shrinks its text until it fits its bounds. The size set on the view is the
 * largest size used; a binary search through a SizeTester finds the largest one that fits.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Returns -1 when the text fits availableSpace at suggestedSize and 1 when it is too big.
     */
    public interface SizeTester {
        int testSize(int suggestedSize, RectF availableSpace);
    }

    TextPaint textPaint;
    final RectF textBounds = new RectF();
    int width;
    float spacingMult;
    float spacingAdd;

    private final RectF availableSpace = new RectF();
    private final SizeTester sizeTester;
    private final float minTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(getPaint());
        spacingMult = getLineSpacingMultiplier();
        spacingAdd = getLineSpacingExtra();
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        sizeTester = new AutoResizeSizeTester(this);
        adjustTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextSize();
    }

    private void adjustTextSize() {
        // Called from TextView's constructor before this class's fields are set.
        if (sizeTester == null) {
            return;
        }
        // A view that wraps its content grows with the text in that direction instead of
        // shrinking the text.
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapsWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapsHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = wrapsHeight ? Integer.MAX_VALUE : getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (wrapsWidth || width <= 0 || height <= 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            return;
        }
        textPaint.set(getPaint());
        availableSpace.set(0, 0, width, height);
        int low = (int) minTextSize;
        int high = (int) maxTextSize;
        int best = low;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (sizeTester.testSize(middle, availableSpace) < 0) {
                best = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }
}
