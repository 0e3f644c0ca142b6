/*
 * Small helpers for screens and services: time formatting, starting a service, the foreground
 * notification, a dialog builder and showing the keyboard. startServiceCompat and startForeground
 * work as a pair. On Android 8 and up, a service started with startForegroundService must soon
 * call startForeground, which RecordService and UploadService do first in onStartCommand.
 */
package com.jalrodor.albumsafe.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrodor.albumsafe.R;

import java.util.Locale;

public class AppUtil {

    public static String formatSeconds(int seconds) {
        // Zero-padded minutes and seconds, with minutes not capped: 75 gives 01:15 and 3600 gives
        // 60:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // A foreground notification titled by the string, whose id it takes.
    public static void startForeground(Service service, int title) {
        Notification.Builder builder = new Notification.Builder(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so this
            // can run on every call.
            service.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("albumsafe", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("albumsafe");
        }
        // Because each service passes its own string, RecordService and UploadService keep
        // separate notifications.
        service.startForeground(title, builder.setSmallIcon(R.drawable.ic_item_recorder_audio).setContentTitle(service.getString(title)).build());
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
