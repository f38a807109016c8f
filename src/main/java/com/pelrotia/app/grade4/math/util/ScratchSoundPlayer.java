/*
 * Plays a scratch effect made of a start clip and a looping clip, at the shared effects volume.
 * All three players are created once in the constructor. If any creation returns null, canPlay is
 * false and every method does nothing. Each call also rechecks the sound-enabled preference.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelrotia.app.grade4.math.R;

public class ScratchSoundPlayer extends SoundPlayer {

    Context context;
    MediaPlayer startSound, endSound, loopSound;

    public ScratchSoundPlayer(Context context) {
        this.context = context;
        startSound = MediaPlayer.create(context, R.raw.scratch_start);
        endSound = MediaPlayer.create(context, R.raw.scratch_end);
        loopSound = MediaPlayer.create(context, R.raw.scratch_loop);
        if (startSound != null && endSound != null && loopSound != null) {
            float volume = getEffectsVolume(context);
            startSound.setVolume(volume, volume);
            endSound.setVolume(volume, volume);
            loopSound.setVolume(volume, volume);
            // Looping keeps the middle sound running until stopAll.
            loopSound.setLooping(true);
        }
    }

    private boolean canPlay() {
        return startSound != null && endSound != null && loopSound != null && isSoundEnabled(context);
    }

    public void playStartSound() {
        if (canPlay()) {
            startSound.start();
        }
    }

    public void playLoop() {
        // The isPlaying check keeps repeated calls from restarting the loop.
        if (canPlay() && !loopSound.isPlaying()) {
            loopSound.start();
        }
    }

    public void stopAll() {
        if (canPlay()) {
            if (loopSound.isPlaying()) {
                loopSound.pause();
                // Pausing and rewinding, rather than releasing, keeps the players reusable, and
                // the next start plays from the beginning.
                loopSound.seekTo(0);
            }
            if (startSound.isPlaying()) {
                startSound.pause();
                startSound.seekTo(0);
            }
        }
    }
}
