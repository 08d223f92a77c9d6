/*
 * Holds a transfer's url, its Type and the progress listener that FileUDManager reads when it runs
 * a download.
 */
package com.zenbetra.integralwall.network.file.info;

import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;

/**
 * What Down and Upload share: the url, the transfer direction and the listener.
 */
public class Base {
    private String url;
    private Type type;
    private HttpProgressOnNextListener listener;

    public Base(String url, Type type) {
        this.url = url;
        this.type = type;
    }

    public Base(String url, HttpProgressOnNextListener listener, Type type) {
        this(url, type);
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }

    public HttpProgressOnNextListener getListener() {
        return listener;
    }

    /**
     * Can be set after construction, as NormalTaskActivity does, but it must be set before
     * FileUDManager.startDown, which calls onStart on it at once.
     */
    public void setListener(HttpProgressOnNextListener listener) {
        this.listener = listener;
    }
}
