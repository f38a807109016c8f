/*
 * Collects a license code in the single-input popup and sends it to a LicenseChecker, whose result
 * comes back through the Observer callback. onSave starts the request only when the device is
 * online. update then picks one of three outcomes by the type of the data object: success, a text
 * message, or an error.
 */
package com.pelrotia.app.grade4.math;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.BaseSinglePopupActivity;

import java.util.Observable;
import java.util.Observer;

public class ActivateLicenseActivity extends BaseSinglePopupActivity implements Observer {

    private LicenseChecker licenseManager;

    @Override
    protected void setupViews() {
        saveButton.setText(R.string.activate);
        summary.setText(getString(R.string.enter_your_license));
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enterLicenseCodeSize));
    }

    @Override
    protected boolean onSave(String input) {

        // Empty input does nothing; any non-empty text is sent without further checks.
        if (!input.isEmpty()) {
            if (NetworkUtils.isOnline(this)) {
                licenseManager.requestLicense(input);
            } else {
                DialogHelper.showNoNetworkDialog(this);
            }
        }

        // Returns false in every case; the outcome is handled later in update, not here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.activate_license_activity));
        super.onCreate(savedInstanceState);


        // Created with the application context and observed by this activity, so that update
        // receives the result.
        licenseManager = new LicenseChecker(getApplicationContext());
        licenseManager.addObserver(this);

        TextView link = (TextView) findViewById(R.id.extraText);
        link.setText(getString(R.string.more_informations));
        link.setOnClickListener(new LicenseLinkClickListener(this));
    }

    @Override
    public void update(Observable observable, Object data) {
        // The tests run in order: any non-null object other than a StringBuilder is an error, null
        // means the license was activated, and a StringBuilder is shown as text.
        if (data != null && !(data instanceof StringBuilder)) {
            DialogHelper.showError(this, data);
        } else if (data == null) {
            Toast.makeText(this, getString(R.string.license_activated), Toast.LENGTH_SHORT).show();
            // Only the success path closes the screen directly; the message dialog gets a
            // FinishDialogListener instead.
            finish();
        } else if (data instanceof StringBuilder) {
            DialogHelper.showMessageDialog(this, ((StringBuilder) data).toString(), new FinishDialogListener(this));
        }
    }
}
