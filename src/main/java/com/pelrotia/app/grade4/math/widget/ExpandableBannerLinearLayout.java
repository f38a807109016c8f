/*
 * Black banner that animates its height and width between the measured size and the
 * collapsedHeight/collapsedWidth attributes, which default to the screen size. toggle picks expand
 * or collapse and flips expanded at once. The height animator reports start and end back to this
 * class, so the animating flag blocks new toggles mid-animation, and onAnimationEnd broadcasts the
 * new state. Margin-aware top and bottom positions and a child hit test let callers decide whether
 * a touch lands on the banner's content. setClickable(false) makes the layout intercept all
 * touches from its children.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

public class ExpandableBannerLinearLayout extends LinearLayout implements Animator.AnimatorListener {

  private final Point screenSize;
  private final int collapsedHeight;
  private final int collapsedWidth;
  private boolean touchBlocked = false;
  private boolean expanded = false;
  private boolean animating = false;
  private ValueAnimator heightAnimator;
  private ValueAnimator widthAnimator;
  private int expandedHeight;
  private int expandedWidth;

  public ExpandableBannerLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (context instanceof Activity) {
      // Without an Activity context the screen size stays 0 by 0, so the attribute defaults below
      // become 0.
      screenSize = DisplayUtils.getDisplaySize((Activity) context);
    }
    else
    {
      screenSize = new Point();
    }

    setBackgroundColor(context.getResources().getColor(R.color.black));
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableBannerLinearLayout);
    // Indices 0 and 1 follow the order of the R.styleable.ExpandableBannerLinearLayout array.
    collapsedHeight = attributes.getDimensionPixelSize(0, screenSize.y);
    collapsedWidth = attributes.getDimensionPixelSize(1, screenSize.x);
    attributes.recycle();
  }

  enum Dimension {HEIGHT, WIDTH}

  private ValueAnimator createAnimator(int startValue, int endValue, Dimension dimension) {
    ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
    animator.addUpdateListener(new SizeAnimatorListener(this, dimension));
    return animator;
  }

  private void expand() {
    if (!animating) {
      // The measured size is cached on the first expand (0 means not cached) and reused
      // afterwards, so collapse always returns to that first size.
      expandedHeight = expandedHeight == 0? getMeasuredHeight() : expandedHeight;
      expandedWidth = expandedWidth == 0? getMeasuredWidth() : expandedWidth;

      // Only the height animator carries this listener; the width animator runs alongside but does
      // not affect animating or the broadcasts.
      heightAnimator = createAnimator(expandedHeight, collapsedHeight, Dimension.HEIGHT);
      heightAnimator.addListener(this);
      heightAnimator.start();

      widthAnimator = createAnimator(expandedWidth, collapsedWidth, Dimension.WIDTH);
      widthAnimator.start();
    }
  }

  private void collapse() {
    if (!animating) {
      // Uses the cached expanded sizes, which are set only by expand; toggle's starting state of
      // expanded = false makes expand run first.
      heightAnimator = createAnimator(collapsedHeight, expandedHeight, Dimension.HEIGHT);
      heightAnimator.addListener(this);
      heightAnimator.start();

      widthAnimator = createAnimator(collapsedWidth, expandedWidth, Dimension.WIDTH);
      widthAnimator.start();
    }
  }

  private int getMarginBottom() {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();

      // FrameLayout here is this package's subclass, so FrameLayout.LayoutParams is the
      // framework's nested class it inherits; other parameter types give 0.
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
          return ((RelativeLayout.LayoutParams)layoutParams).bottomMargin;
      } else if (layoutParams instanceof LinearLayout.LayoutParams) {
          return ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
      } else if (layoutParams instanceof FrameLayout.LayoutParams) {
          return ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
      }

    return 0;
  }

  private int getMarginTop() {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();

    if (layoutParams instanceof RelativeLayout.LayoutParams) {
      return ((RelativeLayout.LayoutParams)layoutParams).topMargin;
    } else if (layoutParams instanceof LinearLayout.LayoutParams) {
      return ((LinearLayout.LayoutParams) layoutParams).topMargin;
    } else if (layoutParams instanceof FrameLayout.LayoutParams) {
      return ((FrameLayout.LayoutParams) layoutParams).topMargin;
    }


    return 0;
  }

  public void toggle() {
    if (!animating) {
      if (expanded) {
        collapse();
      } else {
        expand();
      }
      // Flipped before the animation ends, so onAnimationEnd already sees the new state.
      expanded = !expanded;
    }
  }

  public boolean isTouchOnChild(MotionEvent event) {
    int x = Math.round(event.getX()) - getLeft();
    // Shifts the event point by the banner's left and margin-adjusted top, then tests child bounds
    // strictly, so a touch exactly on a child edge misses.
    int y = Math.round(event.getY()) - getTopPosition();

    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
        return true;
      }
    }

    return false;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public int getBottomPosition() {
    int top = getMarginTop();
    // A negative top margin is added back; for example bottom 300 with top margin -20 gives 320.
    int bottom = top < 0 ? getBottom() - top : getBottom();

    int bottomMargin = getMarginBottom();
    return bottomMargin < 0 ? bottom + bottomMargin : bottom;
  }

  public int getTopPosition() {
    // Account top and bottom margins
    int top = getMarginTop();
    // Example: getTop 100, top margin -20 and bottom margin -10 give 100 + 20 - 10 = 110; positive
    // margins change nothing.
    top = top < 0 ? getTop() - top : getTop();

    int bottomMargin = getMarginBottom();
    return bottomMargin < 0 ? top + bottomMargin : top;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // Not implemented
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    animating = false;
    // Runs after both expand and collapse and reports whichever state toggle just set.
    BroadcastHelper.sendEvent(getContext(), expanded ? BroadcastHelper.AppEvent.BANNER_LAYOUT_EXPANDED : BroadcastHelper.AppEvent.BANNER_LAYOUT_COLLAPSED);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    // Not implemented
  }

  @Override
  public void onAnimationStart(Animator animation) {
    animating = true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While blocked, every touch is intercepted and children never receive it.
    return touchBlocked;
  }

  @Override
  public void setClickable(boolean clickable) {
    // super is not called, so the view's own clickable flag is left unchanged and only touch
    // blocking is toggled.
    touchBlocked = !clickable;
  }
}
