/*
 * Asks a server whether a user may use the app and blocks until the answer arrives. checkAccess
 * builds a JSON object from the user, device and application ids, encrypts it with the license key
 * pair and posts it through a synchronous client. The inner handler decrypts the reply and writes
 * its integer "status" into the shared field, which checkAccess then compares with 3. The client
 * and the handler both run synchronously, so the reply is handled before post returns and before
 * the status is read.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessChecker extends ApiClient
{
    private static final String TAG = AccessChecker.class.toString();
    /**
     * Starts at 2, so an exception, an error reply, an unparseable body or a missing "status" key
     * never yields 3, and checkAccess returns false.
     */
    private int status = 2;

    @Override
    protected AsyncHttpClient createClient()
    {
        // ApiClient's field initializer calls this during base construction, before this class's
        // constructor body runs, so it must not depend on fields of this class.
        return new SyncHttpClient();
    }

    public AccessChecker(Context context)
    {
        // The request body is ciphertext rather than JSON, so the content type is text/plain.
        super(context, "text/plain");
    }

    public boolean checkAccess(String userId)
    {
        try
        {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("device_uid", deviceId());
            data.put("application_uid", applicationUid());

            String jsonString = AesCipher.encryptWithKeys(data.toString(), ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
            // With the synchronous client this call returns only after the response handler has
            // run.
            post(baseUrl + "application_access", new StringEntity(jsonString, "UTF-8"), "text/plain", new AccessResponseHandler());
        }
        catch (Exception e)
        {
            Logger.error(TAG, "", e);
        }

        // Only status 3 grants access: a reply decrypting to {"status":3} returns true, while
        // {"status":1} or no usable reply returns false.
        return status == 3;
    }

    private class AccessResponseHandler extends EncryptedJsonHandler
    {
        private final String logTag = AccessChecker.AccessResponseHandler.class.toString();

        AccessResponseHandler()
        {
            // Synchronous mode makes the callbacks run on the calling thread, so status is set
            // before checkAccess reads it.
            super.setUseSynchronousMode(true);
        }

        @Override
        public String decrypt(String body)
        {
            return AesCipher.decryptWithKeys(body, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
        }

        @Override
        public void handleError(Throwable error, String body)
        {
            Logger.warning(logTag, body);
        }

        @Override
        public void handleJson(JSONObject json)
        {
            Logger.warning(logTag, "" + json);

            try
            {
                // getInt throws when the key is missing or not numeric, and status then keeps its
                // earlier value.
                status = json.getInt("status");
            }
            catch (JSONException e)
            {
                Logger.error(logTag, "", e);
            }
        }
    }
}
