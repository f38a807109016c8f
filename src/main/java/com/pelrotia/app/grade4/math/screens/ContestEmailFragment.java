/*
 * Contest version of the email form. It links the rules text to the banner of the Campaign loaded
 * from QuizDao, uses a taller contest modal height, hides the contest title, and shows the send
 * section with the join-contest message.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;

public class ContestEmailFragment extends EmailFragment {

    private Campaign contest;

    @Override
    public int getModalHeight(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.gameModalEmailContestHeight);
    }

    @Override
    protected int getAcceptLabelRes() {
        return R.string.read_and_accept;
    }

    @Override
    protected int getRulesTitleRes() {
        return R.string.game_rules;
    }

    @Override
    protected String getRulesUrl() {
        return contest.getBanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists; getRulesUrl reads this campaign's banner when the rules
        // link is tapped.
        contest = new QuizDao(getActivity()).getPowerUp();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The shared form is bound by super first; these visibility settings are the reverse of
        // PowerUpEmailFragment's.
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.contestTitle).setVisibility(View.GONE);
        getView().findViewById(R.id.emailSend).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.contestMessage)).setText(R.string.join_email_contest);
    }
}
