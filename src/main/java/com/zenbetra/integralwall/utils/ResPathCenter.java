/*
 * Hands out absolute paths of app directories under the storage root that
 * SDCard.getLargerStoragePath gives, creating a directory on each request if it does not exist
 * yet.
 */
package com.zenbetra.integralwall.utils;

import java.io.File;

/**
 * 应用的文件目录：<存储根目录>/IntegralWall/ 下的 download 和 crash，用到时创建
 */
public class ResPathCenter {
    private static final String APP_DIR = "/IntegralWall";

    private static ResPathCenter instance;

    private ResPathCenter() {
    }

    public static synchronized ResPathCenter getInstance() {
        if (instance == null) {
            instance = new ResPathCenter();
        }
        return instance;
    }

    /**
     * 崩溃日志目录
     */
    public String getCrashLogPath() {
        return dir("crash");
    }

    /**
     * 下载目录
     */
    public String getDownloadDir() {
        return dir("download");
    }

    private String dir(String name) {
        // For a root of /sdcard, dir("crash") gives /sdcard/IntegralWall/crash.
        File dir = new File(SDCard.getLargerStoragePath() + APP_DIR + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
