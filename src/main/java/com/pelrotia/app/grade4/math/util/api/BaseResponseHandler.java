/*
 * Adapts loopj's byte callbacks to string-based hooks. A success body becomes a string that goes
 * through handleSuccess to handleBody. A failure passes its body, or "" when there is none, to the
 * two-argument handleError, which forwards to the one-argument form. Subclasses override whichever
 * level they need, and every hook does nothing by default.
 */
package com.pelrotia.app.grade4.math.util.api;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class BaseResponseHandler extends AsyncHttpResponseHandler
{
	public void handleSuccess(int statusCode, String body)
	{
		handleBody(body);
	}

	public void handleError(Throwable error)
	{

	}

	public void handleError(Throwable error, String body)
	{
		handleError(error);
	}

	public void handleBody(String body)
	{

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		if (responseBody != null)
		{
			// new String(byte[]) decodes with the platform default charset.
			handleError(error, new String(responseBody));
		}
		else
		{
			handleError(error, "");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		handleSuccess(statusCode, new String(responseBody));
	}

}
