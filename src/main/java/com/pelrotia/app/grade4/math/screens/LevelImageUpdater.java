/*
 * Runnable that sets the result fragment's belt image to the drawable BeltResources maps from the
 * belt level. The level is read when run, not when constructed.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.util.BeltResources;

class LevelImageUpdater implements Runnable {
  final ResultFragment fragment;

  LevelImageUpdater(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void run() {
    this.fragment.beltImage
        .setImageResource(BeltResources
            .getBeltImageId(this.fragment.beltLevel));
  }
}
