/*
 * Click handler that shares text with the result fragment's share image through TwitterSharer. The
 * text fills the twitter_share_score template with the captured score, the total points view's
 * current text and the application name. It then appends a newline and the other-apps link.
 */
package com.pelrotia.app.grade4.math.screens;

import android.view.View;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.social.TwitterSharer;

class ShareScoreClickListener implements View.OnClickListener {

  final ResultFragment fragment;
  final String score;

  ShareScoreClickListener(ResultFragment resultFragment, String score) {
    this.fragment = resultFragment;
    this.score = score;
  }

  @Override
  public void onClick(View v) {
    TwitterSharer.shareTextWithImage(this.fragment.getActivity(),
        this.fragment.getString(
            R.string.twitter_share_score,
            this.score,
            this.fragment.totalPointView.getText(),
            this.fragment.getString(R.string.application_name)) + "\n" +
            this.fragment.getString(R.string.otherapps_url),
        this.fragment.shareImagePath);
  }
}
