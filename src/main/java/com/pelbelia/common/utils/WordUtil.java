/*
 * Resolves string resources through the application context, so it works outside Activities.
 */
package com.pelbelia.common.utils;

import com.pelbelia.common.CommonApplication;

public class WordUtil {

    public static String getString(int res) {
        return CommonApplication.sInstance.getString(res);
    }
}
