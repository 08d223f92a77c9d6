/*
 * Unit tests for the network and cache core, each run with the stub server from
 * TestSupport.server(). They check request params' signed headers and form body, the readable
 * messages NetWorkSubscriber gives for failures, which errors RetryWhenNetworkException retries,
 * that UserCache persists to the preferences file, and AppUtil.compareVersion. The helpers build a
 * bare login result, capture an observable's error message, and count how many times a retried
 * source is subscribed.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.model.req.user.LoginParam;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The form map at the end of the first test shows how these arguments map to keys. The null
     * third argument is left out of that map.
     */
    private final LoginParam param = new LoginParam("13900000401", "000000", null, "d", "i", "ps", "pi");

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Only the access token is set, which is all the header and cache checks read.
     */
    private static UserResult login(String token) {
        UserResult r = new UserResult();
        r.data = new UserResult.Data();
        r.data.accessToken = token;
        return r;
    }

    /**
     * A one-element array lets the anonymous subscriber hand back its message. msg[0] is read
     * right after subscribe, so the error must arrive during subscribe, or null is returned.
     */
    private static String errorOf(Observable<?> o) {
        String[] msg = new String[1];
        o.subscribe(new NetWorkSubscriber<Object>() {
            @Override public void onNext(Object o) { }
            @Override protected void onHttpError(HttpTimeException e) { msg[0] = e.getMessage(); }
        });
        return msg[0];
    }

    private static int attempts(Throwable t) {
        AtomicInteger n = new AtomicInteger();
        // defer runs again on every resubscription, so n counts the attempts. materialize turns
        // the final error into a notification, so last() returns it instead of throwing.
        Throwable out = Observable.defer(() -> { n.incrementAndGet(); return Observable.error(t); })
                .retryWhen(new RetryWhenNetworkException(2, 10, 10)).materialize().toBlocking().last().getThrowable();
        // The original throwable must come out unwrapped.
        assertSame(t, out);
        return n.get();
    }

    // Params: signed headers, Authorization only when logged in; form map without null fields.
    @Test
    public void paramHeadersAndForm() throws Exception {
        Map<String, String> h = param.getHeaders();
        // Exactly five headers are present, with no Authorization while logged out.
        assertEquals(new HashSet<>(Arrays.asList("timestamp", "channelId", "sign", "clientType", "appId")), h.keySet());
        assertEquals("official", h.get("channelId"));
        assertEquals("CUSTOMER_ANDROID", h.get("clientType"));
        assertEquals("YOUR_APP_ID", h.get("appId"));
        // This recomputes the sign: Gson JSON of timestamp and channelId, then MD5, then Base64,
        // then URL encoding.
        Map<String, String> signed = new HashMap<>();
        signed.put("timestamp", h.get("timestamp"));
        signed.put("channelId", "official");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(new Gson().toJson(signed).getBytes("UTF-8"));
        assertEquals(URLEncoder.encode(Base64.getEncoder().encodeToString(md5), "UTF-8"), h.get("sign"));
        // The same param object gains Authorization after a login is saved, so the headers are
        // built on each call from the cache.
        UserCache.saveUserResult(login("tok1"));
        assertEquals("common tok1", param.getHeaders().get("Authorization"));
        // A TreeMap sorts the keys so the expected string is stable. The null invite is absent.
        assertEquals("{code=000000, device=d, identifier=i, mobile=13900000401, phoneInfo=pi, phoneSerial=ps}",
                new TreeMap<>(param.getBodyParams()).toString());
    }

    // NetWorkSubscriber: server's error message, refused connection and time-out as readable messages.
    @Test
    public void subscriberErrorMessages() throws Exception {
        UserService api = ServiceGenerator.getInstance().createService(UserService.class);
        // No SMS was ever sent to this number, so the stub rejects the code and its own message is
        // surfaced.
        assertEquals("验证码错误或已失效", errorOf(api.register(param.getHeaders(), param.getBodyParams())));
        int port;
        // Binding port 0 yields a free port. The socket is closed before use, so connecting to
        // that port is refused.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        UserService closed = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(UserService.class);
        assertEquals("网络连接失败，请检查网络", errorOf(closed.register(param.getHeaders(), param.getBodyParams())));
        assertEquals("网络连接超时", errorOf(Observable.error(new SocketTimeoutException())));
    }

    // RetryWhenNetworkException: retries a network error, passes another at once.
    @Test
    public void retryOnlyNetworkErrors() {
        // A network error is retried twice after the first try, giving 1 + 2 = 3 subscriptions.
        // Any other error gets exactly 1.
        assertEquals(3, attempts(new ConnectException("refused")));
        assertEquals(1, attempts(new IllegalStateException("bad")));
    }

    // UserCache: login written to the app's preferences file (what a new process reads), one token under both names.
    @Test
    public void userCacheKeepsLogin() throws Exception {
        UserCache.saveUserResult(login("tok2"));
        UserCache.setLogin(true);
        // Reading the preferences file itself shows the login reached disk, not only memory.
        File f = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/user_cache.xml");
        // The write may land after the calls return, so the file is polled until both values
        // appear.
        TestSupport.waitFor(() -> text(f).contains("tok2") && text(f).contains("\"login\" value=\"true\""));
        assertTrue(UserCache.isLogin());
        assertEquals("tok2", UserCache.getToken());
        // Both getters return the one saved token.
        assertEquals("tok2", UserCache.getAccessToken());
    }

    private static String text(File f) {
        // Any IO failure, such as the file not existing yet, yields an empty string, so waitFor
        // keeps polling instead of failing.
        try { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); } catch (IOException e) { return ""; }
    }

    // AppUtil.compareVersion against the installed 1.0.6.
    @Test
    public void compareVersion() {
        Context c = RuntimeEnvironment.getApplication();
        // "1.0.10" is newer than "1.0.6", so segments are compared as numbers, not as text. A
        // negative result means the argument is newer than the installed version.
        assertTrue(AppUtil.compareVersion(c, "1.0.10") < 0);
        // "1.1" beats "1.0.6" even though it has fewer segments.
        assertTrue(AppUtil.compareVersion(c, "1.1") < 0);
        assertEquals(0, AppUtil.compareVersion(c, "1.0.6"));
        assertTrue(AppUtil.compareVersion(c, "1.0.5") > 0);
        assertTrue(AppUtil.compareVersion(c, "0.9.9") > 0);
    }
}
