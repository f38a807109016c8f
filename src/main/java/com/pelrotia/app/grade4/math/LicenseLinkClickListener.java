/*
 * Click handler that opens a web page in the embedded browser activity, where the school-mode
 * feature flag picks the school app URL or the license link string resource.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

import com.pelrotia.app.grade4.math.util.FeatureFlags;

class LicenseLinkClickListener
implements View.OnClickListener {
    final ActivateLicenseActivity activity;

    LicenseLinkClickListener(ActivateLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean isSchoolMode = FeatureFlags.isEnabled(activity.getBaseContext(), FeatureFlags.FeatureFlag.SCHOOL_MODE);
        WebViewActvity.openPage(activity, activity.getString(isSchoolMode ? R.string.school_app_url : R.string.license_link));
    }
}
