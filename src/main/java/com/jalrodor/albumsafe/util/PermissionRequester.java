/*
 * Asks for one runtime permission and runs the callback once it is held. This happens at once when
 * the permission is already granted or the device is below Android 6. Otherwise it happens after
 * the system's answer reaches onResult through the activity. Only one callback is stored, so a new
 * request replaces an earlier pending one.
 */
package com.jalrodor.albumsafe.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.List;

public class PermissionRequester {

    public interface OnPermissionCallback {
        void onGranted(List<String> permissions, boolean all);
    }

    private static OnPermissionCallback pending;

    public static void request(Activity activity, String permission, OnPermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(Collections.singletonList(permission), true);
        } else {
            pending = callback;
            activity.requestPermissions(new String[]{permission}, 1);
        }
    }

    // The system's answer, handed on by the activity: calls back only when it was granted.
    public static void onResult(String[] permissions, int[] grantResults) {
        if (pending != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pending.onGranted(Collections.singletonList(permissions[0]), true);
        }
        // Cleared on every answer, so a refusal drops the callback and a later result cannot run
        // it.
        pending = null;
    }
}
