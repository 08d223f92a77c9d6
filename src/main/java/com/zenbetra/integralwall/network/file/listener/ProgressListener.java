package com.zenbetra.integralwall.network.file.listener;

/**
 * Byte progress of a response body; contentLength is -1 when unknown.
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
