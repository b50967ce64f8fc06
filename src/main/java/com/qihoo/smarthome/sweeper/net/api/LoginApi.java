package com.qihoo.smarthome.sweeper.net.api;

import com.qihoo.smarthome.sweeper.entity.BackupMapList;
import com.qihoo.smarthome.sweeper.entity.HuaweiDeviceData;
import com.qihoo.smarthome.sweeper.entity.InviteCode;
import com.qihoo.smarthome.sweeper.entity.LoginResponseBody;
import com.qihoo.smarthome.sweeper.entity.ShareInfo;
import com.qihoo.smarthome.sweeper.entity.ShareNotice;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyListData;
import com.qihoo.smarthome.sweeper.entity.VoicePacketList;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's cloud API, served under ApiClient.baseUrl. POST requests are form-encoded, GET
 * requests take query parameters; every reply is JSON {errno, errmsg[, data]}.
 */
public interface LoginApi {

    static LoginApi getInstance() {
        return Holder.INSTANCE;
    }

    /** The data holds the cloud sn of the device and the user's credentials. */
    @FormUrlEncoded
    @POST("login")
    Observable<Head<LoginResponseBody>> login(@Field("code") String code, @Field("sn") String sn,
                                              @Field("subAppId") String subAppId, @Field("deviceId") String deviceId,
                                              @Field("deviceInfo") String deviceInfo);

    /** Relays a command to the robot; errno 212 = the robot is offline. The reply comes by push. */
    @FormUrlEncoded
    @POST("device/command")
    Observable<ErrorInfo> sendCommand(@Field("sn") String sn, @Field("cmd") String cmd,
                                      @Field("data") String data, @Field("taskId") String taskId);

    @GET("device/setting")
    Observable<Head<SweepStrategyListData>> querySetting(@Query("sn") String sn, @Query("key") String key);

    @FormUrlEncoded
    @POST("device/rename")
    Observable<ErrorInfo> renameSweeper(@Field("sn") String sn, @Field("name") String name);

    @GET("device/info")
    Observable<Head<HuaweiDeviceData>> getDeviceInfo(@Query("sn") String sn);

    @GET("device/invite-code")
    Observable<Head<InviteCode>> getInviteCode(@Query("sn") String sn);

    @GET("map/backups")
    Flowable<Head<BackupMapList>> fetchBackupMaps(@Query("sn") String sn, @Query("cursor") String cursor,
                                                   @Query("count") int count);

    @GET("map/backups")
    Single<Head<BackupMapList>> getBackupMapList(@Query("sn") String sn, @Query("cursor") String cursor,
                                                 @Query("count") int count);

    /** ids is a JSON array of cleanIds. */
    @FormUrlEncoded
    @POST("map/backups/delete")
    Single<ErrorInfo> delBackupMap(@Field("sn") String sn, @Field("ids") String ids);

    @FormUrlEncoded
    @POST("map/backups/rename")
    Single<ErrorInfo> renBackupMap(@Field("sn") String sn, @Field("cleanId") String cleanId,
                                   @Field("name") String name);

    @FormUrlEncoded
    @POST("map/backups/collect")
    Single<ErrorInfo> collectBackupMap(@Field("sn") String sn, @Field("cleanId") String cleanId);

    @FormUrlEncoded
    @POST("map/backups/uncollect")
    Single<ErrorInfo> uncollectBackupMap(@Field("sn") String sn, @Field("cleanId") String cleanId);

    @FormUrlEncoded
    @POST("map/backups/collect")
    Observable<ErrorInfo> favorite(@Field("sn") String sn, @Field("cleanId") String cleanId);

    @FormUrlEncoded
    @POST("map/backups/uncollect")
    Observable<ErrorInfo> unfavorite(@Field("sn") String sn, @Field("cleanId") String cleanId);

    @GET("share/notice")
    Observable<Head<ShareNotice>> getShareNotice(@Query("model") String model);

    /** area is the swept area in m². */
    @GET("share/area-rank")
    Observable<Head<ShareInfo>> getAreaRank(@Query("sn") String sn, @Query("area") int area);

    /** channel: 1 = WeChat, 2 = Weibo, 0 = other. */
    @FormUrlEncoded
    @POST("share/result")
    Observable<Head<Object>> reportShareResult(@Field("channel") int channel);

    /** The voice packets offered for a robot model. */
    @GET("voice/packets")
    Observable<Head<VoicePacketList>> getVoicePacketList(@Query("model") String model);

    /** The people a device is shared with (ui.more.GeneralSettingFragment). */
    @GET("device/invites")
    Flowable<Head<com.qihoo.smarthome.sweeper.entity.InviteInfoList>> getInviteList(@Query("sn") String sn);

    /** The sweep records of a device (ui.more.SweepRecordFragment). */
    @GET("sweep/records")
    Flowable<Head<java.util.List<com.qihoo.smarthome.sweeper.entity.SweepRecordItem>>> getSweepRecords(@Query("sn") String sn);

    @FormUrlEncoded
    @POST("sweep/records/delete")
    Flowable<ErrorInfo> deleteSweepRecord(@Field("sn") String sn, @Field("sweepId") String sweepId);

    final class Holder {
        static final LoginApi INSTANCE = ApiClient.createService(LoginApi.class);
    }
}
