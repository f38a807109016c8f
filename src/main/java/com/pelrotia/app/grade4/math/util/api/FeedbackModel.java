/*
 * Sends user feedback as JSON to the feedback service: message, type, like flag, email, question
 * id and an optional screenshot id. When a screenshot should be uploaded, send stores the request
 * and asks S3CredentialsFetcher for credentials while observing it. update then either runs
 * FeedbackUploadTask, which uploads and then calls sendFeedback, or, when the credentials are
 * null, blanks the screenshot id and sends at once. sendFeedback builds the payload from the
 * stored request and posts it; its handler calls finish, notifying observers with null on success
 * or "failed" on error.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Observable;
import java.util.Observer;

public class FeedbackModel extends ApiClient implements Observer
{
    final private static String TAG = FeedbackModel.class.getName();
    /**
     * The ordinal is sent as issue_type (CONGRATS 0, BUG 1, IDEA 2, UNDEFINED 3), so reordering
     * these changes the values the server receives.
     */
    public enum FeedbackType
    {
        CONGRATS,
        BUG,
        IDEA,
        UNDEFINED
    }

    public FeedbackModel(Context context)
    {
        super(context);
    }

    public static final class FeedbackRequest
    {
        /**
         * Must be set to true or false before sending: FeedbackPayload unboxes it, and unboxing
         * null throws NullPointerException.
         */
        public Boolean like;
        public  String screenshotPath;
        public  String screenshotId;
        public  String questionId;
        public  FeedbackType type;
        public  String email;
        public  String message;
        public  boolean uploadScreenshot;


        public FeedbackRequest()
        {
            this(null,null,null);
        }

        public FeedbackRequest(String screenshotPath, String screenshotId, String questionId)
        {
            this.screenshotPath = screenshotPath;
            this.screenshotId = screenshotId;
            this.questionId = questionId;

            like = null;
            type = FeedbackType.UNDEFINED;
            email = new String();
            message = new String();
            uploadScreenshot = false;
        }


        public boolean hasScreenshot()
        {
            // True only for a non-null, non-empty path.
            return screenshotPath != null && !screenshotPath.isEmpty();
        }
    }

    /**
     * Gson turns these field names into JSON keys, so renaming a field changes the wire format.
     */
    private static class FeedbackPayload
    {
        private final int issue_type;
        private final String package_name;
        private final String message;
        private final String email;
        private final String application_name;
        private final String device_model;
        private final String system_name;
        private final String system_version;
        private final String language;
        private final String screenshot_id;
        private final String question_id;
        private final int like;
        /**
         * Not final because the package lookup below overwrites it; it stays "1.0" if the lookup
         * fails.
         */
        private String version;

        public FeedbackPayload(Context context, int like, int issue_type,
                               String application_name, String message, String email, String question_id)
        {
            // Without a screenshot the id is sent as an empty string.
            this(context,like, issue_type, application_name, message, email, question_id, "");
        }

        public FeedbackPayload(Context context, int like, int issue_type,
                               String application_name, String message, String email,
                               String question_id,String screenshot_id)
        {
            this.like = like;
            this.issue_type = issue_type;
            this.message = message;
            this.email = email;
            this.application_name = application_name;
            this.device_model = Build.MANUFACTURER + " " + Build.MODEL;
            this.system_name = "Android";
            this.system_version = Build.VERSION.RELEASE;
            this.language = FeatureFlags.getLanguage();
            this.version = "1.0";
            this.screenshot_id = screenshot_id;
            this.question_id = question_id;
            this.package_name = context.getPackageName();

            try
            {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Logger.error(TAG, "Error while finding its own name", e);
            }
        }

        public FeedbackPayload(Context context, FeedbackRequest request)
        {
            // Takes the like flag as 1 or 0 and the type as its ordinal, and the application name
            // comes from resources.
            this(context,request.like ? 1 : 0,
                    request.type.ordinal(),
                    context.getString(R.string.application_name),
                    request.message,
                    request.email,
                    request.questionId,
                    request.screenshotId);
        }
    }


    private class FeedbackResponseHandler extends BaseResponseHandler
    {
        @Override
        public void handleSuccess(int statusCode, String content)
        {
            Logger.warning(TAG, "feedback request response : " + content);
            // Observers receive null for success.
            finish();
        }

        @Override
        public void handleError(Throwable error, String content)
        {
            finish("failed");
        }
    }

    /**
     * Shared by send, update and FeedbackUploadTask, which reads it directly and so needs package
     * access.
     */
    FeedbackRequest request;


    /**
     * @param request The request to be sent
     */
    public void send(FeedbackRequest request)
    {
        // When canSend is false the request is dropped and no observer is notified.
        if (canSend())
        {
            this.request = request;
            // Uploads only when a screenshot path exists and the caller asked for the upload.
            if (this.request.hasScreenshot() && this.request.uploadScreenshot)
            {
                S3CredentialsFetcher credentialsFetcher = new S3CredentialsFetcher(context);
                // This model observes the fetcher; update below handles a null or
                // BasicSessionCredentials argument.
                credentialsFetcher.addObserver(this);
                credentialsFetcher.fetchS3Credentials();
            }
            else
            {
                // No image is uploaded, so the payload must not name a screenshot.
                this.request.screenshotId = "";
                sendFeedback();
            }
        }
    }

    private void uploadFeedback(AWSCredentials credentials)
    {
        (new FeedbackUploadTask(this,credentials)).execute();
    }


    /**
     * requestInFlight is set only by the post here, so while credentials are fetched or the upload
     * runs, canSend still lets another send replace request.
     */
    final void sendFeedback()
    {
        // Does nothing when no request has been stored yet.
        if (request != null)
        {
            try
            {
                JsonElement jsonTree = new Gson().toJsonTree(new FeedbackPayload(context, request));
                post(ApiKeys.PAPERBOY.value + "feedbacks.json", new StringEntity(jsonTree.toString(), "UTF-8"), "application/json", new FeedbackResponseHandler());
            }
            catch (UnsupportedCharsetException e)
            {
                Logger.info(TAG, "Error while creating request");
            }
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
            // Null means no credentials, so the feedback is sent without a screenshot; any other
            // argument type is ignored.
            if (arg == null )
            {
                request.screenshotId= "";
                sendFeedback();
            }
            else if (arg instanceof BasicSessionCredentials)
            {
                uploadFeedback((BasicSessionCredentials) arg);
            }
    }
}
