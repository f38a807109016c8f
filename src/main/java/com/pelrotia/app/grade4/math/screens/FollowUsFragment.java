/*
 * Provides the follow-us panel inside the drawer menu. Once the view is inflated from
 * menu_follow_us, it binds the six entries and registers itself as their click listener.
 * onViewClicked then sends each clicked entry to a web page, a social page or the beta-tester
 * dialog. MenuFragment drives the panel only through openMenu, which toggles the expandable
 * layout, and closeMenu, which collapses it.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.social.FacebookSharer;
import com.pelrotia.app.grade4.math.util.social.GooglePlusSharer;
import com.pelrotia.app.grade4.math.util.social.TwitterSharer;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ExpandableRelativeLayout;

public class FollowUsFragment extends BaseFragment implements View.OnClickListener {

	private ExpandableRelativeLayout followUsMenu;
	private View facebookView;
	private View twitterView;
	private View googleView;
	private View newsletterView;
	private View otherAppsView;
	private View betaTesterView;

	/**
	 * Needs the inflated view, so it runs from onViewCreated. It must run before setListeners,
	 * which dereferences every field set here.
	 */
	private void bindViews() {
		followUsMenu = (ExpandableRelativeLayout) getView().findViewById(R.id.followUsMenu);
		facebookView = getView().findViewById(R.id.followFacebook);
		twitterView = getView().findViewById(R.id.followTwitter);
		googleView = getView().findViewById(R.id.followGoogle);
		newsletterView = getView().findViewById(R.id.newsletter);
		otherAppsView = getView().findViewById(R.id.otherApps);
		betaTesterView = getView().findViewById(R.id.betaTestor);
	}

	private void setListeners() {
		facebookView.setOnClickListener(this);
		twitterView.setOnClickListener(this);
		googleView.setOnClickListener(this);
		newsletterView.setOnClickListener(this);
		otherAppsView.setOnClickListener(this);
		betaTesterView.setOnClickListener(this);
	}

	@Override
	public void onViewClicked(View view) {
		super.onViewClicked(view);
		switch (view.getId()) {
		case R.id.newsletter:
			WebViewActvity.openPage(getActivity(), getString(R.string.newsletter_url));
			break;
		case R.id.followFacebook:
			FacebookSharer.openFacebookPage(getActivity());
			break;
		case R.id.followGoogle:
			GooglePlusSharer.openGooglePlusPage(getActivity());
			break;
		case R.id.followTwitter:
			TwitterSharer.openTwitterApp(getActivity());
			break;
		case R.id.betaTestor:
			DialogHelper.showBetaTesterDialog(getActivity());
			break;
		case R.id.otherApps:
			WebViewActvity.openPage(getActivity(), getString(R.string.otherapps_url));
			break;
		}
	}

	/**
	 * Left empty because the panel holds no data to refresh.
	 */
	@Override
	public void onUpdate() {
	}

	/**
	 * This toggles rather than opens, so calling it on an already expanded panel collapses it.
	 */
	public void openMenu() {
		followUsMenu.toggle();
	}

	public void closeMenu() {
		followUsMenu.collapse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_follow_us, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setListeners();
	}

}
