/*
 * Robolectric tests of the app's web pages. Each activity hosts an AgentWeb WebView with a
 * JavaScript bridge bound under the name app. The tests call bridge methods by reflection or
 * through a cast, then check started intents, loaded URLs and evaluated JavaScript. Cases that
 * need the network use the shared BackendServer from TestSupport, whose address is set before the
 * app's first use. TestSupport.waitFor idles the main looper until background work shows its
 * result.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.library.AgentWeb;
import com.zenbetra.integralwall.activitys.*;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.model.*;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.req.user.*;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.receiver.AppInstallReceiver;
import com.zenbetra.integralwall.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String WEB = "https://app.example/webview/";
    private BackendServer server;
    private Application app;

    /**
     * TestSupport.server starts the backend only on its first call; every later test reuses it.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so its WebView and
     * bridge exist when this returns.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Every page activity must have a public no-argument getAgentWeb; reflection lets one helper
     * serve all of them, and a page without it fails with NoSuchMethodException.
     */
    private static WebView web(Activity a) throws Exception {
        return ((AgentWeb) a.getClass().getMethod("getAgentWeb").invoke(a)).getWebCreator().get();
    }

    /**
     * The bridge object registered under the name app, or null when the page registered none.
     */
    private static Object js(Activity a) throws Exception {
        return shadowOf(web(a)).getJavascriptInterface("app");
    }

    /**
     * Invokes a public method by name with no arguments, so only parameterless bridge methods can
     * be called this way.
     */
    private static Object call(Object o, String m) throws Exception {
        return o.getClass().getMethod(m).invoke(o);
    }

    // Each task-centre bridge call opens its page with its URL loaded and `app` bound; back() closes it.
    @Test
    public void bridgeCallsOpenPagesAndBackCloses() throws Exception {
        NoticeTaskActivity notice = start(NoticeTaskActivity.class, null);
        assertEquals(WEB + "task/notice.html", shadowOf(web(notice)).getLastLoadedUrl());
        // Each row holds the bridge method on the task centre, the activity it must start, the
        // page path under WEB without .html, and the expected bridge class or null when the page
        // has none.
        Object[][] pages = {
                {"toBindMobile", BindMobileActivity.class, "register/bandMobile", BindMobileInterface.class},
                {"toEggsWallPlay", EggsWallPlayActivity.class, "task/eggsWall", null},
                {"toInvitaionOther", InvitationOtherActivity.class, "invite/invite", InvitationOtherInterface.class},
                {"toNormalTask", NormalTaskActivity.class, "task/normal", NormalTaskInterface.class},
                {"toWithDraw", WithdrawActivity.class, "withdraw/withdraw", WithdrawInterface.class},
                {"toSign", SignActivity.class, "sign/sign", SignInterface.class}};
        for (Object[] p : pages) {
            call(js(notice), (String) p[0]);
            // The intent is read right after the call, so each row checks only the activity
            // started by its own method.
            Intent next = shadowOf(notice).getNextStartedActivity();
            assertEquals((String) p[0], ((Class<?>) p[1]).getName(), next.getComponent().getClassName());
            // The page is built from the captured intent, so any extras the task centre set reach
            // it.
            Activity page = start(((Class<?>) p[1]).asSubclass(Activity.class), next);
            assertEquals(WEB + p[2] + ".html", shadowOf(web(page)).getLastLoadedUrl());
            Object bridge = js(page);
            // A page without a bridge has no back() to call, so its finishing is not checked.
            if (p[3] == null) {
                assertNull(bridge);
            } else {
                assertEquals(p[3], bridge.getClass());
                call(bridge, "back");
                assertTrue(p[0] + " back", page.isFinishing());
            }
        }
        // After all rows the task centre itself must still close through its own back().
        call(js(notice), "back");
        assertTrue(notice.isFinishing());
    }

    // The page's refreshUI makes the task centre call the page's refushPage.
    @Test
    public void refreshUiRunsRefushPage() throws Exception {
        NoticeTaskActivity notice = start(NoticeTaskActivity.class, null);
        call(js(notice), "refreshUI");
        // The script may be evaluated later, so the check polls.
        TestSupport.waitFor(() -> {
            try {
                // getLastEvaluatedJavascript is null before any script runs; String.valueOf turns
                // that into "null", which gives false instead of a NullPointerException.
                return String.valueOf(shadowOf(web(notice)).getLastEvaluatedJavascript()).contains("refushPage");
            } catch (Exception e) {
                // web() throws checked exceptions, which a BooleanSupplier cannot, so they are
                // rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    // Install checks, launching an installed app, image preview, and judge on an install change.
    @Test
    public void normalTaskInstalledAppPreviewAndJudge() throws Exception {
        String pkg = "com.example.game";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registering Main with a MAIN/LAUNCHER filter gives the package a launchable activity,
        // which startTask is expected to start below.
        spm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, f);
        NormalTaskActivity page = start(NormalTaskActivity.class, null);
        NormalTaskInterface js = (NormalTaskInterface) js(page);
        // isInstallApk is true only for the installed package; an unknown name and an empty string
        // both give false.
        assertTrue(js.isInstallApk(pkg));
        assertFalse(js.isInstallApk("com.example.absent"));
        assertFalse(js.isInstallApk(""));

        // With the package installed, the expected result is its launcher activity, not a
        // download.
        js.startTask(pkg, "http://127.0.0.1/x.apk");
        assertEquals(main, shadowOf(page).getNextStartedActivity().getComponent());

        js.openImage("http://img.example/a.png");
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // openImage hands ProductPreviewActivity a list of ProductPreview under
        // PRODUCT_PREVIEW_TAG, here with the single clicked url.
        ArrayList<?> list = (ArrayList<?>) preview.getSerializableExtra("PRODUCT_PREVIEW_TAG");
        assertEquals("http://img.example/a.png", ((ProductPreview) list.get(0)).url);
        ProductPreviewActivity shown = start(ProductPreviewActivity.class, preview);
        LinearLayout images = shown.findViewById(R.id.ll_images);
        // One child view per image; clicking the container closes the preview.
        assertEquals(1, images.getChildCount());
        images.performClick();
        assertTrue(shown.isFinishing());

        // The receiver is called directly; the still-open task page should then run judge() in its
        // WebView once the main looper is idled.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        ShadowLooper.idleMainLooper();
        assertEquals("judge()", shadowOf(web(page)).getLastEvaluatedJavascript());
    }

    // A task whose app is missing downloads the APK from the server and asks to install it.
    @Test
    public void startTaskDownloadsMissingApkAndInstalls() throws Exception {
        // SDCard caches the storage path, which Robolectric changes per test.
        ReflectionHelpers.setStaticField(SDCard.class, "primaryPath", null);
        NormalTaskActivity page = start(NormalTaskActivity.class, null);
        // Deleted first so that the length check below sees the new download, not a file left by
        // an earlier run.
        File apk = new File(ResPathCenter.getInstance().getDownloadDir(), "x.apk");
        apk.delete();
        ((NormalTaskInterface) js(page)).startTask("com.example.absent",
                "http://127.0.0.1:" + server.port() + "/files/x.apk");
        // A one-element array lets the lambda pass the started intent out of waitFor.
        Intent[] got = new Intent[1];
        // The download runs in the background; the first started activity is taken as the install
        // request.
        TestSupport.waitFor(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, got[0].getAction());
        assertEquals("application/vnd.android.package-archive", got[0].getType());
        // The apk is offered as a content uri from the app's FileProvider authority.
        assertEquals("content", got[0].getData().getScheme());
        assertEquals("com.zenbetra.integralwall.fileprovider", got[0].getData().getAuthority());
        // Matches the 4096 that TestSupport passes to BackendServer.start.
        assertEquals(4096, apk.length());
    }

    // app.share(json) opens the share chooser with the page's content.
    @Test
    public void shareOpensChooser() throws Exception {
        InvitationOtherActivity page = start(InvitationOtherActivity.class, null);
        ((InvitationOtherInterface) js(page)).share("{\"title\":\"T\",\"text\":\"Join\",\"link\":\"http://i.example/1\"}");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; the title becomes the subject,
        // and the text must contain both the text and the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Join") && text.contains("http://i.example/1"));
    }

    // Log out ends the token on the server and opens login; a server error is toasted.
    @Test
    public void settingsLogout() throws Exception {
        String mobile = "13900000606";
        UserService users = ServiceGenerator.getInstance().createService(UserService.class);
        SendSMSParam sms = new SendSMSParam(mobile, SMSType.REGISTER.name());
        // Sending the SMS first makes the server issue the code that smsCode reads back for
        // registering.
        users.sendSms(sms.getHeaders(), sms.getBodyParams()).toBlocking().first();
        LoginParam login = new LoginParam(mobile, server.smsCode(mobile), null, "android", "id", "serial", "info");
        UserResult user = users.register(login.getHeaders(), login.getBodyParams()).toBlocking().first();
        // Saving the registration result gives UserCache the token that logout has to end.
        UserCache.saveUserResult(user);
        UserCache.setLogin(true);

        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor(() -> settings.isFinishing());
        // Logout must clear the token both on the server and in UserCache.
        assertNull(server.userByMobile(mobile).token);
        assertNull(UserCache.getToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The saved token was already ended on the server, so this second logout is expected to
        // fail and show the error as a toast.
        UserCache.saveUserResult(user);
        start(SettingsActivity.class, null).findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // CustomWebViewClient: http(s) loads in the page, tel: opens ACTION_VIEW, an unhandled scheme is ignored.
    @Test
    public void webClientRoutesLinks() throws Exception {
        SignActivity page = start(SignActivity.class, null);
        WebView wv = web(page);
        android.webkit.WebViewClient client = shadowOf(wv).getWebViewClient();
        // True from shouldOverrideUrlLoading means the client handled the url itself; http(s) is
        // loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://other.example/p"));
        assertEquals("https://other.example/p", shadowOf(wv).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"));
        Intent tel = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // client must handle weixin: without a crash, and nothing may be recorded as started.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(wv, "weixin://dl/x"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
