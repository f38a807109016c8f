/*
 * Runnable that calls the result fragment's advance method each time it is run.
 */
package com.pelrotia.app.grade4.math.screens;

class RestartRunnable implements Runnable {
  final ResultFragment fragment;

  RestartRunnable(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void run() {
    this.fragment.advance();
  }
}
