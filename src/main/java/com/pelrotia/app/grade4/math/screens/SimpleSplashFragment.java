/*
 * Skips all expansion-file handling and only schedules a navigation attempt after 2000 ms.
 */
package com.pelrotia.app.grade4.math.screens;

public class SimpleSplashFragment extends ExpansionSplashFragment {


	@Override
	protected void prepareExpansionFiles() {
		handler.sendEmptyMessageDelayed(876416, 2000);
	}
}
