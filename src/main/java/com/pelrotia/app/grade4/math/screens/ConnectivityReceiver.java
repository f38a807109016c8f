/*
 * Broadcast receiver that, for any intent it receives, makes the chapter list rebuild its chapters
 * and then recompute its banner layout, regardless of the intent's contents.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

  final ChapterListFragment owner;

  ConnectivityReceiver(ChapterListFragment chapterListFragment) {
    this.owner = chapterListFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.owner.populateChapters();
    this.owner.updateBannerLayout();
  }
}
