/*
 * Runs a sequence of ModalFragment steps inside a popup, with one shared action button and a close
 * button. onCreate picks the first step from the stored power-up and the campaign or preference
 * state. After that, each action click asks the current step to submit and, on success, shows the
 * step it creates next. Each step also sets the popup size, the content gravity and the button
 * label. Back and close only work when the current step allows it.
 */
package com.pelrotia.app.grade4.math;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.screens.CardRewardFragment;
import com.pelrotia.app.grade4.math.screens.CardScratchFragment;
import com.pelrotia.app.grade4.math.screens.CardStartupFragment;
import com.pelrotia.app.grade4.math.screens.ModalFragment;
import com.pelrotia.app.grade4.math.screens.PowerUpEmailFragment;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;
import com.pelrotia.app.grade4.math.widget.BaseFragmentActivity;

public class GameActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Reset in finish and not read anywhere in this class.
     */
    private static boolean firstRun = true;
    private ViewGroup popupLayout;
    private Button actionButton;
    /**
     * The step whose submit, allowsBack and createNextScreen drive the button and back handling.
     */
    private ModalFragment currentStep;
    private RelativeLayout mainLayout;

    /**
     * With a stored power-up, shows the reward card if a campaign reward is pending and the
     * startup card otherwise. Without one, shows the scratch card once the POWER_UP_EMAIL
     * preference is true and the email step before that.
     */
    private void showInitialScreen() {
        QuizDao quizDao = new QuizDao(this);
        ModalFragment initialStep;
        if (quizDao.getPowerUp() != null) {
            if (CampaignObservable.hasPendingReward(this)) {
                initialStep = new CardRewardFragment();
            } else {
                initialStep = new CardStartupFragment();
            }
        } else {
            if (Preferences.getInstance(this).getBoolean(Preferences.PrefKey.POWER_UP_EMAIL, false)) {
                initialStep = new CardScratchFragment();
            } else {
                initialStep = new PowerUpEmailFragment();
            }
        }
        showStep(initialStep);
    }

    private void bindViews() {
        popupLayout = (RelativeLayout) findViewById(R.id.rlPopup);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        actionButton = (Button) findViewById(R.id.action);
    }

    /**
     * A null step ends the flow through onBackPressed. If the current step forbids back, the
     * activity stays on that step.
     */
    public void showStep(ModalFragment fragment) {
        if (fragment == null) {
            onBackPressed();
        } else {
            currentStep = fragment;
            // The popup is resized from the step's own dimensions before the fragment replaces the
            // previous one.
            popupLayout.getLayoutParams().height = fragment.getModalHeight(getResources());
            popupLayout.getLayoutParams().width = fragment.getModalWidth(getResources());

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // All four animation ids are 0, so steps switch without any transition.
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.replace(R.id.mainLayout, fragment);
            transaction.commit();

            // Runs the commit at once, so the new fragment is already in mainLayout when the
            // gravity and button label are updated.
            getFragmentManager().executePendingTransactions();
            mainLayout.setGravity(fragment.getContentGravity());

            actionButton.setText(fragment.getButtonLabel());
        }
    }

    @Override
    public void finish() {
        super.finish();
        firstRun = true;
    }

    /**
     * Back is ignored entirely unless a step is shown and that step allows it. The close button
     * and a null next step both go through this check.
     */
    @Override
    public void onBackPressed() {
        if (currentStep != null && currentStep.allowsBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        bindViews();

        // Both the close button and the action button report to onSingleClick.
        View[] clickableViews = {findViewById(R.id.close), actionButton};
        for (View v : clickableViews) {
            v.setOnClickListener(this);
        }

        showInitialScreen();
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        switch (view.getId()) {
            case R.id.close:
                onBackPressed();
                break;

            // A step that fails submit stays on screen. A step that passes moves to whatever
            // createNextScreen returns, and null there means closing.
            case R.id.action:
                if (currentStep != null && currentStep.submit()) {
                    showStep(currentStep.createNextScreen());
                }
                break;
        }
    }

}
