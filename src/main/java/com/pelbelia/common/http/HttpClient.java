/*
 * Posts forms asynchronously with OkHttp to HOST plus the service name and hands the replies to
 * the main thread. post adds the login and the caller's pairs, tags the request and records the
 * call. onReply removes the call from sCalls, ignores it if canceled, parses code, msg and info,
 * and then either calls onSuccess or shows a failure toast, always followed by onFinish.
 */
package com.pelbelia.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    // undelivered calls; main thread only
    private static final List<Call> sCalls = new ArrayList<>();

    /**
     * params alternate name and value and must have even length; a null value drops its pair, e.g.
     * ("mobile", "1380", "code", null) sends only mobile.
     */
    public static void post(String service, String tag, final HttpCallback callback, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        CommonAppConfig config = CommonAppConfig.getInstance();
        // Once a uid is set, uid and token go with every request.
        if (config.getUid() != null) {
            form.add("uid", config.getUid()).add("token", config.getToken());
        }
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.add(params[i], params[i + 1]);
            }
        }
        Request request = new Request.Builder().url(CommonAppConfig.HOST + "/" + service).tag(tag).post(form.build()).build();
        Call call = sClient.newCall(request);
        // Added on the caller's thread, so post must be called on the main thread.
        sCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null body fails parsing below, so network errors end in the failure toast.
                onReply(call, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                onReply(call, response.body().string(), callback);
            }
        });
    }

    private static void onReply(final Call call, final String body, final HttpCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sCalls.remove(call);
                // Cancel and this check both run on the main thread, so a canceled call gets
                // neither onSuccess nor onFinish.
                if (call.isCanceled()) {
                    return;
                }
                JSONObject obj = null;
                String[] info = null;
                // A null or non-JSON body, or an info that is missing or not an array, leaves info
                // null.
                try {
                    obj = JSON.parseObject(body);
                    info = obj.getJSONArray("info").toJavaList(String.class).toArray(new String[0]);
                } catch (RuntimeException e) {
                }
                if (info == null) {
                    ToastUtil.show("网络请求失败");
                } else {
                    // Runs for any code, not just 0; callers check the code themselves.
                    callback.onSuccess(obj.getIntValue("code"), obj.getString("msg"), info);
                }
                callback.onFinish();
            }
        });
    }

    public static void cancel(String tag) {
        for (Call call : sCalls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
