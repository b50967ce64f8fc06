/*
 * Fetches any absolute URL as a streamed body, which the caller must read and close.
 */
package com.qihoo.smarthome.sweeper.net.download;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    @Streaming
    Flowable<ResponseBody> downloadFile(@Url String fileUrl);
}
