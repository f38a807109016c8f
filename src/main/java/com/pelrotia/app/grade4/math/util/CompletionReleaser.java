/*
 * Releases a finished MediaPlayer and clears SoundPlayer's shared current reference.
 */
package com.pelrotia.app.grade4.math.util;

import android.media.MediaPlayer;

final class CompletionReleaser implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        SoundPlayer.current = null;
    }
}
