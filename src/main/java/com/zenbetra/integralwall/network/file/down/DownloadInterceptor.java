/*
 * Adds the BaseParam headers to each outgoing request and removes Accept-Encoding. It then wraps
 * the response body in DownloadResponseBody so that reading it reports progress to the listener. A
 * response that is not successful is turned into an HttpTimeException carrying the status code,
 * the body text and the sent request.
 */
package com.zenbetra.integralwall.network.file.down;

import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.file.listener.ProgressListener;
import com.zenbetra.integralwall.network.model.base.BaseParam;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInterceptor implements Interceptor {
    private final String acceptEncodingHeader = "Accept-Encoding";
    private ProgressListener progressListener;

    public DownloadInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The signed headers of every API request.
        Map<String, String> map = new BaseParam().getHeaders();
        Request.Builder builder = chain.request().newBuilder();
        Set<String> keys = map.keySet();

        for(String key:keys){
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request keeps its value and gains a second one.
            builder.addHeader(key,map.get(key));
        }
        builder.removeHeader(acceptEncodingHeader);//防止在返回在包在gzip包里而不是正常
        Request request =builder.build();
        Response originalResponse = chain.proceed(request);
        // The wrapper is applied before the success check, so even an error body's bytes pass
        // through the progress listener.
        Response proceed=originalResponse.newBuilder()
                .body(new DownloadResponseBody(originalResponse.body(),progressListener))
                .build();
        // On this branch the body is read to a string through the progress wrapper, then thrown
        // with proceed.code() and the request.
        if (!proceed.isSuccessful()){
            String responseStr = proceed.body().string();
            throw new HttpTimeException(proceed.code(),responseStr ,request);
        }
        // Only successful responses reach the caller.
        return proceed;
    }
}
