/*
 * Retrofit service with one form-encoded POST to upload. Every argument becomes one form field,
 * and the reply is read as a bare errno/errmsg envelope.
 */
package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Log-file upload on ApiClient.baseUrl: content is the Base64 file, sign its MD5 signature. */
public interface UploadService {

    static UploadService getInstance() {
        return Holder.INSTANCE;
    }

    @FormUrlEncoded
    @POST("upload")
    Flowable<ErrorInfo> upload(@Field("clientId") int clientId, @Field("fileTypeId") int fileTypeId,
                               @Field("itemId") int itemId, @Field("from") String from,
                               @Field("fileName") String fileName, @Field("total") long total,
                               @Field("time") long time, @Field("content") String content,
                               @Field("sign") String sign);

    /**
     * The JVM initializes this nested holder on the first getInstance call, so the Retrofit proxy
     * is built lazily and only once.
     */
    final class Holder {
        static final UploadService INSTANCE = ApiClient.createService(UploadService.class);
    }
}
