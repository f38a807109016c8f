/*
 * Dialog button handler for the school-mode prompt that opens the school_app_url string in the
 * in-app web view, ignoring which button was pressed.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;

class SchoolUrlClickListener implements DialogInterface.OnClickListener {

    final ContentListFragment owner;

    SchoolUrlClickListener(final ContentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewActvity.openPage(owner.getActivity(), owner.getString(R.string.school_app_url));
    }
}
