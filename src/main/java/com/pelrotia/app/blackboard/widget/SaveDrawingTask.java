/*
 * Runs the paint view's saveDrawing on the AsyncTask worker thread, then shows a toast on the UI
 * thread for the success, failure or cancelled result. paintView must be assigned before execute,
 * because every step reads it.
 */
package com.pelrotia.app.blackboard.widget;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;

/**
 * Saves the drawing in the background and shows a toast about the saving result to the user.
 */
class SaveDrawingTask extends AsyncTask<Void, Void, Boolean> {

    FingerPaintView paintView;

    /**
     * The Boolean returned here is what onPostExecute receives.
     */
    protected Boolean saveInBackground(Void... ignore) {
        return paintView.saveDrawing();
    }

    protected void showSaveResult(Boolean result) {
        String message = paintView.context.getString(R.string.info_status_saving_drawing_success);
        // A false result replaces the success text with the failure message.
        if (!result) {
            message = paintView.context.getString(R.string.info_status_saving_drawing_fail);
        }

        Toast.makeText(paintView.context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showSaveResult(aBoolean);
    }

    @Override
    protected void onCancelled() {
        // Cancellation shows the same failure message as a failed save.
        Toast.makeText(paintView.context, paintView.context.getString(R.string.info_status_saving_drawing_fail),
                Toast.LENGTH_SHORT).show();
    }

}
