/*
 * Shared recorder that captures the microphone as AAC in an MPEG-4 file in the app's files folder.
 * startRecord creates the file and the recorder and starts a main-thread loop that reports level
 * and elapsed time. stopRecord releases the recorder and hands the file and its whole seconds to
 * the listener. cancelRecord releases it and deletes the file. Both do nothing when no recorder is
 * live.
 */
package com.jalrodor.albumsafe.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {

    public interface AudioStatusListener {
        void onUpdate(double db, int time);
        void onRecordFinish(String filePath, int seconds);
    }

    private static final AudioRecorder instance = new AudioRecorder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioStatusListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    // Every 100 ms: the level in decibels and the milliseconds since the start.
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            int amplitude = recorder.getMaxAmplitude();
            // A maximum amplitude of 32767 gives about 90 dB. Values of 1 or 0 give 0, which
            // avoids log10 of zero.
            listener.onUpdate(amplitude > 1 ? 20 * Math.log10(amplitude) : 0, (int) (SystemClock.elapsedRealtime() - startTime));
            handler.postDelayed(this, 100);
        }
    };

    public static AudioRecorder getInstance() {
        return instance;
    }

    public void setOnAudioStatusUpdateListener(AudioStatusListener listener) {
        this.listener = listener;
    }

    public void startRecord(Context context) {
        recorder = new MediaRecorder();
        try {
            // createTempFile adds a unique part between the prefix and suffix, so recordings do
            // not overwrite each other.
            filePath = File.createTempFile("record_", ".m4a", context.getFilesDir()).getPath();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and no loop starts. Any file already created
            // stays in place, and the listener is not told.
            release();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        handler.post(update);
    }

    public void stopRecord() {
        if (release()) {
            // Seconds are truncated: 5.9 s of recording reports 5.
            listener.onRecordFinish(filePath, (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        }
    }

    public void cancelRecord() {
        if (release()) {
            new File(filePath).delete();
        }
    }

    private boolean release() {
        if (recorder == null) {
            return false;
        }
        handler.removeCallbacks(update);
        try {
            // MediaRecorder.stop throws when nothing valid was recorded. It is caught so that
            // release and the reset to null still happen.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        return true;
    }
}
