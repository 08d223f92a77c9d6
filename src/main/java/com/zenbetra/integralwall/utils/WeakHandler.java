/*
 * Wraps an android Handler so that the message queue holds posted Runnables and the Callback only
 * through weak references. Each posted Runnable is wrapped in a WeakRunnable, and a ChainedRef
 * node holding it strongly is linked after the runnableRefs head. The node is unlinked when the
 * wrapper runs or is removed, so this WeakHandler keeps the Runnable alive only until then. The
 * Callback is held strongly here and weakly by ExecHandler, so it lives as long as this object.
 */
package com.zenbetra.integralwall.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    private final ExecHandler execHandler;

    /**
     * Kept strongly because ExecHandler holds the Callback only weakly. Without this field an
     * inline callback could be collected and messages would stop being handled.
     */
    @Nullable
    private final Handler.Callback callback;

    /**
     * Without a Looper, the Handler binds to the current thread's Looper, as android.os.Handler's
     * no-argument constructor does.
     */
    public WeakHandler() {
        this.callback = null;
        this.execHandler = new ExecHandler();
    }

    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback; // Hard referencing body
        this.execHandler = new ExecHandler(new WeakReference<>(callback));
    }

    public WeakHandler(@NonNull Looper looper) {
        this.callback = null;
        this.execHandler = new ExecHandler(looper);
    }

    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback; // Hard referencing body
        this.execHandler = new ExecHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(@NonNull Runnable r) {
        // The wrapper, not r, is queued. removeCallbacks later finds that wrapper by looking r up
        // in runnableRefs.
        return execHandler.post(wrapRunnable(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return execHandler.postAtTime(wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        return execHandler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return execHandler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return execHandler.postAtFrontOfQueue(wrapRunnable(r));
    }

    /**
     * Removes only the newest live wrapper for r, because insert puts each node first and
     * unlinkRunnable stops at the first match. A Runnable posted twice needs two calls.
     */
    public final void removeCallbacks(Runnable r) {
        WeakRunnable runnable = runnableRefs.unlinkRunnable(r);
        if (runnable != null) {
            execHandler.removeCallbacks(runnable);
        }
    }

    public final void removeCallbacks(Runnable r, Object token) {
        WeakRunnable runnable = runnableRefs.unlinkRunnable(r);
        if (runnable != null) {
            execHandler.removeCallbacks(runnable, token);
        }
    }

    /**
     * Messages are queued as given, without the weak wrapping used for Runnables.
     */
    public final boolean sendMessage(Message msg) {
        return execHandler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return execHandler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return execHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return execHandler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return execHandler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return execHandler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return execHandler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        execHandler.removeMessages(what);
    }

    public final void removeMessages(int what, Object object) {
        execHandler.removeMessages(what, object);
    }

    /**
     * Clears queued entries, but the nodes stay in runnableRefs, so their Runnables remain
     * referenced until this WeakHandler is dropped.
     */
    public final void removeCallbacksAndMessages(Object token) {
        execHandler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return execHandler.hasMessages(what);
    }

    public final boolean hasMessages(int what, Object object) {
        return execHandler.hasMessages(what, object);
    }

    public final Looper getLooper() {
        return execHandler.getLooper();
    }

    /**
     * One lock shared by every node, so list edits from posting threads and from the looper thread
     * (when a wrapper runs) do not interleave.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Head of the list with no Runnable of its own; its next is the most recently posted node.
     */
    @VisibleForTesting
    final ChainedRef runnableRefs = new ChainedRef(lock, null);

    private WeakRunnable wrapRunnable(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        // The node holds r strongly and is reachable from runnableRefs, which keeps r alive while
        // only the weak wrapper sits in the queue.
        ChainedRef hardRef = new ChainedRef(lock, r);
        runnableRefs.insert(hardRef);
        return hardRef.wrapper;
    }

    static class ChainedRef {
        @Nullable
        ChainedRef next;
        @Nullable
        ChainedRef prev;

        @NonNull
        Lock lock;

        @NonNull
        final Runnable runnable;

        @NonNull
        final WeakRunnable wrapper;

        public ChainedRef(@NonNull Lock lock, @NonNull Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // The wrapper points back to its node weakly, so running it can unlink the node
            // without the queue keeping the node alive.
            this.wrapper = new WeakRunnable(new WeakReference<>(r), new WeakReference<>(this));
        }

        /**
         * A second call finds both links already null and changes nothing.
         */
        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (this.prev != null)
                    this.prev.next = next;
                if (this.next != null)
                    this.next.prev = prev;
                this.prev = null;
                this.next = null;
            } finally {
                lock.unlock();
            }
            return this.wrapper;
        }

        /**
         * Links candidate directly after this node. Called on the head, head <-> A becomes head
         * <-> B <-> A.
         */
        public void insert(@NonNull ChainedRef candidate) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = candidate;
                }
                candidate.next = this.next;
                this.next = candidate;
                candidate.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Matches by identity, not equals. unlink takes the lock again, which ReentrantLock allows
         * on the same thread.
         */
        @Nullable
        public WeakRunnable unlinkRunnable(Runnable r) {
            lock.lock();
            try {
                ChainedRef curr = next;
                while (curr != null && curr.runnable != r) {
                    curr = curr.next;
                }
                return curr == null ? null : curr.unlink();
            } finally {
                lock.unlock();
            }
        }
    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<ChainedRef> refRef;

        WeakRunnable(WeakReference<Runnable> r, WeakReference<ChainedRef> refRef) {
            this.runnableRef = r;
            this.refRef = refRef;
        }

        @Override
        public void run() {
            // Unlinks before running, so a removeCallbacks(r) inside r will not find this wrapper.
            // If r has been collected, nothing runs.
            Runnable r = runnableRef.get();
            ChainedRef ref = refRef.get();

            if (ref != null) {
                ref.unlink();
            }

            if (r != null) {
                r.run();
            }
        }

    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        ExecHandler() {
            callbackRef = null;
        }

        ExecHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        ExecHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages are dropped when there is no Callback or when it has been collected.
            if (callbackRef == null) {
                // Do nothing
            } else {
                Handler.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
