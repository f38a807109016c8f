/*
 * Shows a FingerPaintToolbar as the whole fragment view, building a new one with the activity as
 * context on each onCreateView.
 */
package com.pelrotia.app.grade4.math.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.blackboard.widget.FingerPaintToolbar;

public class BlackboardFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FingerPaintToolbar(getActivity());
	}

}
