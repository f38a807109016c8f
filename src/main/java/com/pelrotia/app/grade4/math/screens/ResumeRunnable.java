/*
 * Runnable that calls the result fragment's advance method each time it is run.
 */
package com.pelrotia.app.grade4.math.screens;

class ResumeRunnable implements Runnable {
  final ResultFragment fragment;

  ResumeRunnable(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void run() {
    this.fragment.advance();
  }
}
