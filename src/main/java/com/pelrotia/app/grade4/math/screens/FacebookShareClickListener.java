/*
 * Click handler that reads the feed title, description and link from string resources when
 * clicked, and passes them to the result fragment's Facebook sharer. The score passed along is the
 * one captured at construction.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

import com.pelrotia.app.grade4.math.R;

class FacebookShareClickListener implements View.OnClickListener {

  final ResultFragment fragment;
  final String score;

  FacebookShareClickListener(ResultFragment resultFragment,
      String score) {
    this.fragment = resultFragment;
    this.score = score;
  }

  @Override
  public void onClick(View v) {
    final String message = this.fragment.getString(R.string.facebook_feed_title);
    final String description =
        this.fragment.getString(R.string.facebook_feed_description);
    final String url = this.fragment.getString(R.string.otherapps_url);
    this.fragment.facebookSharer.share(message, description, url, this.score);
  }
}
