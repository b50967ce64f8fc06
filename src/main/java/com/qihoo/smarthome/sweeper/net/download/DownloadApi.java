package com.qihoo.smarthome.sweeper.net.download;

import io.reactivex.d_2;

import okhttp3.ab;

import retrofit2.b.f;
import retrofit2.b.w;
import retrofit2.b.x;

public interface DownloadApi {
    @f
    @w
    d_2<ab> downloadFile(@x String fileUrl);
}
