/*
 * Foreground service that keeps a recording alive. Each start first shows the recording
 * notification and then starts the shared AudioRecorder, which writes into the app's files folder.
 * START_NOT_STICKY means the system does not restart it if it is killed.
 */
package com.jalrodor.albumsafe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrodor.albumsafe.R;
import com.jalrodor.albumsafe.util.AppUtil;
import com.jalrodor.albumsafe.util.AudioRecorder;

public class RecordService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtil.startForeground(this, R.string.recording);
        AudioRecorder.getInstance().startRecord(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
