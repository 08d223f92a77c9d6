/*
 * Tests MainActivity's home screen: user details, push alias, cookies and push stop on logout, the
 * novice and invite red packet dialogs, button navigation, and the double-press back exit.
 * StrUtil.formatMoney is tested too. Each test creates its user through LoginActivityTest.login
 * before start() builds the activity, so the activity sets up with that logged-in user already
 * cached. pay credits the stub balance via addMoney, and the dialog helpers read ShadowDialog's
 * most recent dialog.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;
import com.zenbetra.integralwall.activitys.*;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.network.model.req.user.AddMoneyParam;
import com.zenbetra.integralwall.network.model.resp.user.*;
import com.zenbetra.integralwall.utils.StrUtil;
import com.zenbetra.integralwall.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BackendServer server;
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * This must run after the user is logged in, since setup loads that user's data.
     */
    void start() throws Exception {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    /**
     * Dialogs appear only after network work, so this polls until one exists.
     */
    Dialog shown() throws Exception {
        TestSupport.waitFor(() -> dialog() != null);
        return dialog();
    }

    static void pay(int n) {
        AddMoneyParam p = new AddMoneyParam(n);
        LoginActivityTest.api().addMoney(p.getHeaders(), p.getBodyParams()).toBlocking().subscribe();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opening waits for the amount view to show. At that point the most recent dialog is expected
     * to be hidden, while the packet itself is checked separately by the callers.
     */
    void open(Dialog d) throws Exception {
        d.findViewById(R.id.btn_open).performClick();
        TestSupport.waitFor(() -> d.findViewById(R.id.tv_money).isShown());
        assertFalse(dialog().isShowing());
    }

    // Home shows avatar placeholder, nickname, invitation code, balance; push alias is the user id
    @Test
    public void homeShowsUser() throws Exception {
        UserInfoResult u = LoginActivityTest.login("13900000001", null);
        // A paid 1 makes the balance show as 1.00.
        pay(1);
        start();
        TestSupport.waitFor(() -> text(R.id.tv_money).equals("1.00"));
        assertEquals("用户0001", text(R.id.tv_nickname));
        assertEquals(server.userByMobile("13900000001").invitationCode, text(R.id.tv_id));
        ImageView avatar = a.findViewById(R.id.profile_image);
        // With no avatar URL, the placeholder drawable is shown.
        assertEquals(R.drawable.img_photo70, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertFalse(JPushInterface.isPushStopped(a));
        // The first broadcast sets the push alias to the user's id.
        Intent alias = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(u.data.id, alias.getStringExtra(JPushInterface.EXTRA_ALIAS));
        CookieManager cookies = CookieManager.getInstance();
        // The access token cookie is set for the https origin only, not the http one.
        assertTrue(cookies.getCookie("https://wall.example").contains("accessToken=" + UserCache.getAccessToken()));
        assertFalse(cookies.getCookie("http://wall.example").contains("accessToken"));
        // Logging out and then cycling pause and resume stops push.
        UserCache.setLogin(false);
        c.pause().resume();
        assertTrue(JPushInterface.isPushStopped(a));
    }

    // Novice: guide dialog -> new-user red packet pays 1, closes after 2 s, balance reloaded
    @Test
    public void noviceRedPacket() throws Exception {
        LoginActivityTest.login("13900000002", null);
        start();
        Dialog guide = shown();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        // Tapping the guide closes it and opens the new-user packet.
        guide.findViewById(R.id.iv_guide).performClick();
        Dialog packet = dialog();
        assertFalse(guide.isShowing());
        assertTrue(packet instanceof NewPeopleRedPackageDialog && packet.isShowing());
        open(packet);
        assertEquals("¥1", ((TextView) packet.findViewById(R.id.tv_money)).getText().toString());
        // Opening the packet credits 1 on the server.
        assertEquals(1.0, server.userByMobile("13900000002").balance, 0);
        // After 2 s of looper time the packet closes itself, and the home balance then reloads to
        // 1.00.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(packet.isShowing());
        TestSupport.waitFor(() -> text(R.id.tv_money).equals("1.00"));
    }

    // Non-novice with invites gets the invite red packet paid as inviteSize; a server error is toasted
    @Test
    public void inviteRedPacket() throws Exception {
        String m = "13900000003";
        UserInfoResult owner = LoginActivityTest.login(m, null);
        // The owner starts at 1, then gains two invitees. Logging back in as the owner makes the
        // cache hold the owner's token again.
        pay(1);
        LoginActivityTest.login("13900000004", owner.data.invitationCode);
        LoginActivityTest.login("13900000005", owner.data.invitationCode);
        LoginActivityTest.login(m, null);
        start();
        Dialog packet = shown();
        assertTrue(packet instanceof InviteRedPackageDialog && packet.isShowing());
        open(packet);
        assertEquals("¥2", ((TextView) packet.findViewById(R.id.tv_money)).getText().toString());
        // The packet pays inviteSize, so 1 + 2 = 3.0, and the server resets inviteSize to 0.
        assertEquals(3.0, server.userByMobile(m).balance, 0);
        assertEquals(0, server.userByMobile(m).inviteSize);
        // Opening again with nothing left shows the server's error toast, closes the dialog and
        // leaves the balance at 3.0.
        packet.show();
        packet.findViewById(R.id.btn_open).performClick();
        TestSupport.waitFor(() -> "暂无可领取的红包".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertEquals(3.0, server.userByMobile(m).balance, 0);
    }

    // Exchange toasts, other buttons open their screens, back twice within 2 s exits
    @Test
    public void homeButtons() throws Exception {
        LoginActivityTest.login("13900000006", null);
        start();
        a.findViewById(R.id.v_exchange).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.iv_setting, R.id.v_task, R.id.tv_withdraw, R.id.v_normal_task, R.id.v_invite, R.id.v_highTask};
        Class<?>[] to = {SettingsActivity.class, NoticeTaskActivity.class, WithdrawActivity.class,
                NormalTaskActivity.class, InvitationOtherActivity.class, EggsWallPlayActivity.class};
        // Each id is paired by index with the screen its click must open.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        int n = ShadowToast.shownToastCount();
        // Waiting 2.1 s lets the 2 s exit window lapse, so the next press only toasts again,
        // raising the count by one.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(n + 1, ShadowToast.shownToastCount());
        // This press falls within 2 s of the previous one, so the activity finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // formatMoney rounds half up to two decimals
    @Test
    public void formatMoney() {
        // 1.005 becomes 1.01, so the third decimal rounds half up. 3 is padded to two places.
        assertEquals("1.01", StrUtil.formatMoney(1.005));
        assertEquals("3.00", StrUtil.formatMoney(3));
    }
}
