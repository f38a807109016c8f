/*
 * An AsyncTask base that shows a ProgressDialog around background work. onPreExecute runs the
 * subclass's prepare, then shows the dialog with the message. onPostExecute dismisses the dialog
 * and passes the result to handleResult. Cancellation only dismisses the dialog and never calls
 * handleResult. The dialog is built in the constructor from the given context.
 */
package com.pelrotia.app.grade4.math.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class LoadingTask extends AsyncTask<Object, Object, Object> {

	private ProgressDialog dialog;
	private String message;
	/**
	 * Defaults to false when the two-argument constructor is used.
	 */
	private boolean cancellable;
	protected Context context;
	
	public LoadingTask(Context context, String message) {
		dialog = new ProgressDialog(context);
		this.message = message;
		this.context=context;
	}
	
	public LoadingTask(Context context, String message, boolean cancellable) {
		this(context, message);
		this.cancellable = cancellable;
		dialog.setCancelable(cancellable);
	}
	
	protected abstract void prepare();
	protected abstract void handleResult(Object result);
	
	@Override	
	protected void onCancelled(Object result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		handleResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		prepare();
		dialog.setMessage(message);
		// Applies the cancelability chosen at construction (false unless requested).
		dialog.setCancelable(cancellable);
		dialog.show();
	}

}
