/*
 * Positions the layout by a fraction of its own size: setXFraction and setYFraction place it at
 * size × (1 − fraction), using the last size from onSizeChanged. For example, a width of 800 and
 * an xFraction of 0.25 give x = 600. A fraction of 1 puts it at 0 and 0 shifts it a full width or
 * height. Before the first layout it is placed at 0.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionalRelativeLayout extends RelativeLayout {

  private float xFraction;
  private float yFraction;
  private int layoutHeight;
  private int layoutWidth;

  public FractionalRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public float getXFraction() {
    return xFraction;
  }

  public float getYFraction() {
    return yFraction;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    layoutHeight = h;
    layoutWidth = w;
  }

  public void setXFraction(float xFraction) {
    this.xFraction = xFraction;
    setX(layoutWidth > 0 ? layoutWidth - layoutWidth * xFraction : 0);
  }

  public void setYFraction(float yFraction) {
    this.yFraction = yFraction;
    setY(layoutHeight > 0 ? layoutHeight - layoutHeight * yFraction : 0);
  }
}
