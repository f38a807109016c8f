package com.pelrotia.app.grade4.math.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns each ACTION_UP on a GifWebView into an onClick call with that view; returning false leaves
 * the event unconsumed, so the WebView still handles the touch.
 */
class ClickTouchListener implements View.OnTouchListener {

	final GifWebView webView;
	final View.OnClickListener clickListener;
	
	ClickTouchListener(GifWebView webView, View.OnClickListener listener) {
		this.webView = webView;
		this.clickListener = listener;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			clickListener.onClick(webView);
		}
		return false;
	}
}
