/*
 * Abstract login screen that reveals, checks and submits credentials through a LoginManager, then
 * hands off to a content screen chosen by the subclass. The manager is created and observed in
 * onAttach, before onActivityCreated reads the saved user, the saved password and the
 * lost-password link from it. It is released in onDestroy. The first submit only animates the
 * hidden fields into view using two delayed revealer runnables. Later submits start a login,
 * disable the inputs and show a spinner until the manager notifies update. update restores the
 * inputs and then shows either an alert or the content screen.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.api.LoginManager;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

import java.util.Observable;
import java.util.Observer;

public abstract class LoginFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, Observer {

	/**
	 * Extra key under which openWebPage passes the URL to WebViewActvity.
	 */
	private static String WEB_PAGE_URL_KEY = "WEB_PAGE_URL";
	protected EditText usernameField;
	protected EditText passwordField;
	protected Button submitButton;
	protected Button discoveryButton;
	protected View spinnerView;
	protected View lostPasswordView;
	/**
	 * Posts the two revealer runnables with their delays. A no-argument Handler binds to the
	 * looper of the thread that constructs the fragment.
	 */
	private final Handler handler = new Handler();
	protected LoginManager loginManager;
	/**
	 * Set once by handleSubmit and never cleared, so the reveal animation runs at most once per
	 * fragment instance.
	 */
	private boolean animated = false;

	private void openWebPage(String url) {
		Intent intent = new Intent(getActivity(), WebViewActvity.class);
		intent.putExtra(WEB_PAGE_URL_KEY, url);
		startActivity(intent);
	}

	/**
	 * Locks or unlocks the buttons and the lost-password link while a login is pending. Both
	 * fields lose both focus modes so they cannot be typed into. handleSubmit calls it with false
	 * and update calls it with true.
	 */
	private void setInputsEnabled(boolean enabled) {
		submitButton.setClickable(enabled);
		discoveryButton.setClickable(enabled);
		lostPasswordView.setClickable(enabled);

		usernameField.setFocusable(enabled);
		passwordField.setFocusable(enabled);
		usernameField.setFocusableInTouchMode(enabled);
		passwordField.setFocusableInTouchMode(enabled);
	}

	/**
	 * Checks whether the touch's raw screen coordinates fall strictly inside the view's on-screen
	 * rectangle, so a touch exactly on an edge counts as outside. Example: a view at (100, 200)
	 * sized 300 by 50 contains (150, 220) but not (100, 220).
	 */
	private boolean isTouchInsideView(final MotionEvent ev, final View currentFocus) {
		int[] l = new int[2];
		currentFocus.getLocationOnScreen(l);
		if (ev.getRawX() > l[0] && ev.getRawY() > l[1] && ev.getRawX() < l[0] + currentFocus.getWidth() && ev.getRawY() < l[1] + currentFocus.getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns StyledLoginFragment when the styled-login flag is on and PlainLoginFragment
	 * otherwise. The two variants differ only in the screen that createContent opens.
	 */
	public static BaseFragment create() {
		if (FeatureFlags.isStyledLoginEnabled()) {
			return new StyledLoginFragment();
		} else {
			return new PlainLoginFragment();
		}
	}

	private void handleSubmit() {
		// The first submit only reveals the login fields; later ones log in
		if (!animated) {
			animated = true;
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());

			// The slide distance adds both fields' measured heights and top margins, so the submit
			// button and the link end up below the revealed fields. Example: 48 px fields with 16
			// px margins give 64 + 64 = 128 px.
			float containerTop = 0;
			RelativeLayout.LayoutParams usernameLayout = (RelativeLayout.LayoutParams) usernameField.getLayoutParams();
			int usernameLayoutHeight = usernameField.getMeasuredHeight() + usernameLayout.topMargin;
			containerTop += usernameLayoutHeight;

			RelativeLayout.LayoutParams passwordLayout = (RelativeLayout.LayoutParams) passwordField.getLayoutParams();
			float passwordLayoutHeight = passwordField.getMeasuredHeight() + passwordLayout.topMargin + containerTop;
			submitButton.animate().setDuration(750).translationY(passwordLayoutHeight);
			lostPasswordView.animate().setDuration(750).translationY(passwordLayoutHeight).alpha(1);
			// onActivityCreated left the link unclickable and transparent, so it becomes usable
			// only with this reveal.
			lostPasswordView.setClickable(true);

			// The username fades in at 125 ms and the password at 625 ms, just as the username's
			// 500 ms fade ends. Both runnables attach the same animation object.
			handler.postDelayed(new UsernameRevealer(this, animation), 125);
			handler.postDelayed(new PasswordRevealer(this, animation), 125 + 500);
		} else {
			final String username = usernameField.getText().toString().trim();
			final String password = passwordField.getText().toString().trim();
			// Empty input calls update with a String instead of contacting the manager. update
			// re-enables the inputs and shows that String in an alert.
			if (username.trim().length() == 0 || password.trim().length() == 0) {
				update(null, getResources().getString(R.string.enter_login));
			} else {
				if (!NetworkUtils.isOnline(getActivity())) {
					DialogHelper.showNoNetworkDialog(getActivity());
				} else if (loginManager.login(username, password)) {
					spinnerView.setVisibility(View.VISIBLE);
					submitButton.setAlpha(0.5f);
					setInputsEnabled(false);
				}
			}
		}
	}

	@Override
	public void onViewClicked(View paramView) {
		super.onViewClicked(paramView);
		// The ids are compared with the bound views, so this relies on onActivityCreated having
		// already run.
		if (paramView.getId() == this.submitButton.getId()) {
			handleSubmit();
		} else {
			// Ignore touches until the web page is closed; cleared again in onResume
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (paramView.getId() == this.discoveryButton.getId()) {
				openWebPage(loginManager.getLoginDescriptionUrl());
			} else if (paramView.getId() == lostPasswordView.getId()) {
				openWebPage(loginManager.getLostPasswordUrl());
			}
		}
	}

	/**
	 * Hides the soft keyboard when the focused view is not a text field or the touch lands outside
	 * it, so tapping elsewhere dismisses typing. It always returns true.
	 */
	@Override
	public boolean handleTouch(MotionEvent ev) {
		final View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus != null) {
			if (!(currentFocus instanceof EditText) || !isTouchInsideView(ev, currentFocus)) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
		return true;
	}

	/**
	 * Replaces this screen with the subclass's content using the navigation activity's appear
	 * transition.
	 */
	protected void showContent() {
		this.getNavigationActivity().showFragmentAppear(createContent());
	}

	abstract protected BaseFragment createContent();

	/**
	 * Sends the whole task to the background instead of refreshing this screen.
	 */
	@Override
	public void onUpdate() {
		this.getActivity().moveTaskToBack(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		usernameField = (EditText) this.getView().findViewById(R.id.user);
		passwordField = (EditText) this.getView().findViewById(R.id.password);

		submitButton = (Button) this.getView().findViewById(R.id.submit);
		discoveryButton = (Button) this.getView().findViewById(R.id.discovery);
		spinnerView = this.getView().findViewById(R.id.spinner);
		lostPasswordView = this.getView().findViewById(R.id.lostPassword);
		submitButton.setOnClickListener(this);
		discoveryButton.setOnClickListener(this);
		passwordField.setOnEditorActionListener(this);
		// When a lost-password URL exists, the link is wired up but starts invisible and
		// unclickable until the first submit reveals it. Without a URL the link takes no space at
		// all.
		if (loginManager.getLostPasswordUrl().length() > 0) {
			lostPasswordView.setOnClickListener(this);
			lostPasswordView.setClickable(false);
			lostPasswordView.setAlpha(0);
		} else {
			lostPasswordView.setVisibility(View.GONE);
		}
		usernameField.setText(loginManager.getLoginUser());
		passwordField.setText(loginManager.getLoginPassword());

		// ORs the no-suggestions flag into each field's existing input type, so bits already set
		// by the layout, such as password masking, stay in place.
		int suggestFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		usernameField.setInputType(usernameField.getInputType() | suggestFlags);
		passwordField.setInputType(passwordField.getInputType() | suggestFlags);

		// Sets the default typeface after the input-type change so both fields render in the same
		// face.
		usernameField.setTypeface(Typeface.DEFAULT);
		passwordField.setTypeface(Typeface.DEFAULT);

		// Both fields start hidden, and only the revealer runnables posted by the first submit
		// make them visible.
		usernameField.setVisibility(View.INVISIBLE);
		passwordField.setVisibility(View.INVISIBLE);
	}

	/**
	 * The manager is built here so it exists before onActivityCreated reads from it. onDestroy
	 * deletes the observer and unregisters in the matching order.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginManager = new LoginManager(activity);
		loginManager.addObserver(this);
		loginManager.register();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHelpTopic(this.getString(R.string.login_activity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_login, container, false);
	}

	@Override
	public void onDestroy() {
		loginManager.deleteObserver(this);
		loginManager.unregister();
		super.onDestroy();
	}

	/**
	 * Detaches every listener before the views are torn down, so late callbacks no longer reach
	 * this fragment.
	 */
	@Override
	public void onDestroyView() {
		submitButton.setOnClickListener(null);
		discoveryButton.setOnClickListener(null);
		passwordField.setOnEditorActionListener(null);
		lostPasswordView.setOnClickListener(null);
		super.onDestroyView();
	}

	/**
	 * Returning false for Done leaves the action unconsumed, so the platform's default handling
	 * still runs. Every other action is reported as consumed.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Done on the keyboard acts like the submit button.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			handleSubmit();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears the untouchable flag that onViewClicked set before opening a web page, so the screen
	 * responds again after returning.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Runs for every manager notification and for the empty-field check, and always restores the
	 * inputs first. Non-null data shows an alert: a String as it is, anything else as the internet
	 * error. Null data with a linked player opens the content screen.
	 */
	@Override
	public void update(Observable observable, Object data) {
		setInputsEnabled(true);
		submitButton.setAlpha(1.0f);
		spinnerView.setVisibility(View.GONE);
		if (data != null) {
			new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(data instanceof String ? (String) data : getResources().getString(R.string.internet_error)).setPositiveButton(R.string.yes, null).setCancelable(false)
					.show();
		} else if (loginManager.isPlayerLinked()) {
			showContent();
		}
	}

}
