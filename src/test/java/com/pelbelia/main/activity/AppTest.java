/*
 * Robolectric tests that drive the bind-phone and coin-exchange screens against a local ApiServer.
 * Each test starts from MainActivity with no login; screens are opened from it, and open checks
 * the Intent before building the screen. Replies run through the main looper, so await idles it
 * while polling, and tap first moves its clock a second to get past the click throttle.
 */
package com.pelbelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.shownToastCount;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.event.LoginChangeEvent;
import com.pelbelia.main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private ApiServer mServer;
    /**
     * Package-visible so StartApp can open screens from it.
     */
    MainActivity mMain;
    private LoginChangeEvent mEvent;

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer(ApiServer.DATA);
        // Port 0 lets the system choose a free port, which start returns.
        CommonAppConfig.HOST = "http://127.0.0.1:" + mServer.start(0);
        // Clears both the singleton's fields and the saved prefs, so no test starts logged in.
        CommonAppConfig.getInstance().clearLoginInfo();
        mMain = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Subscribe
    public void onLoginChange(LoginChangeEvent event) {
        mEvent = event;
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // Takes the next Intent MainActivity started and fails unless it resolves to cls.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(cls.getName(), mMain.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private ActivityController<BindPhoneActivity> bindPhone(String phone) {
        BindPhoneActivity.forwardBindPhone(mMain, false, "2", "openid-9", "新人", "", "qq", "2");
        ActivityController<BindPhoneActivity> screen = open(BindPhoneActivity.class);
        type(screen.get(), R.id.et_phone, phone);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Up to 250 rounds 20 ms apart, about 5 s, idling the main looper each round so posted replies
     * run.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static void tap(Activity activity, int id) {
        idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
    }

    // types the code that the server prints
    private static void requestCode(Activity activity) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // Autoflush, so the printed code is in sms by the time it is read.
        System.setOut(new PrintStream(sms, true));
        tap(activity, R.id.tv_code);
        await(() -> !activity.findViewById(R.id.tv_code).isEnabled());
        System.setOut(out);
        // The leading (?s).* is greedy, so the last SMS line wins; e.g. "SMS 13800000003: 042117"
        // types 042117.
        type(activity, R.id.et_code, sms.toString().replaceAll("(?s).*SMS \\d+: (\\d+).*", "$1"));
    }

    /**
     * The direct click comes at the same looper time, inside the 500 ms window, so only the first
     * empty-phone tap may toast, and the later code request adds none.
     */
    @Test
    public void getCodeCountsDown() throws Exception {
        BindPhoneActivity activity = bindPhone("").get();
        tap(activity, R.id.tv_code);
        activity.findViewById(R.id.tv_code).performClick();
        type(activity, R.id.et_phone, "13800000003");
        requestCode(activity);
        assertEquals("请输入手机号", getTextOfLatestToast());
        assertEquals(1, shownToastCount());
        assertEquals("重新获取(59s)", text(activity, R.id.tv_code));
        // Sixty seconds of looper time run out the countdown.
        idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(activity, R.id.tv_code));
    }

    /**
     * A wrong code shows the server's error toast; the real code must post a LoginChangeEvent,
     * save the token, finish the screen and start RecommendActivity. A bind with 13800000002 is
     * then expected to add a fragment.
     */
    @Test
    public void loginByThirdFollowsTheServersReply() throws Exception {
        BindPhoneActivity activity = bindPhone("13800000003").get();
        type(activity, R.id.et_code, "1");
        tap(activity, R.id.tv_bind);
        await(() -> "验证码错误".equals(getTextOfLatestToast()));
        requestCode(activity);
        EventBus.getDefault().register(this);
        tap(activity, R.id.tv_bind);
        await(activity::isFinishing);
        // The default EventBus outlives this test, so the subscriber must be removed.
        EventBus.getDefault().unregister(this);
        assertTrue(mEvent != null);
        // setUp cleared the prefs and only a saved login writes token, so this shows the login was
        // saved.
        assertTrue(mMain.getSharedPreferences("login", 0).contains("token"));
        assertEquals(RecommendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        BindPhoneActivity banned = bindPhone("13800000002").get();
        requestCode(banned);
        tap(banned, R.id.tv_bind);
        await(() -> !banned.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * With a saved login and a code request in flight, back must clear the login and open
     * MainActivity, and the late reply must not reach the destroyed screen.
     */
    @Test
    public void backClearsTheLoginOpensMainAndDropsTheCodeRequest() throws Exception {
        CommonAppConfig.getInstance().setLoginInfo("1001", "token1001", true);
        ActivityController<BindPhoneActivity> screen = bindPhone("13800000003");
        BindPhoneActivity activity = screen.get();
        tap(activity, R.id.tv_code);
        Thread.sleep(300);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        // Lets the reply return and run on the looper, where HttpClient drops it if its call was
        // canceled.
        Thread.sleep(300);
        idleMainLooper();
        assertTrue(activity.findViewById(R.id.tv_code).isEnabled());
        assertNull(mMain.getSharedPreferences("login", 0).getString("uid", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private CoinExchangeActivity coinExchange() throws Exception {
        // save false keeps the login in the singleton only, out of the prefs.
        CommonAppConfig.getInstance().setLoginInfo("1001", "token1001", false);
        CoinExchangeActivity.forwardCoinExchange(mMain);
        CoinExchangeActivity activity = open(CoinExchangeActivity.class).get();
        await(() -> !text(activity, R.id.tv_balance).isEmpty());
        return activity;
    }

    private static boolean checked(Activity activity, int position) {
        idleMainLooper();
        // Idles so a queued rebind is laid out; position counts visible children, which equal
        // adapter positions while the list is unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(position).isSelected();
    }

    @Test
    public void coinExchangeShowsTheServersDataThenTheCostOrThePickedRule() throws Exception {
        CoinExchangeActivity activity = coinExchange();
        assertEquals("糖果兑换钻石", text(activity, R.id.titleView));
        assertEquals("5000", text(activity, R.id.tv_balance));
        assertEquals("每1000糖果可兑换300.0钻石", text(activity, R.id.tv6));
        assertTrue(checked(activity, 0));
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Strictly greater, so a horizontal gap such as ItemDecoration's right offset separates
        // the rows.
        assertTrue(rv.getChildAt(1).getLeft() > rv.getChildAt(0).getRight());
        type(activity, R.id.et_diamond, "5");
        // 5 diamonds at 300 per 1000 candies cost 5 × 1000 / 300 ≈ 16.67, shown as 16.
        assertEquals("需要消耗16糖果", text(activity, R.id.tv7));
        assertTrue(!checked(activity, 0));
        rv.getChildAt(1).performClick();
        assertEquals("", text(activity, R.id.et_diamond));
        assertTrue(checked(activity, 1));
    }

    /**
     * The selected first rule is expected to bring the balance from 5000 to 4900; 9999 diamonds
     * cost far more than what is left.
     */
    @Test
    public void exchangeShowsTheServersNewBalance() throws Exception {
        CoinExchangeActivity activity = coinExchange();
        tap(activity, R.id.tv_change);
        await(() -> text(activity, R.id.tv_balance).equals("4900"));
        assertEquals("兑换成功", getTextOfLatestToast());
        type(activity, R.id.et_diamond, "9999");
        tap(activity, R.id.tv_change);
        await(() -> "糖果不足".equals(getTextOfLatestToast()));
    }
}
