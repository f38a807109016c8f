/*
 * Intercepts the chapter unlock action: when access is pending or expired it acknowledges that
 * state and shows the matching dialog, with pending taking precedence. Otherwise it keeps the
 * default unlock.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

/**
 * Chapter list that shows an access warning instead of the default unlock action when needed
 */
public class ObbCheckFragment extends ChapterListFragment {

    @Override
    public void onUnlockClicked() {
        boolean pending = AccessChecker.isPending(getActivity());
        boolean expired = AccessChecker.isExpired(getActivity());
        if (expired || pending) {
            AccessChecker.acknowledge(getActivity());
            if (pending) {
                DialogHelper.showPendingDialog(getActivity());
            } else if (expired) {
                DialogHelper.showExpiredDialog(getActivity());
            }
        } else {
            super.onUnlockClicked();
        }
    }

}
