/*
 * Login variant whose content screen, once a player is linked, is a ContentListFragment.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.widget.BaseFragment;

public class PlainLoginFragment extends LoginFragment {

	@Override
	protected BaseFragment createContent() {
		return ContentListFragment.newInstance();
	}

}
