/*
 * Stores the Application in onCreate so helpers without a Context, like ToastUtil, can use it.
 */
package com.pelbelia.common;

import android.app.Application;

public class CommonApplication extends Application {

    public static CommonApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
