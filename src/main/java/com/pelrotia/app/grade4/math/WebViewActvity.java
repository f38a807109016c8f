package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

/**
 * Displays an embedded browser for an external page.
 *
 */
public class WebViewActvity extends CloseableActivity {
    /**
     * Extra key under which openPage passes the URL.
     */
    private static String URL_EXTRA = "WEB_PAGE_URL";

    /**
     * Open the given URL in an embedded browser.
     * Checks if a network connection is available, displays a popup if not.
     * @param context the context whose startActivity will be called
     * @param packageName the URL to access
     */
    public static void openPage(Context context, String packageName) {
        if (!NetworkUtils.isOnline(context)) {
            DialogHelper.showNoNetworkDialog(context);
        } else {
            Intent intent = new Intent(context, WebViewActvity.class);
            intent.putExtra(URL_EXTRA, packageName);
            context.startActivity(intent);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.webview_activity));
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // openPage always puts the URL under URL_EXTRA.
        Bundle b = getIntent().getExtras();
        String url = b.getString(URL_EXTRA);

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(true);

        // Links open inside this WebView instead of leaving the app.
        webView.setWebViewClient(new InAppWebViewClient(this));
        webView.loadUrl(url);

        // The close button stops any load in progress before finishing.
        findViewById(R.id.close).setOnClickListener(new WebViewCloseListener(this, webView));
    }

}
