/*
 * Intercepts every touch, so child views get none, while TutorialFragment.isShowing is true;
 * otherwise it never intercepts and touches reach the children as usual.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrotia.app.grade4.math.screens.TutorialFragment;

public class FrameLayout extends android.widget.FrameLayout {

  public FrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (TutorialFragment.isShowing)
      return true;
    return false;
  }
}
