package com.zenbetra.integralwall;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * One backend stand-in per test run, and a wait that idles the main looper while the app's
 * background requests finish.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the server on a free port and points the app's API setting at it (before first use). */
    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, BuildConfig.VERSION_NAME, false, "修复问题", 4096);
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }
}
