/*
 * Shows a short toast through the application context; needs CommonApplication created first.
 */
package com.pelbelia.common.utils;

import android.widget.Toast;

import com.pelbelia.common.CommonApplication;

public class ToastUtil {

    public static void show(String s) {
        Toast.makeText(CommonApplication.sInstance, s, Toast.LENGTH_SHORT).show();
    }
}
