/*
 * Runnable that hides the result fragment's bottom belt, then shows score feedback for the
 * fragment's good-answer count as read when run.
 */
package com.pelrotia.app.grade4.math.screens;

class RefreshRunnable implements Runnable {
  final ResultFragment fragment;

  RefreshRunnable(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void run() {
    this.fragment.beltBottom.hide();
    this.fragment.beltBottom.showScoreFeedback(this.fragment.goodAnswers);
  }
}
