/*
 * Tests whether the view's text fits a rectangle at one candidate size, as the size tester for
 * AutoResizeTextView. It writes the size into the view's shared textPaint and measures the text
 * into the view's textBounds, so the view's state changes on every call. It returns -1 when the
 * bounds fit availableSpace and 1 when they do not. Single-line text is measured as font spacing
 * by text width. Multi-line text is wrapped at the view's width.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

class AutoResizeSizeTester implements AutoResizeTextView.SizeTester {
    final AutoResizeTextView view;

    AutoResizeSizeTester(AutoResizeTextView autoResizeTextView) {
        this.view = autoResizeTextView;
    }

    @TargetApi(16)
    @Override
    public int testSize(int suggestedSize, RectF availableSpace) {
        this.view.textPaint.setTextSize(suggestedSize);
        String text = this.view.getText().toString();
        boolean singleline = this.view.getMaxLines() == 1;

        if (singleline) {
            this.view.textBounds.bottom = this.view.textPaint.getFontSpacing();
            this.view.textBounds.right = this.view.textPaint.measureText(text);
        } else {
            StaticLayout layout = new StaticLayout(text, this.view.textPaint, this.view.width, Layout.Alignment.ALIGN_NORMAL,
                    this.view.spacingMult, this.view.spacingAdd, true);

            // With a line cap set (any value other than -1), text that wraps into more lines than
            // allowed counts as too large before its height is checked.
            if (this.view.getMaxLines() != -1 && layout.getLineCount() > this.view.getMaxLines()) {
                return 1;
            }

            this.view.textBounds.bottom = layout.getHeight();
            int maxWidth = -1;
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            }
            this.view.textBounds.right = maxWidth;
        }

        // Placing the bounds at 0,0 leaves only their right and bottom edges to vary with the size
        // tested.
        this.view.textBounds.offsetTo(0, 0);

        return availableSpace.contains(this.view.textBounds) ? -1 : 1;
    }
}
