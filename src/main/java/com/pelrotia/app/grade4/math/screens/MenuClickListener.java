/*
 * Click handler that toggles the result fragment's share menu on every click, whichever view was
 * clicked.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
  final ResultFragment fragment;

  MenuClickListener(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.toggleShareMenu();
  }
}
