/*
 * Navigation screen whose first fragment is whatever LoginFragment.create returns.
 */
package com.pelrotia.app.grade4.math;

import com.pelrotia.app.grade4.math.screens.LoginFragment;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

public class LoginActivity extends NavigationActivity {
	@Override
	protected BaseFragment createInitialFragment() {
		return LoginFragment.create();
	}
}
