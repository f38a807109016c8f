/*
 * Shows the user's remaining power-up counts and three buttons to spend them, inside a panel that
 * expands and collapses through ExpandableLinearLayout. Counts and button states come from
 * UserDao.getCurrentUser(). A click consumes the power-up through PowerUpManager, re-reads the
 * counts, broadcasts POWER_ACTIVATED with the power-up type and collapses the panel. On tablets
 * (isWide) the panel starts hidden, slides horizontally and draws a thin shadowed edge; otherwise
 * it uses the superclass animation and draws a gradient shape with a point at the bottom. A spring
 * scales the view along the axis it opens on, and the TIMER_DID_END receiver is registered only
 * while attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.PowerAdEvent;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager.PowerUp;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

/**
 * A layout holding information and power ups
 */
public class PowerUpsLayout extends ExpandableLinearLayout implements View.OnClickListener {
    private final BaseSpringSystem springSystem;
    private final ScaleSpringListener scaleListener;
    private final UserDao kitStore;
    private final PowerUpManager powerController;
    private final BroadcastReceiver timerEndReceiver;
    /**
     * Height in pixels of the point at the bottom of the narrow outline; the side edges stop this
     * far above the bottom.
     */
    private final int triangleHeight;
    final boolean isWide;
    final Spring spring;
    private final Paint fillPaint;
    private final Path outlinePath;
    private TextView timeCountView;
    private TextView switchCountView;
    private TextView jokerCountView;
    private Button timeButton;
    private Button switchButton;
    private Button jokerButton;
    /**
     * True between expand() and the next collapse(); collapse() plays the close sound only while
     * it is set.
     */
    boolean kitOpen;
    /**
     * Index of the last question passed to setExercise; -2 matches no index that refreshAll or
     * setExercise passes, so the first updateButtons call is never skipped.
     */
    private int selectedIndex;
    /**
     * X position set for the wide layout in prepareAnimator: the starting X plus the panel width.
     */
    float shownX;

