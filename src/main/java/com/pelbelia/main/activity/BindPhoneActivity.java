/*
 * Finishes a third-party login by collecting a phone number and an SMS code, using the third-party
 * identity (openid, nickname, avatar, type, sex) passed in the launch extras. BindPhoneClick sends
 * either a code request, whose success starts a 60-second countdown driven by a Handler that
 * re-posts to itself, or the login request. A successful login stores uid and token, fetches base
 * user info, then navigates according to the server's isreg flag and the "from" extra before
 * finishing. The back button and back key both clear login info and return to MainActivity.
 * onDestroy stops pending countdown ticks and cancels tagged requests.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginChangeEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.dialog.LoginForbiddenDialogFragment;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录或注册绑定手机号
 */
public class BindPhoneActivity extends AbsActivity {

    /**
     * Countdown length in seconds for the get-code label; mCount is reset to this when the
     * countdown reaches zero.
     */
    private static final int TOTAL = 60;
    /**
     * Starts as the launch extra but is overwritten by the server's isreg flag on a successful
     * login, and then picks whether RecommendActivity is opened.
     */
    private boolean mFirstLogin;
    /**
     * After a returning user logs in, the value "1" opens MainActivity; any other value, including
     * null, only posts LoginChangeEvent.
     */
    private String from ;
    private String openid;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_code;
    private String nickname;
    private String avatar;
    private String type;
    private String sex;
    private String mGetCode;
    private String mGetCodeAgain;

    /**
     * Seconds left on the current countdown; only the Handler and its reset touch it.
     */
    private int mCount = TOTAL;
    private Handler mHandler;

