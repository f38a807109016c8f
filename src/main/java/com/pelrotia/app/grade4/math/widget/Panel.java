package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A panel that slides in from the top of the screen. Its first child is the content and its
 * second child, if any, the handle that can be tapped, dragged or flung to open and close it.
 * While closed, the content is GONE.
 */
public class Panel extends LinearLayout {

    public interface StateListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);
    }

    enum State {
        READY, ABOUT_TO_ANIMATE, ANIMATING, TRACKING, FLYING
    }

    State state = State.READY;
    boolean shrinking;
    View content;
    private View handle;

    /** 0 top, 1 bottom, 2 left, 3 right. */
    int position = 0;
    /** 1 vertical, 0 horizontal. */
    int orientation = 1;
    /** The distance the panel travels, which is the size of its content. */
    int handleWidth;
    int handleHeight;
    float trackX;
    float trackY;
    float velocity;
    boolean linearFlying = false;
    int duration = 750;
    Interpolator interpolator;

    final Animation.AnimationListener animationListener = new PanelAnimationListener(this);
    final Runnable animationRunnable = new PanelAnimationRunnable(this);
    final PanelGestureListener gestureListener = new PanelGestureListener();
    final GestureDetector gestureDetector;

    private StateListener stateListener;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        handle = getChildAt(1);
        if (handle != null) {
            handle.setClickable(true);
            handle.setOnTouchListener(new PanelTouchListener(this));
        }
        content.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (content.getVisibility() == View.VISIBLE) {
            handleWidth = content.getWidth();
            handleHeight = content.getHeight();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (state == State.ABOUT_TO_ANIMATE && !shrinking) {
            // The content was just made visible: keep it out of sight until the animation starts.
            int offset = orientation == 1 ? handleHeight : handleWidth;
            if (position == 0 || position == 2) {
                offset = -offset;
            }
            if (orientation == 1) {
                canvas.translate(0, offset);
            } else {
                canvas.translate(offset, 0);
            }
        } else if (state == State.TRACKING || state == State.FLYING) {
            canvas.translate(trackX, trackY);
        }
        super.dispatchDraw(canvas);
    }

    public void setOnPanelListener(StateListener listener) {
        stateListener = listener;
    }

    public boolean isOpen() {
        return content.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when the panel is already in the asked state or still moving.
     */
    public boolean setOpen(boolean open, boolean animate) {
        if (state != State.READY || isOpen() == open) {
            return false;
        }
        shrinking = !open;
        if (open) {
            showContent();
        }
        // Nothing to animate over while the content has no size yet.
        if (animate && (orientation == 1 ? handleHeight : handleWidth) > 0) {
            state = State.ABOUT_TO_ANIMATE;
            post(animationRunnable);
        } else {
            if (!open) {
                setContentVisibility(View.GONE);
            }
            afterAnimation();
        }
        return true;
    }

    /**
     * Makes the content visible and, the first time, measures it so that the distance to travel is
     * known before the next layout pass.
     */
    private void showContent() {
        setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        if (handleWidth == 0 || handleHeight == 0) {
            int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(getChildMeasureSpec(widthSpec, 0, content.getLayoutParams().width),
                    getChildMeasureSpec(heightSpec, 0, content.getLayoutParams().height));
            handleWidth = content.getMeasuredWidth();
            handleHeight = content.getMeasuredHeight();
        }
    }

    void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    void afterAnimation() {
        if (stateListener != null) {
            if (shrinking) {
                stateListener.onPanelClosed(this);
            } else {
                stateListener.onPanelOpened(this);
            }
        }
    }

    /**
     * Turns drags on the handle into tracked offsets and flings into a FLYING state.
     */
    class PanelGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float offsetX;
        private float offsetY;

        void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            offsetX = 0;
            offsetY = 0;
            if (state == State.READY) {
                shrinking = isOpen();
                if (!shrinking) {
                    showContent();
                }
                state = State.ABOUT_TO_ANIMATE;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            state = State.TRACKING;
            offsetX -= distanceX;
            offsetY -= distanceY;
            if (orientation == 1) {
                trackY = position == 0 ? clamp(offsetY, -handleHeight, 0) : clamp(offsetY, 0, handleHeight);
            } else {
                trackX = position == 2 ? clamp(offsetX, -handleWidth, 0) : clamp(offsetX, 0, handleWidth);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            state = State.FLYING;
            velocity = orientation == 1 ? velocityY : velocityX;
            post(animationRunnable);
            return true;
        }

        private float clamp(float value, float min, float max) {
            return Math.min(Math.max(value, min), max);
        }
    }
}
