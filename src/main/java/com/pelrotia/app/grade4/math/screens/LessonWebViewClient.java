/*
 * Re-applies the stored lesson zoom each time the WebView finishes loading a page, because a new
 * page starts without the scale set by the previous one.
 */
package com.pelrotia.app.grade4.math.screens;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LessonWebViewClient extends WebViewClient {
    final LessonFragment owner;

    LessonWebViewClient(LessonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.owner.applyZoom();
    }
}
