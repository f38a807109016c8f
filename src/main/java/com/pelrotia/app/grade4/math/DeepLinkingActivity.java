/*
 * Activates a license from a code delivered in the launching intent, either as a "code" extra or
 * as a code query parameter of the intent's data URI. onCreate finds the code and starts a
 * LicenseChecker request. The checker later calls update, which stops observing, drops the checker
 * and reports success, an error or a message. The screen does not finish itself in any of these
 * cases.
 */
package com.pelrotia.app.grade4.math;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import com.pelrotia.app.grade4.math.util.api.LicenseChecker;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeepLinkingActivity extends NavigationActivity implements Observer {

    private LicenseChecker licenseManager;

    /**
     * Parse the query parameters of the intent's data URI.
     *
     * @param uri The URI.
     * @return the list of params, or null if the URI could not be parsed.
     */
    private List<NameValuePair> parseQuery(Uri uri) {
        // Stays null when the data string is not a valid URI, and the caller then skips the query.
        List<NameValuePair> params = null;
        try {
            // Parses getIntent().getData() as a java.net.URI, the form URLEncodedUtils accepts;
            // the uri argument carries the same value from onCreate.
            URI newUri = new URI(getIntent().getData().toString());
            params = URLEncodedUtils.parse(newUri, "UTF-8");
        } catch (URISyntaxException e) {
        }
        return params;
    }

    private void activateCode(String licenceCode) {
        // Each requested code gets a new checker, observed by this activity.
        licenseManager = new LicenseChecker(this);
        licenseManager.addObserver(this);
        licenseManager.requestLicense(licenceCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A code in the extras takes precedence over the URI. In the query, the first param whose
        // name is "code" is used.
        if (getIntent() != null) {
            // A "code" extra takes precedence over the URI; extras without it fall through to the
            // query check.
            if (getIntent().getExtras() != null) {
                String licenceCode = getIntent().getExtras().getString("code");
                if (licenceCode != null) {
                    activateCode(licenceCode);
                    return;
                }
            }

            if (getIntent().getData() != null) {
                List<NameValuePair> params = parseQuery(getIntent().getData());
                if (params != null) {
                    // Example: a query of code=A1&code=B2 activates A1 only; names are matched
                    // exactly, so Code=A1 is ignored.
                    for (NameValuePair p : params) {
                        if (p.getName().equals("code")) {
                            activateCode(p.getValue());
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Deregistering first means each request has its result handled once.
        licenseManager.deleteObserver(this);
        licenseManager = null;

        // Uses the same three-way split as the license popup: any other non-null object is an
        // error, null is success, and a StringBuilder is shown as text with no dismiss listener.
        if (data != null && !(data instanceof StringBuilder)) {
            DialogHelper.showError(this, data);
        } else if (data == null) {
            Toast.makeText(this, getString(R.string.license_activated), Toast.LENGTH_SHORT).show();
        } else if (data instanceof StringBuilder) {
            DialogHelper.showMessageDialog(this, ((StringBuilder) data).toString(), null);
        }
    }
}
