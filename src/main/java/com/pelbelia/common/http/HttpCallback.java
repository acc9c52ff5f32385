/*
 * HttpClient calls onFinish after each delivered reply, parsed or not, and never for canceled
 * calls.
 */
package com.pelbelia.common.http;

public abstract class HttpCallback {

    // on the main thread; info holds each element of the reply's info as JSON
    public abstract void onSuccess(int code, String msg, String[] info);

    public void onFinish() {
    }
}
