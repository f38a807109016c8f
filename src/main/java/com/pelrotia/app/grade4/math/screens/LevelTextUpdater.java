/*
 * Runnable that refreshes the result fragment's level display from its current belt level. On
 * every device it hides the bottom belt and then shows points for that level.
 */
package com.pelrotia.app.grade4.math.screens;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

class LevelTextUpdater implements Runnable {
  final ResultFragment fragment;

  LevelTextUpdater(ResultFragment resultFragment) {
    this.fragment = resultFragment;
  }

  @Override
  public void run() {
    // The label is the level word upper-cased in the feature-flag locale, the platform line
    // separator, then the number; for example, level 3 gives two lines ending in 3.
    String label = this.fragment.getResources().getString(R.string.level)
        .toUpperCase(FeatureFlags.getLocale())
        + System.getProperty("line.separator")
        + this.fragment.beltLevel;
    // Tablets skip the text label, but the bottom belt update below still runs for them.
    if (!DisplayUtils.isTablet()) {
      this.fragment.levelView.setText(label);
    }
    this.fragment.beltBottom.hide();
    this.fragment.beltBottom.showPoints(this.fragment.beltLevel, true);
  }
}
