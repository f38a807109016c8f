/*
 * Plays one sound effect at a time through the shared static player current. playSound stops the
 * previous player, creates a new one, sets its volume and starts it. CompletionReleaser is
 * attached so the player is released and current is nulled when playback ends. The protected
 * helpers read the sound switch and effects volume for this class and ScratchSoundPlayer.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

    private static final String TAG = SoundPlayer.class.getName();

    static MediaPlayer current;

    public static MediaPlayer playSound(Context context, int id) {
		if (isSoundEnabled(context)) {
            stopCurrent();
            current = MediaPlayer.create(context, id);
            if (current != null) {
                current.setOnCompletionListener( new CompletionReleaser());
                float volume = getEffectsVolume(context);
                current.setVolume(volume, volume);
                current.start();
            }
			// Also returns null when MediaPlayer.create fails.
			return current;
		}
		return null;
	}

    protected static boolean isSoundEnabled(Context context) {
        return Preferences.getInstance(context).getBoolean(Preferences.PrefKey.SOUND_ENABLED, true);
    }

    protected static float getEffectsVolume(Context context) {
        // The stored level is divided by 10.0 to give a float: level 7 gives 0.7, and the default
        // 10 gives full volume 1.0.
        return (float) (Preferences.getInstance(context).getInt("level_volume_effects", 10) / 10.0);
    }

    public static void stopCurrent() {
        try {
            // Only a playing player is stopped and released. A player that finished on its own was
            // already released by CompletionReleaser.
            if (current != null && current.isPlaying()) {
                current.stop();
                current.release();
            }
        } catch (Exception e) {
            // Calling isPlaying on an already released player throws; the exception is logged here
            // and not rethrown.
            Logger.error(TAG, "Unexpected error occurred: ", e);
        }
    }

}
