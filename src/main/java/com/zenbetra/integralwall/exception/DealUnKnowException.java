/*
 * Installs itself as the process-wide default handler for uncaught exceptions and turns each crash
 * into a text log. init stores the context, log directory and callback, and remembers the handler
 * that was installed before it. On a crash, uncaughtException calls collectDeviceInfo to fill a
 * shared key/value map, then saveCrashLog adds the stack traces and writes a file. The callback
 * learns whether the file was written and, for any non-null throwable, also gets onUnhandled. init
 * must run before a crash, because context and logDir are set only there.
 */
package com.zenbetra.integralwall.exception;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.zenbetra.integralwall.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DealUnKnowException implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was active before init; it gets the crash only when handleException returns
     * false, which happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach this
     * object.
     */
    private static DealUnKnowException instance = new DealUnKnowException();
    private Context context;

    /**
     * Filled by collectDeviceInfo and read by saveCrashLog. It is never cleared, so a later crash
     * overwrites keys that have the same name and keeps all other entries.
     */
    private Map<String, String> deviceInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private String logDir = null;
    public ExceptionCallBack callback;


    private DealUnKnowException() {
    }

    public static DealUnKnowException getInstance() {
        return instance;
    }

    public void init(Context context,String dirPath, ExceptionCallBack callback) {
        this.context = context;
        this.callback = callback;
        logDir = dirPath;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // For a non-null throwable, handleException saves the log and returns true, so control
        // goes to the else branch and onUnhandled instead of to the earlier handler.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            if(callback != null) {
                callback.onUnhandled();
            }
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;

        collectDeviceInfo(context);
        saveCrashLog(ex);
        return true;
    }


    public void collectDeviceInfo(Context ctx) {
        try {
            // No "activity" key is written when there is no current activity.
            Activity activity = AppContext.getInstance().getLifecycleHandler().getCurrentActivity();
            if (activity != null) {
                deviceInfo.put("activity", activity.getClass().getName());
            }

            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("version", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each declared field of Build is read with get(null), which works for static fields. A
        // field whose value is null makes toString throw, and the catch skips just that field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Log layout is one key=value line per map entry, in HashMap order, followed by the
        // exception's stack trace and then each cause in the chain.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // The name joins the package name, the local time and the epoch millis, as in
            // "<package>-yyyy-MM-dd-HH-mm-ss-<millis>.log"; the millis keep two crashes in the
            // same second apart.
            fileName = context.getPackageName() + "-" + time + "-" + timestamp + ".log";
            String path = logDir + File.separator + fileName;
            // When external storage is not mounted, the thrown IOException goes to the same catch
            // as a write failure, so the callback gets onSaveFailed with the log text instead of
            // onSaved.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] bytes = sb.toString().getBytes();
                    fos.write(bytes);
                }
            } else {
                throw new IOException("external storage not mounted");
            }

            if (callback != null)
                callback.onSaved(path, sb.toString());

        } catch (Exception e) {
            if (callback != null)
                callback.onSaveFailed(sb.toString());
            // A null return means no file was written; handleException does not use this value.
            fileName = null;
        }
        return fileName;
    }

    public interface ExceptionCallBack {
        void onUnhandled();

        void onSaved(String path, String log);

        void onSaveFailed(String log);
    }

}
