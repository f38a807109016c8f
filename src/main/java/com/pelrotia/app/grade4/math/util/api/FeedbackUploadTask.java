/*
 * Uploads the feedback screenshot to S3 off the main thread, then triggers the feedback post.
 * doInBackground reads the image path and key from the model's stored request and uploads to the
 * "feedbackstore" bucket. onPostExecute, which AsyncTask runs on the main thread, then calls
 * sendFeedback, so the payload is posted after the upload attempt.
 */
package com.pelrotia.app.grade4.math.util.api;

import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentials;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.aws.S3Uploader;

class FeedbackUploadTask extends AsyncTask<Object, Void, Object>
{
    final FeedbackModel model;
    final AWSCredentials credentials;

    FeedbackUploadTask(FeedbackModel model,AWSCredentials credentials)
    {
        this.model = model;
        this.credentials = credentials;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        String imagePath = model.request.screenshotPath;
        // The screenshot id is the object key, so the payload's screenshot_id names the uploaded
        // object.
        String key = model.request.screenshotId;
        final String bucketName = "feedbackstore";

        S3Uploader.upload(credentials, bucketName, key, imagePath);
        ContextPaths.ensureFolder(imagePath);
        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs after doInBackground returns, whatever the upload did.
        model.sendFeedback();
    }
}
