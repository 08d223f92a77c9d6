/*
 * Robolectric tests for the update flow against a stub backend. setUp registers a fresh user so
 * MainActivity runs logged in, and the server offers version 1.0.7. Each test launches
 * MainActivity through start and drives the resulting AppUpdateDialog, checking the download
 * notification, the progress dialog, the install intent and the downloaded file. tearDown puts the
 * server back to the installed version and an optional update, so no test leaks state into the
 * next.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbetra.integralwall.activitys.MainActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.file.info.*;
import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.manager.FileUDManager;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.req.user.*;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.utils.*;
import com.zenbetra.integralwall.view.AppUpdateDialog;
import java.io.File;
import okhttp3.MultipartBody;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;
    private File apk;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // 1.0.7 differs from the installed version, so MainActivity offers an update; the last
        // test sets the installed version back to see that none is offered.
        server.version = "1.0.7";
        LogUtil.enabled = true;
        // Points external storage at the path SDCard reports, so the download directory from
        // ResPathCenter is writable under Robolectric.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(SDCard.getPrimaryPath()));
        nm = app.getSystemService(NotificationManager.class);
        // The file the download is expected to produce, named from the app label and the offered
        // version.
        apk = new File(ResPathCenter.getInstance().getDownloadDir(), AppUtil.getAppName() + "-1.0.7.apk");
        UserService s = ServiceGenerator.getInstance().createService(UserService.class);
        // A time-based suffix gives a new mobile number on each run, so register does not hit an
        // existing account.
        String m = "136" + System.nanoTime() % 100000000;
        SendSMSParam p = new SendSMSParam(m, SMSType.REGISTER.name());
        s.sendSms(p.getHeaders(), p.getBodyParams()).toBlocking().subscribe();
        LoginParam l = new LoginParam(m, server.smsCode(m), null, null, null, null, null);
        // The returned token and the profile are cached and the login flag is set, so the app
        // starts as a logged-in user.
        UserCache.saveUserResult(s.register(l.getHeaders(), l.getBodyParams()).toBlocking().first());
        UserCache.setLogin(true);
        UserCache.saveUserInfo(s.getUserInfo(new BaseParam().getHeaders()).toBlocking().first());
    }

    @After
    public void tearDown() {
        server.version = BuildConfig.VERSION_NAME;
        server.force = false;
        LogUtil.enabled = false;
    }

    private AppUpdateDialog start() throws Exception {
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends on a shown update dialog or on a log line containing Complete; in the
        // second case shown returns null.
        TestSupport.waitFor(() -> shown() != null || logged("Complete"));
        return shown();
    }

    private static AppUpdateDialog shown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AppUpdateDialog && d.isShowing()) return (AppUpdateDialog) d;
        return null;
    }

    private static boolean logged(String s) {
        return ShadowLog.getLogsForTag("IntegralWall").stream().anyMatch(l -> l.msg.contains(s));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test // job: optional update from MainActivity downloads under a notification and installs
    public void optionalUpdateDownloadsAndInstalls() throws Exception {
        // Deleting any earlier file makes the download actually run.
        apk.delete();
        AppUpdateDialog d = start();
        assertEquals("版本：1.0.7", text(d, R.id.tv_version));
        assertEquals("修复问题", text(d, R.id.tv_content));
        d.findViewById(R.id.btn_update).performClick();
        assertFalse(d.isShowing());
        // Notification 256 is the download progress, checked right after the click at 0%.
        assertEquals("下载进度:0%", shadowOf(nm).getNotification(256).extras.getCharSequence(Notification.EXTRA_TEXT));
        // The download counts as done once the installer activity has been started and the
        // progress notification removed.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(nm).getNotification(256) == null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The content URI maps the download directory to the download path segment, with the file
        // name encoded.
        assertEquals("content://com.zenbetra.integralwall.fileprovider/download/" + Uri.encode(apk.getName()), i.getData().toString());
        assertEquals(4096, apk.length());
    }

    @Test // forced update: no cancel, blocking progress dialog; cancel closes; same version shows nothing
    public void forcedCancelAndNoUpdate() throws Exception {
        server.force = true;
        AppUpdateDialog d = start();
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.btn_update).performClick();
        // The forced path downloads under a MaterialDialog that cannot be cancelled and closes
        // itself at progress 100.
        MaterialDialog p = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        assertFalse(shadowOf(p).isCancelable());
        TestSupport.waitFor(() -> !p.isShowing());
        assertEquals(100, p.getCurrentProgress());
        assertNotNull(shadowOf(app).getNextStartedActivity());
        server.force = false;
        d = start();
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        // Cancelling starts no download, so no progress notification exists.
        assertNull(shadowOf(nm).getNotification(256));
        server.version = BuildConfig.VERSION_NAME;
        assertNull(start());
    }

    @Test // failed download: onError reported, notification cancelled, nothing installed
    public void failedDownloadDismissesHelper() throws Exception {
        apk.delete();
        // A directory at the APK's path makes writing the file fail.
        apk.mkdirs();
        try {
            start().findViewById(R.id.btn_update).performClick();
            assertNotNull(shadowOf(nm).getNotification(256));
            // The failure is detected by a log line naming the APK file.
            TestSupport.waitFor(() -> logged(apk.getName()));
            assertNull(shadowOf(nm).getNotification(256));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            apk.delete();
        }
    }

    @Test // a non-2xx answer comes out of DownloadInterceptor as HttpTimeException; Upload.getPart
    public void downloadErrorAndUploadPart() throws Exception {
        HttpTimeException[] err = new HttpTimeException[1];
        // A direct download of an unknown path: the stub answers 404 and the error arrives on
        // onError.
        Down down = new Down("http://127.0.0.1:" + server.port() + "/files/none", apk.getPath(), new HttpProgressOnNextListener() {
            public void onNext(Object model) {}
            public void onError(HttpTimeException e) { err[0] = e; }
        });
        FileUDManager.getInstance().startDown(down);
        TestSupport.waitFor(() -> err[0] != null);
        assertEquals(404, err[0].getCode());
        assertEquals("接口不存在：/files/none", err[0].getMessage());
        MultipartBody.Part part = MultipartBody.Part.createFormData("a", "b");
        // An Upload built from a part returns that same part. One built from a field name and a
        // file gets a form-data part with that name and the file's name.
        assertSame(part, new Upload("u", part, null).getPart());
        String cd = new Upload("u", "avatar", apk).getPart().headers().get("Content-Disposition");
        assertEquals("form-data; name=\"avatar\"; filename=\"" + apk.getName() + "\"", cd);
    }
}
