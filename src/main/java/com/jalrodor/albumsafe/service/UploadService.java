/*
 * Foreground service that sends every waiting row (loadType 1, status 1) to the URL stored in
 * preferences, on a worker thread. A successful upload sets the row to status 2 and deletes the
 * local file when the row asks for that. After every attempt, success or not, it broadcasts so the
 * launcher list refreshes. It stops itself once all rows have been tried. A failed row keeps
 * status 1 and is tried again on the next start.
 */
package com.jalrodor.albumsafe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrodor.albumsafe.R;
import com.jalrodor.albumsafe.application.AppConstants;
import com.jalrodor.albumsafe.data.LoadInfoForDB;
import com.jalrodor.albumsafe.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtil.startForeground(this, R.string.uploading);
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(AppConstants.KEY_UPLOAD_URL, "http://localhost:8765/upload");
        new Thread(() -> {
            // The rows are read once, when the thread begins; rows saved after that wait for the
            // next start.
            for (LoadInfoForDB info : LoadInfoForDB.query("loadType = ? AND status = ?", "1", "1")) {
                if (upload(url, info)) {
                    info.setStatus(2);
                    info.save();
                    if (info.isMustDelLocalPath()) {
                        new File(info.getFilePath()).delete();
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jalrodor.albumsafe .load"));
            }
            stopSelf();
        }).start();
        return START_NOT_STICKY;
    }

    // The file's bytes under its name, with the ID token and the picture (picType 1) or video token.
    private boolean upload(String url, LoadInfoForDB info) {
        // Opening the file first makes a missing file fail the upload before any request is built.
        try (InputStream in = new FileInputStream(info.getFilePath())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?name="
                    + URLEncoder.encode(info.getFileName(), "UTF-8")).openConnection();
            // With output enabled, HttpURLConnection sends a POST whose body is the file.
            connection.setDoOutput(true);
            connection.setRequestProperty("X-Up-Token-Id", info.getUpTokenID());
            connection.setRequestProperty("X-Up-Token", info.getPicType() == 1 ? info.getUpTokenPic() : info.getUpTokenVideo());
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Only a 200 response counts as success. Any exception, a network failure included,
            // returns false, so the row stays waiting.
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