    /**
     * The extra keys here must match those read in main(); the open id goes under the key "opneId"
     * both here and at the read.
     */
    public static void forwardBindPhone(Context context, boolean firstLogin,String from,String openId,String nickname,String avatar,String thirdType,String sex) {
        Intent intent = new Intent();
        intent.setClassName("com.tyyl.phonelive", "com.pelbelia.main.activity.BindPhoneActivity");
        intent.putExtra("firstLogin", firstLogin);
        intent.putExtra("from",from);
        intent.putExtra("opneId",openId);
        intent.putExtra("nickname",nickname);
        intent.putExtra("avatar",avatar);
        intent.putExtra("thirdtype",thirdType);
        intent.putExtra("sex",sex);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void main() {

        Intent intent = getIntent();
        if (intent != null) {
            mFirstLogin = intent.getBooleanExtra("firstLogin", false);
            from = intent.getStringExtra("from");
            openid = intent.getStringExtra("opneId");
            nickname = intent.getStringExtra("nickname");
            avatar = intent.getStringExtra("avatar");
            type = intent.getStringExtra("thirdtype");
            sex = intent.getStringExtra("sex");

        }
        // The on-screen back button abandons binding in the same way as the hardware back key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBind();        // 取消绑定

            }
        });
        mGetCode = WordUtil.getString(R.string.reg_get_code);
        mGetCodeAgain = WordUtil.getString(R.string.reg_get_code_again);
        setTitle("");
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_code = findViewById(R.id.tv_code);
        // Each message is one tick: mCount drops by one and the label shows it, then the next tick
        // is queued 1000 ms later. From 60 the first tick shows "(59s)"; the tick that reaches 0
        // restores the plain label, resets to 60 and re-enables the button. The mHandler null
        // check stops rescheduling once onDestroy has cleared it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mCount--;
                if (mCount > 0) {
                    tv_code.setText(mGetCodeAgain + "(" + mCount + "s)");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    tv_code.setText(mGetCode);
                    mCount = TOTAL;
                    if (tv_code != null) {
                        tv_code.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * Dispatches by view id, and returns early when canClick() is false. The code button and the
     * bind button each validate their own inputs first.
     */
    public void BindPhoneClick(View view) {
        if (!canClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_code) {
            if (checkCodeParams()) {
                getCode();//获取验证码
            }
        } else if (id == R.id.tv_bind) {
            if(checkBindPhoneParams())
                loginByThird(); // 直接注册或者登录接口请求
        }
    }

    /**
     * Only checks that the trimmed phone is non-empty; no length or format check is made.
     */
    private boolean checkCodeParams() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号");
            return false;
        }
        return true;
    }


    private boolean checkBindPhoneParams() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号");
            return false;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * Sends the untrimmed phone with country code "86". The countdown starts only from
     * mGetCodeCallback on success.
     */
    private void getCode() {
        String phone = et_phone.getText().toString();
        MainHttpUtil.getBindPhoneCode(phone, "86", mGetCodeCallback);
    }


    /**
     * Disables the button and sends the first tick immediately, so the label switches to the
     * countdown without a one-second delay.
     */
    private void countdown() {
        tv_code.setEnabled(false);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void bindThird() {

    }
    /**
     * 使用手机号和验证码进行第三方登录
     */
    private void loginByThird(){
        String phone = et_phone.getText().toString();
        String code  = et_code.getText().toString();
        MainHttpUtil.loginByThird(openid, nickname, avatar, type, sex, phone, code, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                onLoginSuccess(code,msg,info);
            }
        });
    }
    /**
     * Code 0 parses info[0] and stores the login before getBaseUserInfo runs; an empty info array
     * does nothing. Code 1002 shows the ban dialog, passing ban_reason under "tip" and ban_tip
     * under "uid". Any other code toasts the server message.
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        if (code == 0) {
            if (info.length > 0) {
                JSONObject obj = JSON.parseObject(info[0]);
                String uid = obj.getString("id");
                String token = obj.getString("token");
                mFirstLogin = obj.getIntValue("isreg") == 1;
                CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
                getBaseUserInfo();
                MobclickAgent.onProfileSignIn(type, uid);
            }
        } else if (code == 1002) {
            if (info.length > 0) {
                LoginForbiddenDialogFragment fragment = new LoginForbiddenDialogFragment();
                JSONObject obj = JSON.parseObject(info[0]);
                Bundle bundle = new Bundle();
                bundle.putString("tip", obj.getString("ban_reason"));
                bundle.putString("uid", obj.getString("ban_tip"));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "LoginForbiddenDialogFragment");
            }
        } else {
            ToastUtil.show(msg);
        }
    }
    /**
     * Runs only after the base info arrives. A first login opens RecommendActivity and posts the
     * login event. Otherwise from "1" opens MainActivity, and anything else only posts the event.
     * Every branch finishes this screen.
     */
    private void getBaseUserInfo(){
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                if (mFirstLogin) {
                    RecommendActivity.forward(mContext, mFirstLogin);
                    EventBus.getDefault().post(new LoginChangeEvent(true, false));
                } else {
                    if(TextUtils.equals(from,"1")){
                        MainActivity.forward(mContext);
                    }else {
                        EventBus.getDefault().post(new LoginChangeEvent(true, false));
                    }
                }
                finish();
            }
        });
    }

    /**
     * 用户绑定手机号
     */
    private void bindPhone() {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        MainHttpUtil.bindPhone(phone, "86", code, mBindPhoneCallback);
    }

    /**
     * On failure the countdown is never started, so the code button stays enabled for another try.
     */
    private HttpCallback mGetCodeCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                countdown();
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    private HttpCallback mBindPhoneCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                if (mFirstLogin) {
                    RecommendActivity.forward(mContext, mFirstLogin);
                    EventBus.getDefault().post(new LoginChangeEvent(true, false));
                } else {
                    if(TextUtils.equals(from,"1")){
                        MainActivity.forward(mContext);
                    }else {
                        EventBus.getDefault().post(new LoginChangeEvent(true, false));
                    }
                }
                finish();
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    private HttpCallback mBindThirdCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code != 0) {
                ToastUtil.show(msg);
            }
        }
    };

    /**
     * 取消绑定
     */
    private void unBind() {
        CommonAppConfig.getInstance().clearLoginInfo();
        MainActivity.forward(mContext);
        finish();
    }

    private void updateNameAndSex() {

    }

    private void updateHead() {

    }

    /**
     * Removing queued messages and nulling the Handler stops the countdown from ticking on a
     * destroyed screen. The requests tagged "getBindCode" and "bindPhone" are also cancelled.
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        MainHttpUtil.cancel("getBindCode");
        MainHttpUtil.cancel("bindPhone");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key prevents the default finish, which would leave without clearing
        // login info.
        if (keyCode == KeyEvent.KEYCODE_BACK) {     //物理返回键
            unBind();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
