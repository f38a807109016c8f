/*
 * Theme list for the standalone variant: the library button is hidden and made unclickable, and
 * onUpdate sends the whole task to the background instead of opening another screen.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.View;

public class StandaloneThemeListFragment extends ThemeListFragment {
    @Override
    public void onUpdate() {
        getActivity().moveTaskToBack(true);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        libraryButton.setVisibility(View.GONE);
        libraryButton.setClickable(false);
    }
}
