package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SpeechSynthesizer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;
import com.pelrotia.app.grade4.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade4.math.widget.CloseableActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class ModalActivity extends CloseableActivity implements View.OnClickListener {

	private static final String TAG = ModalActivity.class.getName();

	WebView webView;
	private String text;
	private String imagePath;
	private static String textExtra = "MODAL_TEXT";
	private static String imageExtra = "MODAL_IMAGE";
	private static String typeExtra = "MODAL_TYPE";
	private static String chapterExtra = "CHAPTER_ID";
	/**
	 * Set false in onStart and true in onStop, so launch opens no second popup while one is
	 * showing.
	 */
	public static boolean canLaunch = true;

	private SpeechSynthesizer speech;
	private ButtonColorFilter courseButton;
        /**
         * Receiver for SPEECH_SYNTHESIS_FINISHED_SPEAKING. It is built at the end of onCreate,
         * before onStart registers it; onStop unregisters it.
         */
        private BroadcastReceiver speechReceiver;

	/**
	 * The stylesheet and scripts are named relatively, so they resolve against the html folder
	 * under getFilesDir where the page is written.
	 */
	private String buildHtml(String content) {
            return "<html>" +
                "<head>" + 
                "<meta charset=\"utf-8\">" +
                "<link rel=\"stylesheet\" href=\"itooch.css\">" +
                "<script src=\"jquery-1.7.2.min.js\"></script>" +
                "<script src=\"script.js\"></script>" + 
                "<script src=\"text-to-speech.js\"></script>" + 
                "<style type=\"text/css\">" +
                "body { color: white; } " + 
                "img { max-width:100%; max-height:500px } " +
                "* { -webkit-tap-highlight-color: rgba(0,0,0,0);" +
                "-webkit-touch-callout: none; " +
                "} " + 
                "</style>" +
                "</head>" +
                "<body style='margin:0;'>" +
                content +
                "</body>" +
                "</html>";
	}

	public static void showHint(Context context, String chapterId, String hintText, String hintImage) {
		launch(context, chapterId, hintText, hintImage, "Hint");
	}

	/**
	 * The extras carry text, image name, type and chapter id; onCreate picks the title from the
	 * type.
	 */
	private static void launch(Context context, String chapterId, String text, String image, String type) {
		if (!canLaunch) {
			return;
		}
		Intent intent = new Intent(context, ModalActivity.class);
		intent.putExtra(textExtra, text);
		intent.putExtra(imageExtra, image);
		intent.putExtra(typeExtra, type);
		intent.putExtra(chapterExtra, chapterId);
		context.startActivity(intent);

		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
		}
	}

	public static void showSolution(Context context, String chapterId, String solutionText, String solutionImage) {
		launch(context, chapterId, solutionText, solutionImage, "Solution");
	}

	@Override
	protected void setupCloseButton() {
		// Adds the course button to the base close button; its id is handled in onSingleClick.
		super.setupCloseButton();
		courseButton = (ButtonColorFilter) findViewById(R.id.imageViewCourse);
		courseButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            speech = new SpeechSynthesizer(getApplicationContext());
            setContentView(R.layout.activity_modal);
            String type = getIntent().getExtras().getString(typeExtra);
            ImageView titleOverlay = (ImageView) findViewById(R.id.imageViewModalTitle);

            // A type other than Solution or Hint leaves the title and overlay unset.
            if (type.equals("Solution")) {
                    setScreenTitle("Solution");
                    titleOverlay.setImageResource(R.drawable.text_popup_solution);
            } else if (type.equals("Hint")) {
                    setScreenTitle("Hint");
                    titleOverlay.setImageResource(R.drawable.text_popup_hint);
            }

            setupCloseButton();

            text = getIntent().getExtras().getString(textExtra);
            imagePath = getIntent().getExtras().getString(imageExtra);
            String imageHtml = "";
            if (imagePath != null) {
                    String baseImageUrl = Preferences.getInstance(this).getBaseUrl() + "images/";
                    imagePath = baseImageUrl + imagePath;
                    String javaScript = "";
                    if (ImageUtils.isTooLargeForScreen(imagePath)) {
                            javaScript = "onClick=\"javascript:window.location = 'itooch://image/zoom';\"";
                    }
                    imageHtml = "<center><img src=\"" + imagePath + "\"" + javaScript + " /></center>";
            }
            String body = "";
            // Blank or whitespace-only text adds no paragraph; the image is placed above the text.
            if (text != null && !text.trim().equals("")) {
                    body = "<p>" + text + "</p>";
            }
            body = imageHtml + body;

            try {
                    // Every popup overwrites the same page. If the file cannot be written, the
                    // catch blocks skip all the WebView setup below.
                    String file = getFilesDir() + "/html/modal.html";
                    File f = new File(file);
                    BufferedWriter bw = new BufferedWriter(new FileWriter(f));

                    String html = buildHtml(body);

                    bw.write(html);
                    bw.flush();
                    bw.close();

                    webView = (WebView) findViewById(R.id.webViewModal);
                    WebSettings webSettings = webView.getSettings();
                    // Text zoom is 110 percent on tablets and 125 percent otherwise.
                    webSettings.setTextZoom(DisplayUtils.isTablet() ? 110 : 125);
                    webView.setBackgroundColor(getResources().getColor(R.color.blue_popup));
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webView.setWebViewClient(new ModalWebViewClient());
                    webView.loadUrl("file://" + file);
                    webView.setVisibility(View.VISIBLE);
                    webView.setHorizontalScrollBarEnabled(false);

                    // Default font size comes from preferences except on phones, which use 16.
                    if (!DisplayUtils.isPhone()) {
                            webSettings.setDefaultFontSize(Preferences.getInstance(this).getFontSize());
                    } else {
                            webSettings.setDefaultFontSize(16);
                    }

                    // With speech available, the left margin is halved on tablets and set to zero
                    // on other devices.
                    if (speech.isReady()) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                            params.setMargins(DisplayUtils.isTablet() ? params.leftMargin / 2 : 0, params.topMargin, params.rightMargin, params.bottomMargin);
                            webView.setLayoutParams(params);
                    }
            } catch (FileNotFoundException e) {
                    Logger.info(TAG, "Could not find the modal.html");
            } catch (IOException e) {
                    Logger.info(TAG, "Error while writing / closing modal.html");
            }
            speechReceiver = new AllOffReceiver(this);
	}

	class ModalWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (speech.isReady()) {
				// The page-finished work, given this client and the view, runs only when speech is
				// ready.
				runOnUiThread(new HintRunnable(this, view));
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL is intercepted by returning true, so the page never navigates. The stop
			// link is checked before the general text-to-speech prefix, which speaks the whole
			// text field.
			if (url.equals("itooch://image/zoom")) {
				ImageDisplayerActivity.start(ModalActivity.this, imagePath);
			} else if (url.equals("itooch://text-to-speech/stop")) {
				speech.stop();
			} else if (url.startsWith("itooch://text-to-speech/")) {
				speech.speak(text);
			}
			return true;
		}
	}

	@Override
	public void onSingleClick(View v) {
		super.onSingleClick(v);
		switch (v.getId()) {
		case R.id.imageViewCourse:
			// Broadcasts LESSON_ASKED and closes the popup.
			BroadcastHelper.sendEvent(this, BroadcastHelper.AppEvent.LESSON_ASKED);
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Blocks further launch calls while this popup is visible.
		canLaunch = false;
		BroadcastHelper.register(this, BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_FINISHED_SPEAKING, speechReceiver);
	}

	@Override
	protected void onStop() {
		if (speech != null) {
			speech.stop();
			// Stops speaking and calls TextToSpeech.allOff in the page scripts; launching is
			// allowed again afterwards.
			webView.loadUrl("javascript:TextToSpeech.allOff();");
		}
		canLaunch = true;
		BroadcastHelper.unregister(this, speechReceiver);
		super.onStop();
	}}
