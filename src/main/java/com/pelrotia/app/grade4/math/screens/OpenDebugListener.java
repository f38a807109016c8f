/*
 * Click listener for the menu's debug button that constructs a DebugMenu with the fragment's
 * activity on each click.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

import com.pelrotia.app.grade4.math.DebugMenu;

class OpenDebugListener implements View.OnClickListener
{

	final MenuFragment fragment;

	OpenDebugListener(MenuFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		new DebugMenu(fragment.getActivity());
	}

}
