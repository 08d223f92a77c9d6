/*
 * Holds one file upload: a Base of type UPLOAD plus the form part name and file, or a prebuilt
 * multipart part. It also keeps the HttpUploadService to use, the raw server result, the returned
 * access URL, a list position and an original local path. getPart supplies the multipart body, and
 * getResultClass parses the stored result.
 */
package com.zenbetra.integralwall.network.file.info;

import android.text.TextUtils;

import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.services.HttpUploadService;
import com.zenbetra.integralwall.utils.GsonUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Upload extends Base{

    private String partName;
    private File uploadFile;
    private HttpUploadService service;
    /**
     * Raw response text; getResultClass parses it on demand.
     */
    private String result;
    //上传成功后后台返回的文件访问路径
    private String uploadAccessUrl;
    /**
     * Defaults to 0 unless the four-argument constructor or setPosition sets it.
     */
    private int position;
    private String orignLocalPath;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Upload(String baseUrl){
        super(baseUrl,Type.UPLOAD);
    }

    public Upload(String baseUrl,String partName,File uploadFile){
        super(baseUrl,Type.UPLOAD);
        setUploadFile(uploadFile);
        setPartName(partName);

    }
    public Upload(String baseUrl,String partName,File uploadFile,int position){
        this(baseUrl,partName,uploadFile);
        this.position=position;

    }

    /**
     * Stores a ready-made part with no file, which getPart returns as it is.
     */
    public Upload(String baseUrl, MultipartBody.Part part, HttpProgressOnNextListener httpProgressOnNextListener) {
        super(baseUrl,httpProgressOnNextListener,Type.UPLOAD);
        setPart(part);
    }

    public Upload(String baseUrl,String partName,File uploadFile,HttpProgressOnNextListener httpProgressOnNextListener){
        super(baseUrl,httpProgressOnNextListener,Type.UPLOAD);
        setPartName(partName);
        setUploadFile(uploadFile);
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getUploadAccessUrl() {
        return uploadAccessUrl;
    }

    public void setUploadAccessUrl(String uploadAccessUrl) {
        this.uploadAccessUrl = uploadAccessUrl;
    }

    public HttpUploadService getService() {
        return service;
    }

    public void setService(HttpUploadService service) {
        this.service = service;
    }

    /**
     * Builds a new part from partName and uploadFile on each call. A stored part is used only
     * while no file is set, so calling setUploadFile afterwards makes the file take over.
     */
    public MultipartBody.Part getPart() {
        //构造时直接传入的part没有上传文件，直接返回
        if (part != null && uploadFile == null) {
            return part;
        }
        // The whole file becomes the body under the multipart/form-data media type, and the file's
        // own name is sent as the filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);
        return MultipartBody.Part.createFormData(partName,uploadFile.getName(),requestFile);
    }
    private void setPart(MultipartBody.Part part){
        this.part=part;
    }

    private MultipartBody.Part part;

    /**
     * Returns null when result is null or empty; otherwise Gson converts the JSON text into an
     * instance of t.
     */
    public <T> T getResultClass(Class<T> t){
        if(!TextUtils.isEmpty(result)){
            return GsonUtil.fromJson(result,t);
        }
        return null;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setOrignLocalPath(String orignLocalPath) {
        this.orignLocalPath = orignLocalPath;
    }

    public String getOrignLocalPath() {
        return orignLocalPath;
    }
}
