/*
 * Popup that reports its outcome as the activity result: RESULT_OK when Let's Go is clicked and
 * RESULT_CANCELED on back. Any other view that reaches onSingleClick finishes the popup without
 * setting a result here.
 */
package com.pelrotia.app.grade4.math;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

/**
 * Displays the Ready popup.
 * This activity supports the clicks on:
 * - the button Let's Go.
 *
 */
public class ReadyPopupActivity extends CloseableActivity implements View.OnClickListener {

    private ButtonColorFilter letsGoButton;

    @Override
    protected void setupCloseButton() {
        // The layout must already be set, because the Let's Go button is looked up in it; onCreate
        // calls this right after setContentView.
        super.setupCloseButton();
        letsGoButton = (ButtonColorFilter) findViewById(R.id.imageViewLetsGo);
        letsGoButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.ready_popup_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_ready);
        setupCloseButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only tablet layouts get the default typeface on the ready text.
        if (DisplayUtils.isTablet()) {
            ((TextView) findViewById(R.id.readyText)).setTypeface(FontUtils.getDefaultTypeface());
        }
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        if (v.getId() == R.id.imageViewLetsGo) {
            setResult(RESULT_OK);
        }
        finish();
    }

}
