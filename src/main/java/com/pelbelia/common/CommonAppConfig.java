/*
 * Keeps the logged-in uid and token in one lazily made instance, loaded from the private "login"
 * preferences on first use and written back only when setLoginInfo is asked to save. HOST is the
 * base URL that HttpClient puts before each service name.
 */
package com.pelbelia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonAppConfig {

    public static String HOST = "http://127.0.0.1:8080";
    private static CommonAppConfig sInstance;
    private String mUid;
    private String mToken;

    /**
     * Needs CommonApplication.onCreate to have run, as getPrefs goes through its sInstance.
     */
    private CommonAppConfig() {
        SharedPreferences sp = getPrefs();
        mUid = sp.getString("uid", null);
        mToken = sp.getString("token", null);
    }

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return CommonApplication.sInstance.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * With save false the login lives only in memory and is lost when the process ends.
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        mUid = uid;
        mToken = token;
        if (save) {
            getPrefs().edit().putString("uid", uid).putString("token", token).apply();
        }
    }

    public void clearLoginInfo() {
        mUid = null;
        mToken = null;
        getPrefs().edit().clear().apply();
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
