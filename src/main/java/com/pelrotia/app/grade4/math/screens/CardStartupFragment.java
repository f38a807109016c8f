/*
 * Serves as the opening modal step of the card game. It inflates the startup layout with content
 * centered horizontally and labels its button with the play string. Its submit step always
 * succeeds, so pressing the button moves straight on to a new ContestEmailFragment.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.R;

public class CardStartupFragment extends ModalFragment {

    private ImageView startUpImage;

    public CardStartupFragment() {
        super();
    }

    @Override
    public ModalFragment createNextScreen() {
        return new ContestEmailFragment();
    }

    @Override
    public boolean submit() {
        // Nothing on this screen needs checking, so returning true always lets the flow go on to
        // the next screen.
        return true;
    }

    @Override
    public String getButtonLabel() {
        return this.getString(R.string.play);
    }

    @Override
    public int getContentGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_startup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the superclass call so the name is already set while that call runs.
        trackingName = "Card Start up";
        super.onViewCreated(view, savedInstanceState);
        startUpImage = (ImageView)view.findViewById(R.id.startUp);
    }
}
