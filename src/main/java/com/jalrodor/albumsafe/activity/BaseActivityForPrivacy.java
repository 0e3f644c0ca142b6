/*
 * Base for the app's activities. onCreate stores the context and the default preferences for
 * subclasses to use. onPostCreate applies the status-bar setup once the content view exists.
 * Permission answers are passed on to PermissionRequester, which keeps the one pending request.
 * Subclasses override isStatusBarDarkFont or createStatusBarConfig to change how the status bar
 * looks.
 */
package com.jalrodor.albumsafe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.gyf.immersionbar.ImmersionBar;
import com.jalrodor.albumsafe.util.PermissionRequester;

public abstract class BaseActivityForPrivacy extends Activity {

    protected Context mContext;
    protected SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        createStatusBarConfig().init();
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    protected boolean isStatusBarDarkFont() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this hand-off, the callback stored by PermissionRequester.request would never
        // run, because the system delivers its answer to the activity.
        PermissionRequester.onResult(permissions, grantResults);
    }
}
