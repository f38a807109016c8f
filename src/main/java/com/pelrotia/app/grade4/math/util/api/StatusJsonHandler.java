/*
 * Parses reply bodies as JSON objects and passes them to handleJson, which subclasses override.
 * Success goes through handleSuccess(int, JSONObject), so a subclass can also see the HTTP status
 * code. A body that is not a JSON object is ignored and no hook runs.
 */
package com.pelrotia.app.grade4.math.util.api;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusJsonHandler extends BaseResponseHandler
{
    @Override
    public void handleSuccess(int statusCode, String content)
    {
        try
        {
            JSONObject tree = new JSONObject(content);
            handleSuccess(statusCode, tree);
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Overload reached from the string form; override it to use the status code together with the
     * parsed tree.
     */
    public void handleSuccess(int statusCode, JSONObject tree)
    {
        handleJson(tree);
    }

    public void handleJson(JSONObject json)
    {

    }

    @Override
    public void handleBody(String content)
    {
        try
        {
            JSONObject tree = new JSONObject(content);
            handleJson(tree);
        }
        catch (JSONException e)
        {
        }
    }
}
