/*
 * Click handler that forwards any click to the result fragment's exitResult, whichever view was
 * clicked.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

  final ResultFragment fragment;

  ActionClickListener(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.exitResult();
  }
}