    public PowerUpsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        springSystem = SpringSystem.create();
        scaleListener = new ScaleSpringListener();
        kitOpen = false;
        selectedIndex = -2;
        timerEndReceiver = new PowerUpsLayoutReceiver(this);
        isWide = DisplayUtils.isTablet();
        powerController = new PowerUpManager(context);
        kitStore = new UserDao(context);
        triangleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.exoPowerTriangleHeight);
        spring = springSystem.createSpring();
        spring.setEndValue(1.0);
        spring.addListener(scaleListener);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        // Tablet styling: the translucent dark colour, shadow and 5dp stroke apply to the 1-pixel
        // edge strip drawn in onDraw, and the panel starts hidden.
        if (isWide) {
            fillPaint.setColor(0x50000000);
            fillPaint.setShadowLayer(12, 0, 0, 0xFF000000);
            fillPaint.setStrokeWidth(DisplayUtils.dpToPx(5));
            setVisibility(View.INVISIBLE);
        }
        outlinePath = new Path();
        outlinePath.setFillType(Path.FillType.EVEN_ODD);
        // ViewGroups skip onDraw by default; without this the outline would never be drawn.
        setWillNotDraw(false);
        // Inflation must come before bindViews, which looks up the inflated children, and before
        // refreshAll, which writes to them.
        inflate(getContext(), R.layout.exercice_power, this);
        // Y scaling in the narrow layout grows downward from the top edge.
        setPivotY(0);
        bindViews();
        refreshAll();
        bindClickListeners();
    }

    /**
     * Each label is "x" followed by the count, so 2 jokers show as x2.
     */
    private void updateCounts(Lifelines lifelines) {
        timeCountView.setText("x" + lifelines.getTime());
        switchCountView.setText("x" + lifelines.getSwitch());
        jokerCountView.setText("x" + lifelines.getJoker());
    }

    /**
     * Skips entirely when questionIndex equals the index last stored by setExercise, so buttons
     * disabled by a click stay disabled for the rest of that question; refreshAll passes 0, so
     * once question 0 is selected it updates only the labels.
     */
    private void updateButtons(Lifelines lifelines, Question question, int questionIndex) {
        if (selectedIndex == questionIndex) {
            return;
        }
        // The joker needs at least one left and, for a multiple-choice question, at least three
        // choices; a two-choice question disables it. A null question skips the choice check.
        boolean jokerEnable = (question == null || !question.isMultipleChoice() || question.getChoices().size() >= 3)
                && lifelines.getJoker() >= 1;
        jokerButton.setEnabled(jokerEnable);
        switchButton.setEnabled(lifelines.getSwitch() >= 1);
        timeButton.setEnabled(lifelines.getTime() >= 1);
    }

    private void bindViews() {
        jokerCountView = (TextView) findViewById(R.id.powerJokerCount);
        switchCountView = (TextView) findViewById(R.id.powerSwitchCount);
        timeCountView = (TextView) findViewById(R.id.powerTimeCount);
        jokerButton = (Button) findViewById(R.id.powerJoker);
        switchButton = (Button) findViewById(R.id.powerSwitch);
        timeButton = (Button) findViewById(R.id.powerTime);
    }

    private void bindClickListeners() {
        for (View v : new View[]{jokerButton, switchButton, timeButton}) {
            v.setOnClickListener(this);
        }
    }

    public void refreshAll() {
        Lifelines lifelines = kitStore.getCurrentUser();
        updateCounts(lifelines);
        updateButtons(lifelines, null, 0);
    }

    /**
     * Updates only the labels, leaving button states as the click handler set them.
     */
    private void refreshCounts() {
        updateCounts(kitStore.getCurrentUser());
    }

    @Override
    protected ValueAnimator createAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new PowerUpsLayoutAnimatorListener(this, to));
        return animator;
    }

    @Override
    protected void prepareAnimator() {
        // Wide layout: animates from 0 to the exoPowerLayoutWidth dimension instead of using the
        // superclass animator, places pivotX at that width so the spring's X scale grows from
        // there, and shifts the view right by the same width.
        if (isWide) {
            int layoutWidth = getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth);
            sizeAnimator = createAnimator(0, layoutWidth);
            shownX = getX() + layoutWidth;
            setPivotX(layoutWidth);
            setX(shownX);
        } else {
            super.prepareAnimator();
        }
    }

    @Override
    public void expand(ValueAnimator.AnimatorUpdateListener listener) {
        // Marks the panel open after the superclass starts expanding, so a later collapse() plays
        // the close sound.
        super.expand(listener);
        SoundPlayer.playSound(getContext(), R.raw.open_kit);
        kitOpen = true;
    }

    /**
     * Order matters: updateButtons compares against the previous selectedIndex before it is
     * replaced, so only a new index refreshes the buttons.
     */
    public void setExercise(Question question, int questionIndex) {
        updateButtons(kitStore.getCurrentUser(), question, questionIndex);
        selectedIndex = questionIndex;
    }

    @Override
    public void collapse() {
        super.collapse();
        // Collapsing a panel that is already closed, or one closed by a click, stays silent.
        if (kitOpen) {
            kitOpen = false;
            SoundPlayer.playSound(getContext(), R.raw.close_kit);
        }
    }

    /**
     * Counts are untouched; the next updateButtons call that isn't skipped re-enables the buttons
     * from the counts.
     */
    public void disableButtons() {
        jokerButton.setEnabled(false);
        switchButton.setEnabled(false);
        timeButton.setEnabled(false);
    }

    @Override
    protected ValueAnimator getCollapseAnimator() {
        // Wide layout collapses by running the expand range in reverse, from the panel width to 0.
        if (isWide) {
            int layoutWidth = getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth);
            return createAnimator(layoutWidth, 0);
        }
        return super.getCollapseAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so the receiver is registered only while
        // the view is attached.
        BroadcastHelper.register(getContext(), AppEvent.TIMER_DID_END, timerEndReceiver);
    }

    @Override
    public void onClick(View v) {
        // If the slot can't be acquired, the click leaves buttons, counts and the panel unchanged.
        if (!Application.acquireDefaultSlot()) {
            return;
        }
        PowerUp type = null;
        // The clicked button is disabled at once and its sound played; the chosen PowerUp drives
        // both the consume call and the broadcast.
        if (v == jokerButton) {
            jokerButton.setEnabled(false);
            type = PowerUp.JOKER;
            SoundPlayer.playSound(getContext(), R.raw.joker);
        } else if (v == switchButton) {
            switchButton.setEnabled(false);
            type = PowerUp.SWITCH;
            SoundPlayer.playSound(getContext(), R.raw.switch_sound);
        } else if (v == timeButton) {
            timeButton.setEnabled(false);
            type = PowerUp.TIME;
            SoundPlayer.playSound(getContext(), R.raw.time_infinite);
        }
        powerController.consumePowerUp(type);
        refreshCounts();
        // Receivers of POWER_ACTIVATED read the PowerUp from the "type" extra.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        BroadcastHelper.send(getContext(), PowerAdEvent.POWER_ACTIVATED, intent);
        // Clearing kitOpen first makes collapse() skip the close sound, leaving only the power-up
        // sound.
        kitOpen = false;
        collapse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), timerEndReceiver);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (isWide) {
            outlinePath.reset();
            outlinePath.moveTo(getWidth(), 0);
            outlinePath.lineTo(getWidth(), getHeight());
            outlinePath.lineTo(getWidth() - 1, getHeight());
            outlinePath.lineTo(getWidth() - 1, 0);
            outlinePath.close();
        } else {
            // Narrow layout: the gradient runs top to bottom over the current height, and the
            // outline is a rectangle whose bottom edge becomes a point; for width 300, height 200
            // and triangleHeight 20 the corners are (0,0), (300,0), (300,180), (150,200) and
            // (0,180).
            fillPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), getContext().getResources().getColor(R.color.power_gradient_start), getContext().getResources().getColor(R.color.power_gradient_end), Shader.TileMode.CLAMP));
            outlinePath.reset();
            outlinePath.moveTo(0, 0);
            outlinePath.lineTo(getWidth(), 0);
            outlinePath.lineTo(getWidth(), getHeight() - triangleHeight);
            outlinePath.lineTo(getWidth() / 2, getHeight());
            outlinePath.lineTo(0, getHeight() - triangleHeight);
            outlinePath.lineTo(0, 0);
            outlinePath.close();
        }
        canvas.drawPath(outlinePath, fillPaint);
    }
    /**
     * Maps the spring value from 0..1 to a scale of 1..1.25 (0.5 gives 1.125) and applies it to X
     * on tablets and to Y otherwise.
     */
    private class ScaleSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            float scaleValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0d, 1d, 1d, 1.25d);
            if (isWide)
                setScaleX(scaleValue);
            else
                setScaleY(scaleValue);
        }
    }
}
