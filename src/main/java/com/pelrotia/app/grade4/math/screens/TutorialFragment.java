/*
 * Overlay tutorial in three steps: swiping open the right options drawer, swiping open the left
 * lesson drawer, then a ready screen. showStep sets the message, which drawer accepts swipes and
 * which buttons and handles are visible; next, previous and rewind move between steps. "Show me"
 * blocks touches, opens the step's drawer and makes this fragment the drawer listener. Once the
 * drawer is open, a delayed action closes it again; once it is closed, restoreStep lifts the block
 * and gives the drawer listeners back to the lesson and menu fragments. onDestroy marks the
 * tutorial not completed in preferences unless finishTutorial ran.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class TutorialFragment extends BaseFragment implements View.OnClickListener,
        MenuDrawer.OnDrawerStateChangeListener {
    /**
     * A static flag shared by every instance: true from onViewCreated until onDestroy.
     */
    public static boolean isShowing = false;
    /**
     * Holds 0, 1 or 2; showStep ignores any other value, so a previous or next step outside that
     * range changes nothing.
     */
    int currentStep;
    private View nextButton;
    private View previousButton;
    private View showMeButton;
    private ImageView rightHandle;
    private ImageView leftHandle;
    private View readyButton;
    private View rewindButton;
    private TextView message;
    private View readyLayout;
    private View stepLayout;
    private TutorialListener listener;
    /**
     * The left drawer size read in onViewCreated and restored in close, because tablets widen the
     * drawer while the tutorial runs.
     */
    private int originalMenuSize = 0;
    private boolean completed = false;

    /** Steps: 0 = options menu, 1 = lesson menu, 2 = ready. */
    private void showStep(int step) {
        if (step >= 0 && step <= 2) {
            this.currentStep = step;
            switch (step) {
                case 0:
                    message.setText(R.string.swipe_to_see_options);
                    break;
                case 1:
                    message.setText(R.string.swipe_to_see_lesson);
                    break;
                default:
                    break;
            }
            // Only the drawer being taught accepts bezel swipes: the right one in step 0 and the
            // left one in step 1; in step 2 neither does.
            getNavigationActivity().getLeftDrawer().setTouchMode(step != 1 ? MenuDrawer.TOUCH_MODE_NONE
                    : MenuDrawer.TOUCH_MODE_BEZEL);
            getNavigationActivity().getRightDrawer().setTouchMode(step != 0 ? MenuDrawer.TOUCH_MODE_NONE
                    : MenuDrawer.TOUCH_MODE_BEZEL);
            leftHandle.setVisibility(step != 1 ? View.GONE : View.VISIBLE);
            rightHandle.setVisibility(step != 0 ? View.GONE : View.VISIBLE);
            // Next is visible in steps 0 and 1, previous only in step 1, and step 2 swaps the step
            // layout for the ready layout while keeping the last message.
            nextButton.setVisibility(step == 2 ? View.GONE : View.VISIBLE);
            readyLayout.setVisibility(step != 2 ? View.GONE : View.VISIBLE);
            stepLayout.setVisibility(step == 2 ? View.GONE : View.VISIBLE);
            previousButton.setVisibility(step == 0 || step == 2 ? View.GONE : View.VISIBLE);
        }
    }

    private void setListeners() {
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        showMeButton.setOnClickListener(this);
        readyButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
    }

    /**
     * Runs when a demonstrated drawer closes. It redraws the current step, lifts the touch block
     * set by demonstrate, and hands the drawer listeners back to the fragments in lesson_frame and
     * menu_frame; those fragments must implement OnDrawerStateChangeListener or the casts fail.
     */
    private void restoreStep() {
        showStep(currentStep);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getNavigationActivity().getLeftDrawer().setOnDrawerStateChangeListener(
                (MenuDrawer.OnDrawerStateChangeListener) getFragmentManager().findFragmentById(R.id.lesson_frame));
        getNavigationActivity().getRightDrawer().setOnDrawerStateChangeListener(
                (MenuDrawer.OnDrawerStateChangeListener) getFragmentManager().findFragmentById(R.id.menu_frame));
    }

    private void demonstrate() {
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        stepLayout.setVisibility(View.GONE);
        // Block touches while the drawer is opened automatically.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Step 0 opens the right drawer directly. Step 1 asks for the lesson drawer through the
        // LESSON_ASKED broadcast. In each case this fragment becomes that drawer's listener, so
        // the open and closed states reach onDrawerStateChange.
        switch (currentStep) {
            case 0:
                getNavigationActivity().toggleRightMenu();
                getNavigationActivity().getRightDrawer().setOnDrawerStateChangeListener(this);
                break;
            case 1:
                BroadcastHelper.sendEvent(getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED);
                getNavigationActivity().getLeftDrawer().setOnDrawerStateChangeListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Notifies the listener, restores the left drawer size and removes this fragment; onDestroy
     * then clears isShowing.
     */
    private void close() {
        if (listener != null) {
            listener.onTutorialFinished();
        }
        getNavigationActivity().getLeftDrawer().setMenuSize(originalMenuSize);
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /** Toggles the drawer of the current step again after it was opened. */
    private void scheduleNextStep() {
        // Runs 750 ms after the drawer reports it is open, using the same action that opened it.
        // The closed state that follows calls restoreStep, and touches stay blocked until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentStep == 0) {
                    getNavigationActivity().toggleRightMenu();
                } else {
                    BroadcastHelper.sendEvent(getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED);
                }
                showStep(currentStep);
            }
        }, 750L);
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.showMe:
                demonstrate();
                break;
            case R.id.ready:
                finishTutorial();
                break;
            // Rewind goes back to the first step from the ready screen.
            case R.id.rewind:
                showStep(0);
                break;
            case R.id.previous:
                showStep(currentStep - 1);
                break;
            case R.id.next:
                showStep(currentStep + 1);
                break;
            default:
                break;
        }
    }

    public void setTutorialListener(TutorialListener listener) {
        this.listener = listener;
    }

    /**
     * Sets completed, so the tutorial is not shown again: the ready button, Back and a restore end
     * it here. A tutorial left any other way is reset to not completed by onDestroy.
     */
    public void finishTutorial() {
        completed = true;
        close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.tutorial, group, false);
    }

    @Override
    public void onDestroy() {
        // Reset on every destroy, so the static flag does not stay true after this instance is
        // gone.
        isShowing = false;
        if (!completed) {
            Preferences.getInstance(getActivity()).setTutorialCompleted(false);
        }
        super.onDestroy();
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {}

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        switch (newState) {
            case MenuDrawer.STATE_CLOSED:
                restoreStep();
                break;
            case MenuDrawer.STATE_OPEN:
                scheduleNextStep();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        isShowing = true;
        nextButton = view.findViewById(R.id.next);
        previousButton = view.findViewById(R.id.previous);
        showMeButton = view.findViewById(R.id.showMe);
        message = (TextView) view.findViewById(R.id.message);
        readyLayout = view.findViewById(R.id.readyLayout);
        stepLayout = view.findViewById(R.id.stepLayout);
        readyButton = view.findViewById(R.id.ready);
        rewindButton = view.findViewById(R.id.rewind);
        rightHandle = (ImageView) view.findViewById(R.id.rightHandle);
        leftHandle = (ImageView) view.findViewById(R.id.leftHandle);
        // The listener must be set before the view is created, or it misses this start call.
        if (listener != null) {
            listener.onTutorialStarted();
        }
        showStep(0);
        setListeners();
        // The size is saved before the tablet resize so that close can restore it. For example, a
        // display 1280 px wide gives a left menu of (int)(1280 × 0.66) = 844 px.
        originalMenuSize = getNavigationActivity().getLeftDrawer().getMenuSize();
        if (DisplayUtils.isTablet()) {
            getNavigationActivity().getLeftDrawer().setMenuSize((int) (DisplayUtils.getDisplaySize(getActivity()).x * 0.66));
        }
    }

    /**
     * Receives onTutorialStarted from onViewCreated and onTutorialFinished from close.
     */
    public interface TutorialListener {
        void onTutorialStarted();

        void onTutorialFinished();
    }
}
