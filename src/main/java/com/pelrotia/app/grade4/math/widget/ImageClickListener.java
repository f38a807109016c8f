package com.pelrotia.app.grade4.math.widget;

import android.view.View;

/**
 * Any click, whatever view it came from, calls hide.
 */
class ImageClickListener implements View.OnClickListener {
	
	final ItoochImageView imageView;
	
	ImageClickListener(ItoochImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public void onClick(View view) {
		imageView.hide();
	}
}
