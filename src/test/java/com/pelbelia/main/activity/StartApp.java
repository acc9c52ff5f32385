/*
 * Launch helper rather than a check: reuses AppTest's setup to open one screen against the local
 * ApiServer, then prints the text of every visible TextView. screen=coin opens coin exchange as
 * user 1001; otherwise the property third must hold six comma-separated values for
 * forwardBindPhone.
 */
package com.pelbelia.main.activity;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the start, as README shows
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTest app = new AppTest();
        app.setUp();
        Class<? extends Activity> screen = BindPhoneActivity.class;
        if ("coin".equals(System.getProperty("screen"))) {
            CommonAppConfig.getInstance().setLoginInfo("1001", "token1001", false);
            CoinExchangeActivity.forwardCoinExchange(app.mMain);
            screen = CoinExchangeActivity.class;
        } else {
            // -1 keeps trailing empty fields, so "a,b,c,d,," still gives six.
            String[] id = System.getProperty("third").split(",", -1);
            BindPhoneActivity.forwardBindPhone(app.mMain, false, id[0], id[1], id[2], id[3], id[4], id[5]);
        }
        View root = app.open(screen).get().getWindow().getDecorView();
        // Real time for replies to arrive before the looper runs them.
        Thread.sleep(500);
        idleMainLooper();
        print(root);
        app.tearDown();
    }

    private static void print(View view) {
        // A visible TextView is printed and not descended into; EditTexts and Buttons count, being
        // TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
