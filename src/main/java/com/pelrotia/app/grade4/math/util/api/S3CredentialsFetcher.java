/*
 * Requests temporary storage credentials by AES-encrypting this instance's nonce followed by the
 * device identifier. The ciphertext is posted as text/plain to the PAPERBOY endpoint, and the
 * reply is decrypted with the same key and IV. A reply is accepted only when its status is "ok"
 * and it echoes the nonce. Observers then receive a BasicSessionCredentials built from its three
 * fields. Every other outcome, including a network error, ends with finish() and no credentials.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

public class S3CredentialsFetcher extends ApiClient {
    private static final String logTag = S3CredentialsFetcher.class.getName();

    /**
     * Fixed when the object is built, so each instance matches replies only to its own request.
     */
    private final String nonce = NonceGenerator.generateNonce();

    public S3CredentialsFetcher(Context context) {
        super(context, "text/plain");
    }

    public void fetchS3Credentials() {
        try {
            String plainText = nonce + FeatureFlags.getIdentifier();
            String encryptedText = AesCipher.encryptWithKeys(plainText, ApiKeys.S3_CREDENTIALS_KEY.value, ApiKeys.S3_CREDENTIALS_IV.value);
            String endpoint = ApiKeys.PAPERBOY.value + "s3_token_credentials";
            post(endpoint,
                    new StringEntity(encryptedText, "UTF-8"),
                    "text/plain",
                    new CredentialsResponseHandler());
        } catch (UnsupportedCharsetException e) {
            Logger.info(logTag, "Error while creating request");
        }
    }

    private class CredentialsResponseHandler extends EncryptedJsonHandler {
        @Override
        public String decrypt(String encryptedBody) {
            return AesCipher.decryptWithKeys(encryptedBody, ApiKeys.S3_CREDENTIALS_KEY.value, ApiKeys.S3_CREDENTIALS_IV.value);
        }

        @Override
        public void handleSuccess(int statusCode, JSONObject responseBody) {
            try {
                // The isNull guards make a missing status or nonce fail the check instead of
                // throwing.
                if (!responseBody.isNull("status") &&
                        responseBody.getString("status").equals("ok") &&
                        !responseBody.isNull("nonce") &&
                        responseBody.getString("nonce").equals(nonce)) {

                    // A missing credential field throws JSONException, which is caught and
                    // ignored, so control falls through to finish().
                    BasicSessionCredentials creds = new BasicSessionCredentials(
                            responseBody.getString("access_key_id"),
                            responseBody.getString("secret_access_key"),
                            responseBody.getString("session_token")
                    );
                    finish(creds);
                    return;
                }
            } catch (JSONException e) { }

            finish();
        }

        @Override
        public void handleError(Throwable error, String errorMessage) {
            finish();
        }
    }
}
