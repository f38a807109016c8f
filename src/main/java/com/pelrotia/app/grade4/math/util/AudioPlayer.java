/*
 * Keeps a map from url to a prepared MediaPlayer, created lazily by play or seek and reused on
 * later calls. Failures while creating, preparing or starting a player are logged instead of
 * thrown. release frees every player and empties the map, and a later play then builds fresh
 * players.
 */
package com.pelrotia.app.grade4.math.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the audio clips the exercise page asks for, one MediaPlayer per url. A clip keeps its
 * position when paused and starts again from there.
 */
public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getName();

    private final Activity activity;
    /**
     * Entries are added only by playerFor and removed only by release.
     */
    private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

    /**
     * The WebView argument is not stored.
     */
    public AudioPlayer(Activity activity, WebView webView) {
        this.activity = activity;
    }

    /**
     * Prepares synchronously and caches the player only after prepare succeeds. On failure the new
     * player is released and the exception rethrown, so the next call for that url tries again.
     */
    private MediaPlayer playerFor(String url) throws Exception {
        MediaPlayer player = players.get(url);
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(activity, Uri.parse(url));
                player.prepare();
            } catch (Exception e) {
                player.release();
                throw e;
            }
            players.put(url, player);
        }
        return player;
    }

    public void play(String url) {
        try {
            playerFor(url).start();
        } catch (Exception e) {
            Logger.error(TAG, "Error while playing " + url, e);
        }
    }

    public void pause(String url) {
        MediaPlayer player = players.get(url);
        // A url never played has no player and is skipped rather than created.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Position in seconds. */
    public void seek(String url, double position) {
        try {
            // Seconds become whole milliseconds, so 2.5 gives 2500. Seeking a url not yet played
            // creates and prepares its player without starting it.
            playerFor(url).seekTo((int) (position * 1000));
        } catch (Exception e) {
            Logger.error(TAG, "Error while seeking " + url, e);
        }
    }

    public void stopAll() {
        // Only pauses: players stay prepared and keep their positions until release.
        for (String url : players.keySet()) {
            pause(url);
        }
    }

    public void release() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }
}
