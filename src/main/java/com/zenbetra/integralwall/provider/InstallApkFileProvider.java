/*
 * Adds no members; all file-sharing behaviour is inherited unchanged from FileProvider.
 */
package com.zenbetra.integralwall.provider;

import android.support.v4.content.FileProvider;

public class InstallApkFileProvider extends FileProvider {
}
