/*
 * Robolectric tests drive BindMobileActivity through the WebView it embeds. setUp starts the stub
 * backend, builds the activity and takes the "app" JavaScript interface object, so tests call it
 * the way the loaded page would. The tests cover toHome with a third-party login JSON, back-key
 * handling against page history and the 4115 bus event, retry after a failed load, and the file
 * chooser result. Each test expects setUp to have run first, so that server, a, web and app all
 * belong to the same fresh activity.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.*;

import com.zenbetra.integralwall.activitys.*;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.model.BindMobileInterface;
import com.zenbetra.integralwall.network.model.req.user.UserThirdLoginParam;
import com.zenbetra.integralwall.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import rx.Subscription;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    BackendServer server;
    BindMobileActivity a;
    /**
     * This is the WebView that AgentWeb created at setup. A retry swaps in a new one, so this
     * field then holds the old instance.
     */
    WebView web;
    BindMobileInterface app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        a = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        web = a.getAgentWeb().getWebCreator().get();
        // The cast succeeds only if the activity registered its interface under the name "app".
        app = (BindMobileInterface) shadowOf(web).getJavascriptInterface("app");
    }

    // toHome saves the login, finishes every screen and opens home
    @Test
    public void toHomeOpensMain() throws Exception {
        // This screen is opened first so the test can check that toHome closes screens other than
        // its own.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserThirdLoginParam p = new UserThirdLoginParam("wx-bind-1", null, "WEIXIN", null, "微信用户", "d", "i", "s", "p");
        // The stub server's third-party login response is turned back into JSON, the same kind of
        // string the page hands to toHome.
        String json = GsonUtil.toJson(LoginActivityTest.api().thirdPartyLogin(p.getHeaders(), p.getBodyParams()).toBlocking().first());
        app.toHome(json);
        // The test polls until the activity is finishing rather than assuming toHome completes at
        // once.
        TestSupport.waitFor(a::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The server's stored user for that openid supplies the token the cache should now hold.
        BackendServer.User u = server.userByOpenid("wx-bind-1");
        assertEquals(u.token, UserCache.getToken());
        assertEquals("微信用户", UserCache.getUserInfo().data.nickName);
        assertTrue(UserCache.isLogin());
    }

    // Back key steps back in page history, then closes and posts 4115; app.back() closes
    @Test
    public void backClosesAndPosts4115() {
        List<Object> events = new ArrayList<>();
        // The subscription is made before any back press so that the closing event is captured.
        Subscription s = RxBus.getInstance().getObservable().subscribe(events::add);
        String first = web.getUrl();
        // Two history entries are pushed so that the first back press has a page to return to.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory("https://app.example/2.html");
        back();
        assertFalse(a.isFinishing());
        assertEquals(first, web.getOriginalUrl());
        // A step back through page history posts no event.
        assertTrue(events.isEmpty());
        back();
        s.unsubscribe();
        assertTrue(a.isFinishing());
        // The first event on the bus is a DefaultEvent with code 4115.
        assertEquals(4115, ((DefaultEvent) events.get(0)).event);
        // `a` is finished by now, so a fresh activity is built to check that the interface's
        // back() closes its screen directly.
        BindMobileActivity b = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        ((BindMobileInterface) shadowOf(b.getAgentWeb().getWebCreator().get()).getJavascriptInterface("app")).back();
        assertTrue(b.isFinishing());
    }

    // Retry after a failed load builds a new WebView and destroys the old one
    @Test
    public void retryDestroysOldWebView() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which puts the page into its failed-load state so
        // the retry button can act.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", web.getUrl());
        a.findViewById(R.id.btn_retry).performClick();
        assertNotSame(web, a.getAgentWeb().getWebCreator().get());
        // The old WebView must be destroyed, not just dropped.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /**
     * This sends a full press, down then up. Activity's default back handling acts on the up event
     * of a tracked press.
     */
    void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // The page's file chooser gets the picked image URI, or null on cancel
    @Test
    public void fileChooserReturnsUri() {
        List<Uri[]> got = new ArrayList<>();
        // Each delivery to the callback is recorded, null included.
        ValueCallback<Uri[]> cb = got::add;
        Uri pic = Uri.parse("content://media/external/images/1");
        // Returning true means the chrome client has taken ownership of the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, cb, null));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pic));
        // The same callback is reused for a second chooser, and cancelling it must deliver null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, cb, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Exactly two entries show that each chooser called the callback only once.
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{pic}, got.get(0));
        assertNull(got.get(1));
    }
}
