/*
 * Extends the JSON handler for reply bodies that are ciphertext. Subclasses supply decrypt, and
 * both string entry points decrypt first, parse the result as a JSON object and pass it on to the
 * JSON-level hooks. A body that does not parse after decryption is dropped without calling any
 * hook.
 */
package com.pelrotia.app.grade4.math.util.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EncryptedJsonHandler extends StatusJsonHandler
{
    public abstract String decrypt(String body);

    @Override
    public void handleSuccess(int statusCode, String body)
    {
        try
        {
            String decrypted = decrypt(body);
            JSONObject tree = new JSONObject(decrypted);
            // This override replaces the base path through handleBody, so a successful reply
            // reaches handleJson through handleSuccess(int, JSONObject); handleBody runs only when
            // called directly.
            handleSuccess(statusCode, tree);
        }
        catch (JSONException e)
        {
        }
    }

    @Override
    public void handleBody(String body)
    {
        try
        {
            String decrypted = decrypt(body);
            JSONObject tree = new JSONObject(decrypted);
            handleJson(tree);
        }
        catch (JSONException e)
        {
        }
    }
}
