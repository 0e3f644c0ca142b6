/*
 * Key names for the upload tokens and the upload URL; UploadService reads the URL under
 * KEY_UPLOAD_URL from the default preferences.
 */
package com.jalrodor.albumsafe.application;

public class AppConstants {
    public static final String KEY_UP_TOKEN_PIC = "up_token_pic";
    public static final String KEY_UP_TOKEN_VIDEO = "up_token_video";
    public static final String KEY_UP_TOKEN_ID = "up_token_id";
    public static final String KEY_UPLOAD_URL = "upload_url";
}
