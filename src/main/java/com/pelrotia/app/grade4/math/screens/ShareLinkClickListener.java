/*
 * Click handler that sends the link captured at construction and the result fragment's share image
 * path, read when clicked, to the fragment's Google Plus sharer.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

class ShareLinkClickListener implements View.OnClickListener {
  final ResultFragment fragment;
  final String link;

  ShareLinkClickListener(ResultFragment resultFragment, String link) {
    this.fragment = resultFragment;
    this.link = link;
  }

  @Override
  public void onClick(View v) {
    this.fragment.googlePlusSharer.shareImage(link, this.fragment.shareImagePath);
  }
}
