/*
 * Login and profile requests through HttpClient, each tagged with its own name so cancel can drop
 * it while pending; getBaseInfo turns the raw reply into a UserBean for a CommonCallback.
 */
package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;

public class MainHttpUtil {

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    public static void getBindPhoneCode(String mobile, String countryCode, HttpCallback callback) {
        HttpClient.post("Login.getBindCode", "getBindCode", callback, "mobile", mobile, "country_code", countryCode);
    }

    /**
     * Empty strings are still sent; HttpClient leaves out only null values.
     */
    public static void loginByThird(String openid, String nickname, String avatar, String type, String sex, String mobile, String code, HttpCallback callback) {
        HttpClient.post("Login.userLoginByThird", "loginByThird", callback, "openid", openid, "nicename", nickname, "avatar", avatar, "type", type, "sex", sex, "mobile", mobile, "code", code);
    }

    /**
     * commonCallback runs only for code 0 with at least one info element, parsed from info[0];
     * other codes are passed over silently.
     */
    public static void getBaseInfo(final CommonCallback<UserBean> commonCallback) {
        HttpClient.post("User.getBaseInfo", "getBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    commonCallback.callback(JSON.parseObject(info[0], UserBean.class));
                }
            }
        });
    }

    public static void bindPhone(String mobile, String countryCode, String code, HttpCallback callback) {
        HttpClient.post("User.bindPhone", "bindPhone", callback, "mobile", mobile, "country_code", countryCode, "code", code);
    }
}
