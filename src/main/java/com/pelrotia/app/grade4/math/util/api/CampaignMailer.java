/*
 * Subscribes an email address to a mailing list by posting {email, mailing_list} JSON to the
 * newsletter service, and records locally whether a subscription is still recent. When write is
 * set, a given email is stored with an expiry one week ahead; a null email is replaced by the
 * stored one. isSubscribed reads those two preference entries back. After a successful reply with
 * write set, the handler clears the stored email and logs an analytics event.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

public class CampaignMailer extends ApiClient
{
	private static final String TAG = CampaignMailer.class.toString();
	private final String subscribeUrl = ApiKeys.PAPERBOY.value + "subscriber/subscribe" ;
	/**
	 * Field initializers run after super(context), so context is already set here.
	 */
	private final Preferences prefs = Preferences.getInstance(context);

	public CampaignMailer(Context context)
	{
		super(context);
	}

	public void subscribe(String email)
	{
		// The one-argument form always writes to preferences.
		subscribe(email,true);
	}
	public void subscribe(String email, boolean write)
	{
		if (write)
		{
			if (email != null)
			{
				// 7*24*60*60*1000 = 604,800,000 ms, which still fits in int arithmetic without
				// overflow.
				final long sevenDays = 7 * 24 * 60 * 60 * 1000;
				long sevenDaysLater= System.currentTimeMillis() + sevenDays ;
				Date dailorBaars = new Date(sevenDaysLater);
				prefs.putLong("dailor baars", dailorBaars.getTime());
				prefs.putString(Preferences.GcmKey.UPLOAD_PARENT_MAIL, email);
			}
			else
			{
				// With write set and no email given, the stored address is sent; with write false,
				// the email is sent exactly as passed.
				email = prefs.getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL,"");
			}
		}
		String listId = context.getResources().getString(R.string.mailinglist_id);
		post(subscribeUrl,new SubscriptionBody(email, listId).toJsonStringEntity(),
				"application/json",new SubscribeHandler(context,write));
	}

	public boolean isSubscribed()
	{
		long currentDate = new Date().getTime();
		// Both conditions must hold: an expiry at or after now and a non-empty stored email. With
		// the default expiry of 0 the result is false.
		return	prefs.getLong("dailor baars", 0L) >= currentDate &&
				prefs.getString(Preferences.GcmKey.UPLOAD_PARENT_MAIL,"").length() > 0;
	}

	private static class SubscriptionBody
	{
		private final String email;
		private final String mailing_list;

		SubscriptionBody(String email, String mailing_list)
		{
			this.email = email;
			this.mailing_list = mailing_list ;
		}

		public StringEntity toJsonStringEntity()
		{
			StringEntity entity = null;
			try
			{
				// Gson names JSON keys after the private fields, so renaming email or mailing_list
				// changes what the server receives.
				entity = new StringEntity(new Gson().toJsonTree(this).toString(), "UTF8");
			}
			catch (UnsupportedCharsetException e) { }
			// Null when the charset is rejected.
			return entity;
		}
	}

	private static class SubscribeHandler extends BaseResponseHandler
	{
		Context context;
		boolean saveEmail;

		public SubscribeHandler(Context context, boolean write)
		{
			this.context = context ;
			this.saveEmail = write;
		}

		@Override
		public void handleError(Throwable error)
		{
			// The base class's two-argument handleError forwards here, so failures reach this log.
			Logger.warning(TAG, "Failed to subscribe to newsletter : " + error);
		}

		@Override
		public void handleBody(String body)
		{
			if (saveEmail)
			{
				// Clears the stored address, so isSubscribed returns false after a successful
				// saved subscription.
				Preferences.getInstance(context).putString(Preferences.GcmKey.UPLOAD_PARENT_MAIL,"");
				AnalyticsHelper.sendButtonEvent(context,"Racolage mail","Racolage mail saved");
			}
			Logger.warning(TAG, "Submited newsletter successfully");
		}
	}
}
