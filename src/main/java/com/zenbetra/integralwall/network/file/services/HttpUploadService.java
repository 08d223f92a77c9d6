/*
 * Upload counterpart of HttpDownService, declaring no requests.
 */
package com.zenbetra.integralwall.network.file.services;

public interface HttpUploadService {
}
