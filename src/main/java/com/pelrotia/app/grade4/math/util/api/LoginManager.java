/*
 * Logs a player in with two requests. A GET fetches a server nonce, then a JSON POST to the login
 * URL sends a hash of that nonce with a secret decrypted from resources, plus the username and
 * password. login() guards with requestInFlight and a 60-second timeout. The handlers and the
 * timeout all end in finish(Object), which clears the flag, notifies observers and cancels pending
 * work. A successful reply stores the login expiration, the linked player id and the credentials,
 * which isPlayerLinked, isLoginExpired and logoutIfExpired later read.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.app.Activity;
import cz.msebera.android.httpclient.entity.StringEntity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.screens.LoginFragment;
import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKey2;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.HashUtils;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends ApiClient {
    private final String logTag = LoginManager.class.getName();

    private final String
            nonceKey = "nonce",
            authTokenKey = "authenticity_token",
            loginKey = "login",
            passwordKey = "password",
            statusKey = "status",
            okValue = "ok",
            messageKey = "message",
            userKey = "user",
            idKey = "id",
            firstNameKey = "first_name",
            expirationDateKey = "login_expiration_date";

    /**
     * baseUrl hides ApiClient's field of the same name and holds that value plus
     * "login_services/"; secretKey feeds the authenticity token.
     */
    private final String baseUrl,
            secretKey,
            nonceUrl,
            loginUrl;

    public LoginManager(Activity activity) {
        super(activity);

        // Form API URLs
        baseUrl = super.baseUrl + "login_services/";
        String loginProvider = activity.getResources().getString(R.string.login_provider);

        // deriveSecret throws StringIndexOutOfBoundsException if the decrypted text is shorter
        // than the prefix, so construction fails in that case.
        secretKey = deriveSecret(activity);
        nonceUrl = baseUrl + loginProvider + "/nonce";
        loginUrl = baseUrl + loginProvider + "/login";
    }

    /**
     * player_id -1 makes isPlayerLinked false, and the empty expiration makes isLoginExpired true.
     * Credentials are kept when clearUserData is false, as logoutIfExpired requests.
     */
    void clearLoginData(boolean clearUserData) {
        preferences.putLong("player_id", -1L);
        preferences.putString(PrefKey2.LOGIN_EXPIRATION, "");
        if (clearUserData) {
            preferences.putString(PrefKey2.LOGIN_PASSWORD, "");
            preferences.putString(PrefKey2.LOGIN_USER, "");
        }
    }

    public static boolean isLoginConfigured(Context context) {
        String provider = context.getString(R.string.login_provider);
        return !provider.equals("");
    }

    private String deriveSecret(Context context) {
        // The stored value is encrypted; after decryption a prefix as long as the application uid
        // (or "testandroid") is cut off to obtain the secret.
        String defaultSecret = context.getResources().getString(R.string.login_secret);
        // Example: on a test device the 11 characters of "testandroid" are cut from the front of
        // the decrypted text.
        String key = FeatureFlags.isTestDevice() ? "testandroid" : context.getResources().getString(R.string.application_uid);
        String secretString = AesCipher.decryptWithKeys(defaultSecret, ApiKeys.XML_ENC_KEY.value, ApiKeys.XML_ENC_IV.value).substring(key.length());

        return secretString;
    }

    // Save the user name and password in the preferences
    private void saveCredentials(String username, String password) {
        preferences.putString(PrefKey2.LOGIN_USER, username);
        preferences.putString(PrefKey2.LOGIN_PASSWORD, password);
    }

    public String getLoginUser() {
        return preferences.getString(PrefKey2.LOGIN_USER, null);
    }

    public String getLoginPassword() {
        return preferences.getString(PrefKey2.LOGIN_PASSWORD, null);
    }

    private class NonceResponseHandler extends StatusJsonHandler {
        private final String username, password;

        public NonceResponseHandler(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void handleSuccess(int statusCode, JSONObject responseBody) {
            // Any status other than 200 ends the attempt as server down before the body is read.
            if (statusCode != 200) {
                finish(context.getResources().getString(R.string.pelrotia_down));
            } else {
                try {
                    if (responseBody.isNull(nonceKey)) {
                        finish(context.getResources().getString(R.string.authentication_server_down));
                    } else {
                        String nonce = responseBody.getString("nonce");

                        JSONObject parametersBody = new JSONObject();
                        // The token is HashUtils.hash of the nonce followed by the secret, so each
                        // token is tied to one nonce.
                        parametersBody.put(authTokenKey, HashUtils.hash(nonce + secretKey));
                        parametersBody.put(loginKey, username);
                        parametersBody.put(passwordKey, password);

                        // The reply handler carries the credentials so they are saved only after
                        // the server accepts them.
                        post(loginUrl, new StringEntity(parametersBody.toString(), "UTF-8"), "application/json", new LoginResponseHandler(username, password));
                    }
                } catch (JSONException e) {
                    Logger.info(logTag, "Error while parsing json");
                    finish(context.getResources().getString(R.string.pelrotia_down));
                }
            }
        }

        @Override
        public void handleError(Throwable error, String errorMessage) {
            finish(context.getResources().getString(NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    private class LoginResponseHandler extends StatusJsonHandler {
        private final String username, password;

        public LoginResponseHandler(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void handleSuccess(int statusCode, JSONObject responseBody) {
            if (statusCode != 200) {
                finish(context.getResources().getString(R.string.pelrotia_down));
            } else {
                Logger.warning(logTag, "Login response + " + responseBody.toString());
                try {
                    // A status other than "ok" passes the server's own message to observers. A
                    // missing status or message field throws and lands in the JSONException
                    // branch.
                    if (!responseBody.getString(statusKey).equals(okValue)) {
                        finish(responseBody.getString(messageKey));
                        return;
                    }

                    JSONObject player = responseBody.getJSONObject(userKey);
                    SimpleDateFormat df = DateFormats.dateFormat();

                    // Stored as epoch milliseconds, the form isLoginExpired reads back.
                    preferences.putString(PrefKey2.LOGIN_EXPIRATION, String.valueOf(df.parse(responseBody.getString(expirationDateKey)).getTime()));
                    // Without a server id the local user is looked up by first name; with one, a
                    // user with that name and id is fetched or created.
                    preferences.putLong("player_id", player.isNull(idKey) ? new UserDao(context).findUserIdByName(player.getString(firstNameKey)) : new UserDao(context).getOrCreateUserId(player.getString(firstNameKey), player.getInt(idKey)));

                    saveCredentials(username, password);
                    finish();
                } catch (JSONException e) {
                    Logger.info(logTag, "Error while parsing json");
                    finish(context.getResources().getString(R.string.pelrotia_down));
                } catch (ParseException e) {
                    Logger.info(logTag, "Error while parsing date");
                    finish(context.getResources().getString(R.string.pelrotia_down));
                }
            }
        }

        @Override
        public void handleError(Throwable error, String errorMessage) {
            finish(context.getResources().getString(NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    /**
     * context must be a NavigationActivity, otherwise the cast throws ClassCastException.
     */
    final void openNavigation() {
        ((NavigationActivity)context).showFragmentExit(LoginFragment.create());
    }

    @Override
    protected void finish(Object error) {
        // With no observers nothing here runs, so requestInFlight stays true and login() keeps
        // returning false.
        if (countObservers() >= 1) {
            requestInFlight = false;
            setChanged();
            notifyObservers(error);
            // Removing every callback also drops the pending LoginTimeoutTask, so the timeout does
            // not fire after an earlier end.
            handler.removeCallbacksAndMessages(null);
            client.cancelRequests(context, true);
        }
    }

    /**
     * Returns false when a request is already running, or when the device is offline, after
     * showing the no-network dialog. Otherwise it clears all stored login data, credentials
     * included, before starting.
     */
    public boolean login(String name, String password) {
        if (!requestInFlight) {
            if (!NetworkUtils.isOnline(context)) {
                DialogHelper.showNoNetworkDialog(context);

                return false;
            }

            clearLoginData(true);
            requestInFlight = true;
            client.get(context, nonceUrl, new NonceResponseHandler(name, password));
            // After 60000 ms the timeout calls finish(), which passes null to observers.
            handler.postDelayed(new LoginTimeoutTask(this), 60000L);
            return true;
        }

        return false;
    }

    @Override
    protected void finish() {
        finish(null);
    }

    public String getLostPasswordUrl() {
        return context.getResources().getString(R.string.lost_password_url);
    }

    public String getLoginDescriptionUrl() {
        return context.getResources().getString(R.string.login_description_url);
    }

    public boolean isPlayerLinked() {
        long playerId = Preferences.getInstance(context).getLong("player_id");
        // Ids of 0 or below, such as the -1 written by clearLoginData, count as unlinked without a
        // database lookup.
        return playerId > 0 ? new UserDao(context).hasUser(playerId) : false;
    }

    /**
     * Counts as expired unless a linked player has a numeric expiration that has not yet passed.
     * Example: an empty value or unparsable text gives true; a timestamp one hour ahead gives
     * false.
     */
    private boolean isLoginExpired() {
        if (isPlayerLinked()) {
            String loginExpiration = preferences.getString(PrefKey2.LOGIN_EXPIRATION, null);

            if (loginExpiration != null && loginExpiration.length() >= 1) {
                try {
                    Long loginTimestamp = Long.valueOf(loginExpiration);

                    return System.currentTimeMillis() > loginTimestamp;
                } catch (Exception ex) {
                    Logger.info(logTag, "Error while parsing login_expiration");
                }
            }
        }

        return true;
    }

    public void logoutIfExpired() {
        if (isLoginExpired()) {
            clearLoginData(false);
        }
    }

    public void confirmLogout() {
        // The negative button has a null listener, so only the positive answer clears data and
        // navigates.
        new AlertDialog.Builder(context).setMessage(R.string.logout_message).setPositiveButton(R.string.yes, new LogoutClickListener(this)).setNegativeButton(R.string.no, null).show();
    }
}
