package com.zenbetra.integralwall.network.file.info;

/**
 * Passed to Base by Upload and Down to mark the transfer direction.
 */
public enum Type{
    UPLOAD,//上传
    DOWN;//下载
}
