/*
 * Robolectric tests of how the app reacts to JPush broadcasts and alias results. Each broadcast
 * case goes through push(), which sets the login flag, posts notification 9, broadcasts a JPush
 * action into this package and reports whether the notification is still shown. The tests then
 * check what RxBus received or which activity was started. The alias case reads the first two log
 * lines under the tag IntegralWall.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;
import com.zenbetra.integralwall.activitys.MainActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.utils.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Returns true when notification 9 is still shown after the broadcast has been handled, so
     * false means the receiver cleared it.
     */
    private boolean push(String action, boolean login) {
        UserCache.setLogin(login);
        // Id 9 is the same id the broadcast names in EXTRA_NOTIFICATION_ID.
        nm.notify(9, new Notification.Builder(app, "c").setSmallIcon(R.mipmap.ic_launcher).build());
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // notification is checked.
        ShadowLooper.idleMainLooper();
        return shadowOf(nm).getNotification(9) != null;
    }

    @Test // job: a message clears its notification when logged out, posts event 4102 when logged in
    public void messageReceived() {
        List<Object> events = new ArrayList<>();
        // Collects every RxBus event; it is unsubscribed at the end so later tests do not add to
        // this list.
        rx.Subscription s = RxBus.getInstance().getObservable().subscribe(events::add);
        assertFalse(push(JPushInterface.ACTION_MESSAGE_RECEIVED, false));
        assertTrue(events.isEmpty());
        assertTrue(push(JPushInterface.ACTION_MESSAGE_RECEIVED, true));
        assertEquals(4102, ((DefaultEvent) events.get(0)).event);
        s.unsubscribe();
    }

    @Test // job: an opened notification is cleared and, when logged in, opens MainActivity
    public void notificationOpened() {
        assertFalse(push(JPushInterface.ACTION_NOTIFICATION_OPENED, false));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Opening clears the notification whether or not the user is logged in; only the login
        // flag decides whether an activity starts.
        assertFalse(push(JPushInterface.ACTION_NOTIFICATION_OPENED, true));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // job: setAlias reaches TagAliasCallbackReceiver and JPushTagAlias handles success and failure
    public void aliasResult() {
        LogUtil.enabled = true;
        try {
            JPushTagAlias.resumePush();
            JPushTagAlias.setAlias("u1");
            // The second alias is expected to fail: JPushInterface.setAlias answers with error
            // code 6022 while push is stopped.
            JPushTagAlias.stopPush();
            JPushTagAlias.setAlias("u2");
            // Alias results come back as broadcasts, so the main looper is idled before the logs
            // are read.
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IntegralWall");
            assertTrue(logs.get(0).msg.startsWith("JPush alias set: u1, sequence"));
            assertTrue(logs.get(1).msg.startsWith("JPush alias failed, errorCode 6022"));
        } finally {
            // Reset in finally so that a failed assertion does not leave logging switched on.
            LogUtil.enabled = false;
        }
    }
}
