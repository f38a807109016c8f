/*
 * Shows one detail view for each of the TIME, SWITCH and JOKER power-ups, in that order, inside
 * the list layout, with a close button. On the first resume after installation it shows an
 * explanatory popup and sets POWER_UPS_POPUP, so later resumes skip it.
 */
package com.pelrotia.app.grade4.math;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;
import com.pelrotia.app.grade4.math.widget.PowerDetailView;

public class PowerUpsActivity extends CloseableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getString(R.string.power_ups_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_ups);

        // Views are added in code, so their order here is the order on screen.
        ViewGroup listLayout = (ViewGroup) findViewById(R.id.list);

        PowerDetailView powerDetailView = new PowerDetailView(this);
        powerDetailView.setPower(PowerUpManager.PowerUp.TIME);
        listLayout.addView(powerDetailView);

        powerDetailView = new PowerDetailView(this);
        powerDetailView.setPower(PowerUpManager.PowerUp.SWITCH);
        listLayout.addView(powerDetailView);

        powerDetailView = new PowerDetailView(this);
        powerDetailView.setPower(PowerUpManager.PowerUp.JOKER);
        listLayout.addView(powerDetailView);
        setupCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences preferences = Preferences.getInstance(this);
        // Checked on every resume, not only at creation; once the flag is stored, the popup is not
        // shown again, even if it was dismissed at once.
        if (!preferences.getBoolean(Preferences.PrefKey.POWER_UPS_POPUP, false)) {
            DialogHelper.showPowerUpsPopup(this);
            preferences.putBoolean(Preferences.PrefKey.POWER_UPS_POPUP, true);
        }
    }

}
