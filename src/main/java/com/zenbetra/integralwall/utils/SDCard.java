/*
 * Locates storage: the primary external storage path, a secondary mount point read from the
 * vold.fstab system file, which of the two has more total space, and the app's cache and public
 * download directories. The primary and secondary paths are kept in static fields once found, so
 * later calls skip the lookups.
 */
package com.zenbetra.integralwall.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zenbetra.integralwall.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SDCard {

    private static String primaryPath = null;
    private static String secondaryPath = null;

    public static String getLargerStoragePath() {
        String path = null;
        // These locals shadow the static caches of the same names; the getters are what fill the
        // caches.
        String primaryPath = getPrimaryPath();
        String secondaryPath = getSecondaryPath();
        long primaryTotal = 0;
        long secondaryTotal = 0;
        if (!TextUtils.isEmpty(primaryPath)) {
            primaryTotal = getTotalSpaceMb(primaryPath);
        }
        if (!TextUtils.isEmpty(secondaryPath)) {
            secondaryTotal = getTotalSpaceMb(secondaryPath);
        }

        // Ties, including the case where neither size could be read (0 >= 0), go to the primary
        // path, which may itself be null.
        if (primaryTotal >= secondaryTotal) {
            path = primaryPath;
        } else {
            path = secondaryPath;
        }
        return path;
    }

    public static String getPrimaryPath() {
        if (TextUtils.isEmpty(primaryPath)) {
            primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A path that does not exist is reset to null, so the lookup runs again on the next
            // call instead of being cached.
            if (new File(primaryPath).exists() == false) {
                primaryPath = null;
            }
        }
        return primaryPath;
    }

    public static String getSecondaryPath() {
        // The secondary path is not cached while empty, so with no fstab file or no dev_mount
        // entry the file is read again on every call.
        if (TextUtils.isEmpty(secondaryPath)) {
            readSecondaryPath();
        }
        return secondaryPath;
    }

    public static long getTotalSpaceMb(String dir) {
        long sdTotalSize = 0;
        try {
            // Only the primary storage state is checked, whichever dir is asked about. When it is
            // not mounted, or StatFs throws, the result is 0.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                StatFs sf = new StatFs(dir);
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                // Converts bytes to whole megabytes, truncating: 4096-byte blocks × 2,621,440
                // blocks = 10,737,418,240 bytes = 10240 MB.
                sdTotalSize = blockSize * blockCount / 1024 / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdTotalSize;
    }

    private static String readSecondaryPath() {
        String mount = null;
        FileReader fr = null;
        BufferedReader in = null;
        File file = new File("/system/etc/vold.fstab");
        try {
            fr = new FileReader(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            if (fr != null) {
                in = new BufferedReader(fr);
                String str = in.readLine();
                while (str != null) {
                    // Splits on runs of whitespace; the third token of a dev_mount line is taken
                    // as the mount point.
                    String[] value = str.split("\\s+");
                    if (str.startsWith("dev_mount") && value.length > 2) {
                        mount = value[2];
                        // Stops at the first mount point that differs from the primary path. If
                        // every entry equals the primary path, the last one is kept, so the result
                        // can equal the primary path.
                        if (!Environment.getExternalStorageDirectory()
                                .getAbsolutePath().equals(mount)) {
                            break;
                        }
                    }
                    str = in.readLine();
                }
            }
        } catch (IOException e) {
            // A read or close failure returns null and leaves the cached secondary path unchanged.
            return null;
        } finally {
            try {
                if (fr != null) fr.close();
                if (in != null) in.close();
            } catch (IOException e) {
                return null;
            }
        }
        secondaryPath = mount;
        return mount;
    }

    public static File getCacheDirectory() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
        if (!sdCardExist && Environment.isExternalStorageRemovable()) {
            return new File(AppContext.getInstance().getCacheDir().getPath());
        } else {
            return new File(AppContext.getInstance().getExternalCacheDir().getPath());
        }
    }

    public static File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

}
