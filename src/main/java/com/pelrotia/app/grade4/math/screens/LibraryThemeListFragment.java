/*
 * Theme list for the library variant: both the library button and onUpdate replace the current
 * screen with the content list.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.View;

public class LibraryThemeListFragment extends ThemeListFragment {
    private void showLibrary() {
        getNavigationActivity().showFragmentAppear(ContentListFragment.newInstance());
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        if (view == libraryButton) {
            showLibrary();
        }
    }

    @Override
    public void onUpdate() {
        showLibrary();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The base onViewCreated gives libraryButton no listener, so its clicks only reach
        // onViewClicked once this line has run.
        libraryButton.setOnClickListener(this);
    }
}
