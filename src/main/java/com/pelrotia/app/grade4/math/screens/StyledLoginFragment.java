/*
 * Login variant whose content screen, once a player is linked, is a ThemeListFragment.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.widget.BaseFragment;

public class StyledLoginFragment extends LoginFragment {

	@Override
	protected BaseFragment createContent() {
		return ThemeListFragment.newInstance();
	}

}
