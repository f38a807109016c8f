package com.pelrotia.app.grade4.math.screens;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone browser's side of the exercise page: keeps every URL and script the app hands a
 * WebView, in order.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {

    static final List<String> LOADED = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        LOADED.add(url);
    }
}
