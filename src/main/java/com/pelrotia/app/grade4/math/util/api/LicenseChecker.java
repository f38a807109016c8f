/*
 * Manages the app's licence by sending an AES-encrypted licence request that carries a
 * per-instance nonce. It decrypts the reply and either stores the expiration in preferences or
 * stamps it onto downloaded content records. The static licensed flag is derived from the stored
 * expiration timestamp through remainingDays and daysUntil. init, hasExpiredLicense, clearLicense
 * and the preference branch of a successful reply recompute that flag, while grantTwoWeekLicense
 * sets it directly. requestLicense has to run first, because it records the licence code that the
 * reply handler later saves. Observers learn the outcome through finish: null, an error string, or
 * the collected content names.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKey2;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;

import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseChecker extends ApiClient {
    private static final String logTag = LicenseChecker.class.toString();

    /**
     * Null until init or another refresh runs; after that, true only while the stored expiration
     * leaves at least one remaining day.
     */
    public static Boolean licensed = null;

    /**
     * Created once per instance and sent with the request; a reply is accepted only if it echoes
     * this value.
     */
    private final String nonce;
    /**
     * Set by requestLicense and read when the reply is applied, so it must be set before the
     * request goes out.
     */
    private String licenseCode;

    public LicenseChecker(Context context) {
        super(context, "text/plain");

        nonce = NonceGenerator.generateNonce();
    }

    /**
     * Takes epoch milliseconds as text, divides the time left by one day with truncation, adds one
     * and floors at 0. Example: 1.5 days ahead gives 1 + 1 = 2; half a day behind truncates to 0
     * and still gives 1; two days behind gives -2 + 1, clamped to 0. Null gives 0, and text that
     * Long.decode cannot read throws NumberFormatException.
     */
    public static long daysUntil(String expirationTime) {
        if (expirationTime != null) {
            Date now = new Date();
            Long expiration = Long.decode(expirationTime);

            return Math.max((expiration - now.getTime()) / (24*60*60*1000) + 1, 0);
        }

        return 0;
    }

    /**
     * Gets remaining days until the license expires
     * @param context the context
     * @return remaining days to expiration
     */
    public static long remainingDays(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        String expiration = prefs.getString(PrefKey2.LICENSE_EXPIRATION, null);

        return daysUntil(expiration);
    }

    /**
     *  Refresh the licensed flag
     * @param context the context
     * @return true if the App is licensed
     */
    public static boolean refreshLicenseStatus(Context context) {
        // A null stored expiration gives 0 days and so false.
        licensed = remainingDays(context) > 0;

        return licensed;
    }

    /**
     * Sets the licensed flag from the stored licence at start-up
     * @param context the context
     */
    public static void init(Context context) {
        refreshLicenseStatus(context);
    }

    /**
     * Save the new expiration date internally
     *
     * @param expiration the new expiration date
     */
    private void applyExpiration(String expiration) {
        applyLicenseEntries(expiration, null);
    }

    /**
     * Parses the server date with DateFormats.dateFormat and re-encodes it as epoch milliseconds
     * before anything is written. With ids it stamps each matching download record; otherwise it
     * stores the licence in preferences. Any exception, including a date that does not parse, is
     * only logged, and finish is not called on that path.
     */
    private void applyLicenseEntries(String expiration, List<String> ids) {
        // Validate the date format before saving it.
        try {
            SimpleDateFormat df = DateFormats.dateFormat();
            expiration = String.valueOf(df.parse(expiration).getTime());

            if (ids != null) {
                DownloadDao downloadDao = new DownloadDao(context);

                // Gets a newline before each licensed content name and is handed to finish as the
                // result; it stays empty when no id matched.
                StringBuilder licensedContent = new StringBuilder();
                try {
                    // The lock covers every lookup and update, and releaseLock in finally runs on
                    // every exit from the block.
                    downloadDao.acquireLock();
                    for (String id: ids) {
                        Content content = downloadDao.findByUniqueId(id);
                        if (content != null) {
                            Logger.warning(logTag, content.getName());
                            licensedContent.append("\n" + content.getName());
                            // code receives the expiration in epoch milliseconds and altCode
                            // receives the licence code recorded by requestLicense.
                            content.setCode(expiration);
                            content.setAltCode(licenseCode);
                            downloadDao.update(content);
                        }
                    }
                } catch (InterruptedException e) {
                } finally {
                    downloadDao.releaseLock();
                }
                finish(licensedContent);
            }
            else {
                // The global licence is stored only when the reply lists no contents.
                preferences.putString(PrefKey2.LICENSE_CODE, licenseCode);
                preferences.putString(PrefKey2.LICENSE_EXPIRATION, expiration);

                // Recomputes the flag from the value just saved, so an expiration already past
                // reports license_expired instead of null.
                refreshLicenseStatus(context);
                finish(licensed ? null : context.getString(R.string.license_expired));
            }
        } catch (Exception e) {
            Logger.info(logTag, "Error :"+e);
        }
    }

    /**
     * Returns false without sending when canSend() refuses; otherwise it returns true, even if
     * building the JSON failed and nothing was posted.
     */
    public Boolean requestLicense(String licenseCode) {
        if (!canSend()) {
            return false;
        }

        try {
            JSONObject licenseParams = new JSONObject();
            this.licenseCode = licenseCode;

            licenseParams.put("license_code", licenseCode);
            licenseParams.put("device_uid", deviceId());
            licenseParams.put("application_uid", applicationUid());
            licenseParams.put("nonce", nonce);

            String url = "license_access";

            postLicenseRequest(url, licenseParams, new LicenseResponseHandler());
        } catch (JSONException e) {
            Logger.error(logTag, "Error while creating JSONObject", e);
        } catch (UnsupportedCharsetException e) {
            Logger.info(logTag, "Error while creating request");
        }

        return true;
    }

    /**
     * Serialises the parameters, AES-encrypts them with the licence key and IV, and posts the
     * ciphertext as UTF-8 text/plain to baseUrl plus the relative path.
     */
    private void postLicenseRequest(String url, JSONObject licenseParams, LicenseResponseHandler handler) {
        final String plainTextJson = licenseParams.toString();
        final String encryptedJson = AesCipher.encryptWithKeys(plainTextJson, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);

        url = baseUrl + url;

        post(url, new StringEntity(encryptedJson, "UTF-8"), "text/plain", handler);
    }

    private class LicenseResponseHandler extends EncryptedJsonHandler {
        private final String logTag = LicenseResponseHandler.class.toString();

        @Override
        public String decrypt(String encryptedBody) {
            return AesCipher.decryptWithKeys(encryptedBody, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
        }

        @Override
        public void handleJson(JSONObject responseBody) {
			String message = context.getString(R.string.license_error);
            try {
                // Status 0 is success, and 3 and 4 map to their own messages. Any other status, a
                // nonce mismatch or unreadable JSON keeps the license_error default.
                switch (responseBody.getInt("status")) {
                    case 0:
                        // A reply that does not echo this instance's nonce falls through to the
                        // failure path; a missing nonce field throws and is caught below.
                        if (responseBody.getString("nonce").equals(nonce)) {
                            String expirationDate = responseBody.getString("expiration_date");

                            // isNull is true for an absent key as well as for JSON null, so either
                            // case selects the preference branch.
                            if (!responseBody.isNull("contents")) {
                                JSONArray contents = responseBody.getJSONArray("contents");
                                List<String> ids = new ArrayList<>();

                                for (int i = 0; i < contents.length(); i++) {
                                    JSONObject content = contents.getJSONObject(i);
                                    ids.add(content.getString("id"));
                                }

                                applyLicenseEntries(expirationDate, ids);
                            }
                            else {
                                applyExpiration(expirationDate);
                            }
                            return;
                        }
                        break;
					case 3:
						message = context.getString(R.string.license_expired);
						break;
					case 4:
						message = context.getString(R.string.license_dried);
						break;
                }
            } catch (JSONException e) {
                Logger.info(logTag, "Error while parsing json");
            }

            // Every failure path erases the stored expiration and recomputes the flag before
            // reporting the message.
            clearLicense(context);
            finish(message);
        }

        @Override
        public void handleError(Throwable error, String errorMessage) {
            // Picks the server-down message when the device is online and the internet-error
            // message otherwise.
            finish(context.getResources().getString(NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    /**
     * Returns true only when an expiration is stored and no days remain, and clears it in that
     * case. With nothing stored it returns false without touching the flag.
     */
    public static boolean hasExpiredLicense(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        String expiration = prefs.getString(PrefKey2.LICENSE_EXPIRATION, null);

        if (expiration != null) {
            boolean valid = refreshLicenseStatus(context);

            if (!valid) {
                clearLicense(context);
            }

            return !valid;
        }

        return false;
    }

    private static void clearLicense(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        prefs.putString(PrefKey2.LICENSE_EXPIRATION, null);
        refreshLicenseStatus(context);
    }

    public void grantTwoWeekLicense() {
        // The product is computed in int, and 1,209,600,000 ms fits below Integer.MAX_VALUE. No
        // licence code is stored, and daysUntil later reports 14 for this value.
        long twoWeeksInMs = 1000 * 60 * 60 * 24 * 7 * 2;
        long endTime = System.currentTimeMillis() + 1*twoWeeksInMs;
        Date expirationDate = new Date(endTime);
        preferences.putString(PrefKey2.LICENSE_EXPIRATION, String.valueOf(expirationDate.getTime()));
        licensed = true;
    }
}
