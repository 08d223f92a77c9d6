/*
 * Tests DealUnKnowException, the app's crash handler. The first test fetches the default
 * uncaught-exception handler and expects it to be this handler. With storage mounted, it checks
 * the written crash log's fields and stack trace, that open activities finish, that a restart
 * alarm for LoginActivity is scheduled, and that the process is killed. The second test replaces
 * the singleton's callback and checks that only the save-failed path fires when storage is
 * unmounted.
 */
package com.zenbetra.integralwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import com.zenbetra.integralwall.activitys.LoginActivity;
import com.zenbetra.integralwall.exception.DealUnKnowException;
import com.zenbetra.integralwall.utils.ResPathCenter;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    @Test // job: an uncaught exception writes the crash log, reports it, finishes activities and schedules the restart
    public void uncaughtExceptionWritesLogAndRestarts() throws Exception {
        // Mounted storage lets the handler write its log under the crash path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        File dir = new File(ResPathCenter.getInstance().getCrashLogPath());
        // Old logs are cleared so that listFiles()[0] below is this crash's log.
        for (File f : dir.listFiles()) f.delete();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new IOException("disk full")));
        // Only one file exists at this point, so it is read whole as UTF-8.
        String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(log.contains("activity=" + LoginActivity.class.getName() + "\n"));
        assertTrue(log.contains("versionCode=6\n"));
        assertTrue(log.contains("MODEL=" + Build.MODEL + "\n"));
        // The log holds the full trace, including the cause chain.
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("Caused by: java.io.IOException: disk full"));
        assertTrue(a.isFinishing());
        AlarmManager am = a.getSystemService(AlarmManager.class);
        // The restart is the saved intent inside the next alarm's PendingIntent.
        Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // Robolectric records the kill of the current pid instead of performing it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test // no mounted storage: nothing is written, so the log is reported as not saved
    public void unmountedStorageReportsSaveFailed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        List<String> got = new ArrayList<>();
        // Replacing the singleton's callback records which outcome the handler reports.
        DealUnKnowException.getInstance().callback = new DealUnKnowException.ExceptionCallBack() {
            public void onUnhandled() {}
            public void onSaved(String path, String log) { got.add("saved"); }
            public void onSaveFailed(String log) { got.add("failed"); }
        };
        DealUnKnowException.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Exactly one report, and it is "failed", so onSaved is never reached when storage is
        // unmounted.
        assertEquals(Arrays.asList("failed"), got);
    }
}
