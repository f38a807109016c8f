/*
 * Final screen of the scratch-card flow: it has no next screen, submit always succeeds and its
 * content is centered. While a reward is pending it shows only the claim deadline, built from
 * today's day and month and the stored deadline. Otherwise it shows the congratulation and the
 * contest email. In both cases the activity's shared action button is hidden and its click
 * listener removed.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.api.CampaignObservable;

import java.text.MessageFormat;
import java.util.Calendar;

public class CardRewardFragment extends ModalFragment {

    @Override
    public ModalFragment createNextScreen() {
        return null;
    }

    @Override
    public boolean submit() {
        return true;
    }

    @Override
    public String getButtonLabel() {
        return "";
    }

    @Override
    public int getContentGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated runs, so the value is already in place for the base
        // class.
        trackingName = "Card Reward";
        super.onViewCreated(view, savedInstanceState);
        TextView congrats = (TextView) view.findViewById(R.id.congrats);
        TextView deadline = (TextView) view.findViewById(R.id.deadline);
        TextView email = (TextView) view.findViewById(R.id.email);

        if (CampaignObservable.hasPendingReward(getActivity())) {
            Calendar today = Calendar.getInstance();
            email.setVisibility(View.GONE);
            congrats.setVisibility(View.GONE);
            deadline.setVisibility(View.VISIBLE);
            // The arguments fill MessageFormat's numbered placeholders in the order day, month,
            // deadline.
            deadline.setText(MessageFormat.format(getString(R.string.reclamation_deadline),
                    DateFormats.formatDay(today), DateFormats.formatMonth(today),
                    CampaignObservable.getDeadline(getActivity())));
        } else {
            deadline.setVisibility(View.GONE);
            email.setVisibility(View.VISIBLE);
            congrats.setVisibility(View.VISIBLE);
            email.setText(getString(R.string.contest_confirmation_email,
                    CampaignObservable.getContestEmail(getActivity())));
        }

        // The action button belongs to the activity layout, not this fragment's view, so it is
        // looked up there.
        View actionView = getActivity().findViewById(R.id.action);
        actionView.setOnClickListener(null);
        actionView.setVisibility(View.GONE);
    }
}
