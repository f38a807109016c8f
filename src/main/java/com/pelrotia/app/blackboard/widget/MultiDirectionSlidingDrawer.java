package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer: its first child is the handle, and a tap on it shows or hides the second child, the
 * content. It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

    private View content;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(this);
        content = getChildAt(1);
        content.setVisibility(View.GONE);
    }

    public void open() {
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View handle) {
        content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
