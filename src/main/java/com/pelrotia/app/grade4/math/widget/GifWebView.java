/*
 * WebView that shows one image file: setFilePath writes a small HTML page embedding the image into
 * the app's files directory and loads it by file URL. The page's CSS scales the image to fit and
 * hides tap highlights and the touch callout. Click listeners are routed through a touch listener
 * instead of the WebView's own click handling.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class GifWebView extends WebView {

	public GifWebView(Context context) {

		super(context);
		// filePath is still null here, so this call returns at once.
		writeHtmlFile();
	}

	private String buildHtml(String image) {

		final String start = "<html><head><style type=\"text/css\">" + "body { background-color: transparent; margin: 0; } "
				+ "img { max-width:100%; max-height:100%; margin: 0 auto; } " + "* { -webkit-tap-highlight-color: rgba(0,0,0,0);"
				+ "-webkit-touch-callout: none; } " + "</style>" + "</head><body>";

		final String end = "</body></html>";

		return start + image + end;
	}

	private String filePath;

	private String htmlPath;

	private void writeHtmlFile() {

		// Returns before touching htmlPath when the file is missing, so htmlPath keeps its earlier
		// value, which is null on a first call.
		if (filePath == null || !new File(filePath).exists()) {
			return;
		}

		setPadding(0, 0, 0, 0);
		
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(0x01000000);
		setLayerType(DisplayUtils.webViewLayerType, null);

		getSettings().setSupportZoom(false);

		try {
			String img = buildHtml("<img src=\"" + filePath + "\"/>");

			// Each image gets its own file name, so views showing other images keep their own page.
			htmlPath = getContext().getFilesDir() + "/GifWebView" + Integer.toHexString(filePath.hashCode()) + ".html";

			File f = new File(htmlPath);
			BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			writer.write(img);
			writer.flush();
			writer.close();

		} catch (Exception e) {
		}
	}

	public void setFilePath(String filePath) {

		this.filePath = filePath;
		writeHtmlFile();

		// Null when no page has been written yet, in which case nothing loads.
		if (htmlPath != null) {
			loadUrl("file://" + htmlPath);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void setOnClickListener(OnClickListener listener) {
		setOnTouchListener(new ClickTouchListener(this, listener));
	}
}
