/*
 * Base for screens shown in a game modal: subclasses give the button label, content gravity, next
 * screen and submit logic, and may override the default modal size or the back behaviour. On
 * resume, a trackingName that a subclass has set is sent as an analytics screen view.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Fragment;
import android.content.res.Resources;

import com.pelrotia.app.grade4.math.GameActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;

public abstract class ModalFragment extends Fragment {

    protected String trackingName;

    public abstract String getButtonLabel();

    public abstract int getContentGravity();

    public abstract ModalFragment createNextScreen();

    public int getModalHeight(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.gameModalHeight);
    }

    public int getModalWidth(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.gameModalWidth);
    }

    public boolean allowsBack() {
        return true;
    }

    public abstract boolean submit();

    /**
     * Casts the host activity, so callers need the fragment attached to a GameActivity.
     */
    protected GameActivity getGameActivity() {
        return (GameActivity) super.getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackingName != null) {
            AnalyticsHelper.sendScreenView(getActivity(), trackingName);
        }
    }
}
