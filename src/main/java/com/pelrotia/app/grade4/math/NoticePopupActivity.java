/*
 * Shows a privacy notice popup with a privacy-policy link, a teacher link and an agree button that
 * closes it. showIfNeeded launches it only when the NOTICE_WARNINGS flag is on, no copy is
 * currently open and the notice has never been finished. A static flag blocks a second launch
 * while one is open, and onDestroy records the notice as finished, so shouldShow returns false
 * from then on.
 */
package com.pelrotia.app.grade4.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

public class NoticePopupActivity extends CloseableActivity {

    /**
     * Static, so it is shared across the process. showIfNeeded clears it when launching, and
     * onDestroy sets it again.
     */
    private static boolean canShowPopup = true;

    public static void showIfNeeded(Context context) {
        if (shouldShow(context)) {
            Intent intent = new Intent(context, NoticePopupActivity.class);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
            canShowPopup = false;
        }
    }

    /**
     * Looks up views of activity_notice, so it has to follow setContentView in onCreate.
     */
    @Override
    protected void setupCloseButton() {
        super.setupCloseButton();

        TextView cookieLink = (TextView)findViewById(R.id.cookies_link);
        // The notice text is formatted with the policy URL and rendered as HTML.
        // LinkMovementMethod makes the links in it tappable.
        cookieLink.setText(Html.fromHtml(getString(R.string.notice_privacy, getString(R.string.privacy_policy_url))));
        cookieLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView parentLink = (TextView)findViewById(R.id.teacher_link);
        parentLink.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getString(R.string.notice_popup_activity));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);
        setupCloseButton();
    }

    private static boolean shouldShow(Context context) {
        // Flags are initialised here because showIfNeeded can be called before any activity has
        // done it.
        FeatureFlags.init(context);
        return FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.NOTICE_WARNINGS) && canShowPopup && !Preferences.getInstance(context).getBoolean(Preferences.PrefKey.HAS_FINISHED_NOTICE_POPUP, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destruction, including closing without agreeing, marks the notice as finished.
        canShowPopup = true;

        Preferences.getInstance(getApplicationContext()).putBoolean(Preferences.PrefKey.HAS_FINISHED_NOTICE_POPUP, true);
    }

    @Override
    protected void onSingleClick(View v) {
        super.onSingleClick(v);

        // Agree closes the popup through back handling, which leads to onDestroy recording the
        // notice.
        if(v.getId() == R.id.agree) {
            onBackPressed();
        }
    }
}
