/*
 * Keeps link navigation inside the embedded web view by loading each requested URL into the same
 * view and reporting it handled.
 */
package com.pelrotia.app.grade4.math;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InAppWebViewClient
extends WebViewClient {
    final WebViewActvity activity;

    InAppWebViewClient(WebViewActvity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
