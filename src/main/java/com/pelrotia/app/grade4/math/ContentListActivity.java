/*
 * Shows ContentListFragment as the starting screen of this NavigationActivity.
 */
package com.pelrotia.app.grade4.math;

import com.pelrotia.app.grade4.math.screens.ContentListFragment;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

public class ContentListActivity extends NavigationActivity {

    @Override
    protected BaseFragment createInitialFragment() {
        return ContentListFragment.newInstance();
    }
}
