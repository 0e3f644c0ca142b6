/*
 * Plays one file at a time through MediaPlayer and reports to the listener. prepare releases any
 * earlier player and loads the path. start begins playback plus a main-thread loop that posts the
 * position every 100 ms. pause and stop notify the listener. The listener must be set before
 * prepare, because every callback calls it directly.
 */
package com.jalrodor.albumsafe.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayer {

    public interface AudioPlayListener {
        void onPause();
        void onComplete();
        void onStop();
        void onProgress(int time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioPlayListener listener;
    private MediaPlayer player;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                listener.onProgress(player.getCurrentPosition());
                // The loop ends by itself once playback pauses, completes or the player is
                // released; start re-arms it.
                handler.postDelayed(this, 100);
            }
        }
    };

    public void setOnAudioPlayListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    public MediaPlayer prepare(String path) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> listener.onComplete());
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    public void start() {
        player.start();
        // Removing first keeps a repeated start from running two progress loops at once.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        player.pause();
        listener.onPause();
    }

    public void stop() {
        if (release()) {
            listener.onStop();
        }
    }

    private boolean release() {
        if (player == null) {
            return false;
        }
        player.release();
        player = null;
        return true;
    }
}
