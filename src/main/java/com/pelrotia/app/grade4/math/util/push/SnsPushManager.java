/*
 * Registers a device's push token as an Amazon SNS platform endpoint and subscribes endpoints to
 * topics. Both calls go through one lazily created SNS client held in a static field.
 * registerDevice returns null when SNS rejects the request, and in that case there is no endpoint
 * ARN to pass to subscribe.
 */
package com.pelrotia.app.grade4.math.util.push;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.aws.AwsClients;

public class SnsPushManager {
	private static AmazonSNSClient snsClient = null;
	private static String tag = SnsPushManager.class.getSimpleName();
	
	/**
	 * Creates the client on the first call and returns the same instance on later calls.
	 */
	public static AmazonSNSClient getClient() {
		if (snsClient == null) {
			snsClient = new AwsClients().getSnsClient();
		}
		return snsClient;
	}
	
	/**
	 * Sends the token with the app name attached as custom user data. An AmazonServiceException is
	 * logged and gives null; client-side AmazonClientExceptions are not caught and propagate to
	 * the caller.
	 */
	public static CreatePlatformEndpointResult registerDevice(Context ctxt, String deviceToken) {
        String platformApplicationArn = "arn:aws:sns:us-east-1:000000000000:app/GCM/PLATFORM_APPLICATION";

		FeatureFlags.init(ctxt);
		
		CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
		
		platformEndpointRequest.setCustomUserData(ctxt.getResources().getString(R.string.application_name));
		platformEndpointRequest.setPlatformApplicationArn(platformApplicationArn);
		platformEndpointRequest.setToken(deviceToken);
		
		CreatePlatformEndpointResult platformEndpointResponse = null;
		try {
			platformEndpointResponse = getClient().createPlatformEndpoint(platformEndpointRequest);
		} catch (AmazonServiceException aae) {
			Logger.info(tag, "Could not create platform endpoint: " + aae.toString());
		}
		
		return platformEndpointResponse;
	}
	
	/**
	 * Uses protocol "application", meaning delivery goes to the platform endpoint. Service errors
	 * are not caught here.
	 */
	public static void subscribe(String topicArn, String endpointArn) {
		SubscribeRequest subscribeRequest = new SubscribeRequest(topicArn, "application", endpointArn);
		getClient().subscribe(subscribeRequest);
	}
}
