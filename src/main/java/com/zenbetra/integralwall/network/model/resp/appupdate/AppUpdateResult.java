/*
 * Response shape for an update check: data holds the offered versionName, whether the update is
 * forced, the text shown to the user and the APK URL.
 */
package com.zenbetra.integralwall.network.model.resp.appupdate;

public class AppUpdateResult {
    public Data data;

    public static class Data {
        public String versionName;
        public boolean forceUpdate;
        public String content;
        /**
         * Full url of the APK.
         */
        public String url;
    }
}
