package com.pelrotia.app.grade4.math;

import android.os.AsyncTask;

import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.api.FeedbackModel;

class FeedbackTask extends AsyncTask<FeedbackModel.FeedbackRequest, Integer, Void> {

    final FeedbackActivity activity;

    FeedbackTask(FeedbackActivity activity) {
        this.activity = activity;
    }

    /**
     * Only params[0] is read; an empty call throws. The request's screenshot file, when it has
     * one, is deleted; nothing is sent and there is no result.
     */
    protected Void doInBackground(FeedbackModel.FeedbackRequest... params) {
        FeedbackModel.FeedbackRequest feedback = params[0];
        if (feedback.hasScreenshot()) {
            ContextPaths.deleteFile(feedback.screenshotPath);
        }
        return null;
    }
}
