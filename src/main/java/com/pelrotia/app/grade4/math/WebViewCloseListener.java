/*
 * Close button handler for the embedded browser: stops any page still loading in the web view,
 * then finishes the activity.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;
import android.webkit.WebView;

class WebViewCloseListener implements View.OnClickListener {
    final WebViewActvity activity;
    final WebView webView;

    WebViewCloseListener(WebViewActvity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.stopLoading();
        activity.finish();
    }
}
