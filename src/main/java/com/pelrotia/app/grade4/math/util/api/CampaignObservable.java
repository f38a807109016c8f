/*
 * Runs a prize-draw contest against the server and keeps contest state in preferences.
 * enterContest posts device, application, contest id and stored email, encrypted with the contest
 * key pair, to draw_register. On a win (status 4) DrawHandler stores the returned token and prize;
 * otherwise it clears the contest. Either way it calls finish, so observers get the prize or null.
 * claimReward is allowed only while a token exists and the deadline is still ahead; it posts the
 * token to draw_reward, and RewardHandler clears the token and reports null, a duplicate message
 * or an error message.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.display.ToastUtils;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.crypto.AesCipher;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignObservable extends ApiClient
{
	public static void setContestEmail(Context context, String email)
	{
		Preferences.getInstance(context).put(Preferences.ContestKey.CONTEST_EMAIL, email);
	}

	public static boolean hasPendingReward(Context context)
	{
		// Needs a non-empty token and a current time before the deadline. After clearContest, or
		// right after a win, the deadline is 0, so the result is false.
		return !getContestToken(context).isEmpty() && System.currentTimeMillis() < getRewardDeadline(context);
	}

	public static String getContestEmail(Context context)
	{
		return Preferences.getInstance(context).get(Preferences.ContestKey.CONTEST_EMAIL);
	}

	private static void setRewardDeadline(Context context, long value)
	{
		Preferences.getInstance(context).put(Preferences.PrefKeyLong.CONTEST_REWARD_DEADLINE, value);
	}

	public static String getContestPrize(Context context)
	{
		return Preferences.getInstance(context).get(Preferences.ContestKey.CONTEST_PRIZE);
	}

	public static void setRewardDeadlineTomorrow(Context context)
	{
		Calendar deadline = Calendar.getInstance();
		// Adding one to Calendar.DATE gives the same time on the next day and rolls over month and
		// year ends.
		deadline.add(Calendar.DATE, 1);
		setRewardDeadline(context, deadline.getTimeInMillis());
	}

	public static Date getDeadline(Context context)
	{
		return new Date(getRewardDeadline(context));
	}

	public static void notifyCampaignChanged(Context context)
	{
		// Broadcasts the COINS_UPDATED app event so listeners refresh.
		BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.COINS_UPDATED);
	}

	private static void setContestPrize(Context context, String value)
	{
		Preferences.getInstance(context).put(Preferences.ContestKey.CONTEST_PRIZE, value);
	}

	/**
	 * Resets token, prize and deadline, after which hasPendingReward is false.
	 */
	public static void clearContest(Context context)
	{
		setContestToken(context, "");
		setContestPrize(context, "");
		setRewardDeadline(context,0);
	}

	private static void setContestToken(Context context, String value)
	{
		Preferences.getInstance(context).put(Preferences.ContestKey.CONTEST_TOKEN, value);
	}

	private static String getContestToken(Context context)
	{
		return Preferences.getInstance(context).get(Preferences.ContestKey.CONTEST_TOKEN);
	}

	private static long getRewardDeadline(Context context)
	{
		return Preferences.getInstance(context).get(Preferences.PrefKeyLong.CONTEST_REWARD_DEADLINE);
	}

	public CampaignObservable(Context context)
	{
		super(context, "text/plain");
	}

	/**
	 * The result only says whether canSend allowed an attempt: it is true even if building or
	 * posting the request threw.
	 */
	public Boolean enterContest(int contestId)
	{
		if (canSend())
		{
			try
			{
				JSONObject parameters = new JSONObject();
				parameters.put("device_uid", deviceId());
				parameters.put("application_uid", applicationUid());
				parameters.put("contest_id", contestId);
				// Sends whatever email setContestEmail last stored.
				parameters.put("email", getContestEmail(context));

				String url = baseUrl + "draw_register";
				postContest(url, parameters, new DrawHandler());
			}
			catch (Exception e)
			{
			}
		}
		else
			return false;

		return true;
	}

	public Boolean claimReward()
	{
		// Both a free, online client and a live token with an unexpired deadline are required.
		if (canSend() && hasPendingReward(context))
		{
			try
			{
				JSONObject parameters = new JSONObject();
				parameters.put("token", getContestToken(context));

				String url = baseUrl + "draw_reward";
				postContest(url, parameters, new RewardHandler());
			}
			catch (Exception e)
			{
			}
		}
		else
			return false;

		return true;
	}

	private void postContest(String url, JSONObject parameters, ContestJsonHandler handler)
	{
		// The JSON is encrypted with the contest key pair and sent as a text/plain string.
		String data = AesCipher.encryptWithKeys(parameters.toString(), ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value);
		post(url, new StringEntity(data, "UTF-8"), "text/plain", handler);
	}
	
	 /**
	  * Decrypts replies with the same contest key pair used for requests, then
	  * EncryptedJsonHandler parses them into JSON.
	  */
	 private class ContestJsonHandler extends EncryptedJsonHandler
	{
		@Override
		public String decrypt(String content)
		{
			return AesCipher.decryptWithKeys(content, ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value);
		}
	}

	private class RewardHandler extends ContestJsonHandler
	{
		private final String logTag = DrawHandler.class.toString();

		@Override
		public void handleError(Throwable error, String statusCode)
		{
			// Observers receive an Integer resource id here but Strings or null elsewhere, so they
			// must handle both types.
			finish(R.string.internet_error);
			Logger.error(logTag, "", error);
		}

		@Override
		public void handleJson(JSONObject object)
		{
			Logger.warning(logTag, object.toString());
			try
			{
				int status = object.getInt("status");
				// getInt runs first, so the token is cleared only when a status was parsed; from
				// then on hasPendingReward is false and the claim cannot be repeated.
				setContestToken(context, "");

				switch (status)
				{
					// Status 0 reports null, status 2 reports the duplicate message, and any other
					// status falls through to the error message below.
					case 0:
						finish();
						return;
					case 2:
						finish(context.getString(R.string.contest_reward_duplicated));
						return;
					default:
				}
			}
			catch (JSONException e)
			{
				Logger.error(logTag, "", e);
			}

			// Reached for an unknown status or an unparseable reply.
			finish(context.getString(R.string.contest_reward_error));
		}
	}

	private class DrawHandler extends ContestJsonHandler
	{
		private final String logTag = DrawHandler.class.toString();

		@Override
		public void handleError(Throwable error, String statusCode)
		{
			finish(R.string.internet_error);
			Logger.error(logTag, "", error);
		}

		@Override
		public void handleJson(JSONObject object)
		{
			Logger.warning(logTag, object.toString());
			try
			{
				int status = object.getInt("status");
				switch (status)
				{
					case 2:
						// Shows a six-second toast (6 * 1000 ms), then breaks out to clear the
						// contest and report null.
						ToastUtils.showToast(context, R.string.contest_limit_reach, 6 * 1000);
						break;
					case 4:
						String token = object.getString("token");
						String prize = object.getString("prize");
						setContestToken(context, token);
						setContestPrize(context, prize);
						// The deadline is set to 0, so hasPendingReward stays false until
						// setRewardDeadlineTomorrow stores a deadline a day ahead.
						setRewardDeadline(context, 0);
						finish(prize);
						return;
					default:
				}
			}
			catch (JSONException e)
			{
				Logger.error(logTag, "", e);
			}

			// Any non-winning status or parse failure ends up here.
			clearContest(context);
			finish();
		}
	}
}
