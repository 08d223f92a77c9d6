/*
 * Wraps a response body so that each read through source() counts the bytes delivered and passes
 * that total, the content length and an end flag to a ProgressListener. The media type and length
 * are taken from the wrapped body.
 */
package com.zenbetra.integralwall.network.file.down;

import com.zenbetra.integralwall.network.file.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The counting source is built once and reused; building a new one on each call would wrap
        // the stream again and reset the byte count.
        if (bufferedSource==null){
            bufferedSource=Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source) {
            //实当前读取字节长度
            long bytesRead=0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read=super.read(sink, byteCount);
                //增加当前读取的字节数，如果读取完成了read会返回-1
                bytesRead+=read !=-1 ? read:0;
                if (progressListener!=null) {
                    //回调，如果contentLength不知道，会返回-1
                    progressListener.update(bytesRead,responseBody.contentLength(),read==-1);
                }
                return read;
            }
        };
    }
}
