/*
 * Records a media player's duration, in milliseconds, into the duration field of the video
 * progress task once the player reports it is prepared.
 */
package com.pelrotia.app.grade4.math;

import android.media.MediaPlayer;

class DurationPreparedListener implements MediaPlayer.OnPreparedListener {

	final InterstitialAdActivity.VideoProgressTask adHost;

	DurationPreparedListener(InterstitialAdActivity.VideoProgressTask adHost) {
		this.adHost = adHost;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Only set here, when preparation finishes.
		adHost.duration = player.getDuration(); // duration in millis
	}
}
