/*
 * Names the permission the app asks for before recording: the microphone.
 */
package com.jalrodor.albumsafe.util;

import android.Manifest;

public class PermissionConstants {
    public static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
}
