/*
 * Navigation activity whose first fragment is the theme list, supplied through the
 * createInitialFragment hook.
 */
package com.pelrotia.app.grade4.math;

import com.pelrotia.app.grade4.math.screens.ThemeListFragment;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

/**
 * Navigation starting on the theme list.
 *
 */
public class ThemeListActivity extends NavigationActivity {
    @Override
    protected BaseFragment createInitialFragment() {
        return ThemeListFragment.newInstance();
    }
}
