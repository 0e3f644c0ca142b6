/*
 * Sets up the toast helper and opens the database at process start, before any screen or service
 * calls LoadInfoForDB.
 */
package com.jalrodor.albumsafe.application;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.jalrodor.albumsafe.data.LoadInfoForDB;

public class AlbumSafeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        LoadInfoForDB.init(this);
    }
}
