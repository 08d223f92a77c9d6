/*
 * Holds a download request: a Base of type DOWN plus a save path and the HttpDownService to call.
 */
package com.zenbetra.integralwall.network.file.info;

import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.services.HttpDownService;

public class Down extends Base{
    private HttpDownService service;
    private String savePath;
    /**
     * Leaves savePath null until setSavePath is called.
     */
    public Down(String baseUrl) {
        super(baseUrl, Type.DOWN);
    }

    public Down(String baseUrl,String savePath) {
        super(baseUrl, Type.DOWN);
        setSavePath(savePath);

    }
    public Down(String baseUrl,String savePath,HttpProgressOnNextListener httpProgressOnNextListener) {
        super(baseUrl,httpProgressOnNextListener,Type.DOWN);
        setSavePath(savePath);
    }

    /**
     * Stays null until setService is called.
     */
    public HttpDownService getService() {
        return service;
    }

    public void setService(HttpDownService service) {
        this.service = service;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
