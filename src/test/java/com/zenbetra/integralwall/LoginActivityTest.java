/*
 * Robolectric tests of LoginActivity against the stub server. They cover sending an SMS code with
 * its countdown, the order of input validation, phone login with wrong and right codes, and WeChat
 * login using a stubbed UMShareAPI account. The static helpers api, sms and login are shared with
 * other test classes, which use them to create logged-in users through the real services. The view
 * helpers wrap field access and clicks, and click idles the main looper so posted work has run
 * before the test asserts.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zenbetra.integralwall.activitys.*;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.req.user.*;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    BackendServer server;
    LoginActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static UserService api() {
        return ServiceGenerator.getInstance().createService(UserService.class);
    }

    /**
     * Requests a REGISTER code, then reads the code the stub server stored for that number.
     */
    static String sms(String m) throws Exception {
        SendSMSParam p = new SendSMSParam(m, "REGISTER");
        api().sendSms(p.getHeaders(), p.getBodyParams()).toBlocking().subscribe();
        return TestSupport.server().smsCode(m);
    }

    /**
     * Registers with a fresh SMS code and saves the result before fetching user info. The
     * BaseParam headers take their Authorization from the cached token, so this order matters. It
     * then marks the cache as logged in.
     */
    static UserInfoResult login(String m, String invite) throws Exception {
        LoginParam p = new LoginParam(m, sms(m), invite, "d", "i", "s", "p");
        UserCache.saveUserResult(api().register(p.getHeaders(), p.getBodyParams()).toBlocking().first());
        UserInfoResult u = api().getUserInfo(new BaseParam().getHeaders()).toBlocking().first();
        UserCache.saveUserInfo(u);
        UserCache.setLogin(true);
        return u;
    }

    TextView v(int id) {
        return a.findViewById(id);
    }

    void type(String phone, String code) {
        v(R.id.et_username).setText(phone);
        v(R.id.et_yzm).setText(code);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Idling runs anything the click posted to the main thread, such as toasts.
        ShadowLooper.idleMainLooper();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // Send SMS code, 120 s countdown, then 重新发送
    @Test
    public void sendSmsCountsDown() throws Exception {
        // This runs before the clock hook, so an empty phone fails validation without sending
        // anything.
        click(R.id.tv_send_yzm);
        assertEquals("手机号不能为空", toast());
        TestScheduler clock = new TestScheduler();
        // The computation scheduler is swapped for a TestScheduler so countdown ticks move only on
        // advanceTimeBy. The finally block resets it so other tests get real schedulers.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            TextView send = v(R.id.tv_send_yzm);
            type("13800000001", "");
            click(R.id.tv_send_yzm);
            // Triggering inside the poll runs the time-zero tick once the SMS request returns,
            // which sets the label to 120s.
            TestSupport.waitFor(() -> {
                clock.triggerActions();
                return send.getText().toString().equals("120s");
            });
            assertNotNull(server.smsCode("13800000001"));
            assertFalse(send.isEnabled());
            // One second later the label reads 119s.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> send.getText().toString().equals("119s"));
            // Advancing 120 s covers the remaining 119, so the countdown ends, the label reads
            // 重新发送 and the button is enabled again.
            clock.advanceTimeBy(120, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> send.getText().toString().equals("重新发送"));
            assertTrue(send.isEnabled());
        } finally {
            RxJavaHooks.reset();
        }
    }

    // Validation branches of phone login
    @Test
    public void loginValidation() {
        // The checks run in a fixed order: empty phone, then empty code, then the unticked
        // agreement box. Each one stops the login before any screen opens.
        click(R.id.btn_login);
        assertEquals("手机号不能为空", toast());
        type("13800000002", "");
        click(R.id.btn_login);
        assertEquals("验证码不能为空", toast());
        type("13800000002", "123456");
        click(R.id.btn_login);
        assertEquals("请先勾选用户服务协议", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Right code logs in and opens home; wrong code toasts the server's message
    @Test
    public void phoneLogin() throws Exception {
        String m = "13800000003";
        ((android.widget.CheckBox) a.findViewById(R.id.cb_check)).setChecked(true);
        // With the agreement ticked, a wrong code reaches the server and its message is toasted.
        // The screen stays open.
        type(m, "000000x");
        click(R.id.btn_login);
        TestSupport.waitFor(() -> "验证码错误或已失效".equals(toast()));
        assertFalse(a.isFinishing());
        // A real code from the stub logs in, finishes this screen and opens home.
        type(m, sms(m));
        click(R.id.btn_login);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        BackendServer.User u = server.userByMobile(m);
        assertEquals(u.token, UserCache.getToken());
        assertEquals(u.id, UserCache.getUserInfo().data.id);
        assertTrue(UserCache.isLogin());
    }

    // WeChat login: new user goes to bind mobile; no account toasts and closes loading
    @Test
    public void weChatLogin() throws Exception {
        try {
            // The stubbed account's openid has no user with a mobile yet, so login goes to the
            // bind screen after saving the third-party token.
            UMShareAPI.setWeChatAccount(Collections.singletonMap("openid", "wx-login-1"));
            click(R.id.ll_login_wechat);
            TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(BindMobileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(server.userByOpenid("wx-login-1").token, UserCache.getToken());
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog must be dismissed after navigation.
            assertFalse(loading.isShowing());
            login("13700000001", null); // the bind page registers a mobile with the WeChat user's token
            // The WeChat user now has a mobile, so the same click opens home and finishes login.
            click(R.id.ll_login_wechat);
            TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            // A null account stands for WeChat not being installed. That gives a toast, no loading
            // dialog and no new screen.
            UMShareAPI.setWeChatAccount(null);
            click(R.id.ll_login_wechat);
            assertEquals("WeChat is not installed", toast());
            assertFalse(loading.isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // The stub account is shared state, so it is cleared even if an assertion fails.
            UMShareAPI.setWeChatAccount(null);
        }
    }
}
