// Stand-in for the ToastUtils library, which no registry here serves: shows a message as an Android Toast.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public class ToastUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(int id) {
        Toast.makeText(application, id, Toast.LENGTH_SHORT).show();
    }
}
