/*
 * Forwards each click on its view to DebugMenu.addLevel, which raises the stored level for the
 * selected content.
 */
package com.pelrotia.app.grade4.math;

import android.view.View;

class AddLevelListener implements View.OnClickListener {

	final DebugMenu menu;

	AddLevelListener(DebugMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.addLevel();
	}
}
