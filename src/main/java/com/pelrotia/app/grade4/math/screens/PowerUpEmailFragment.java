/*
 * Email form for the power-up offer, with terms-of-service wording and link; it shows the contest
 * title and hides the send section.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.View;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.Preferences;

public class PowerUpEmailFragment extends EmailFragment {

    /**
     * Returns the parent's result, and only a successful parent submit, which requires being
     * online, also records POWER_UP_EMAIL.
     */
    @Override
    public boolean submit() {
        boolean valid = true;
        if (super.submit()) {
            preferences.putBoolean(Preferences.PrefKey.POWER_UP_EMAIL, true);
        } else {
            valid = false;
        }
        return valid;
    }

    @Override
    protected int getAcceptLabelRes() {
        return R.string.read_and_accept_tos;
    }

    @Override
    protected int getRulesTitleRes() {
        return R.string.terms_of_service;
    }

    @Override
    protected String getRulesUrl() {
        return getString(R.string.terms_of_service_url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.contestTitle).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.emailSend).setVisibility(View.GONE);
    }
}
