package com.zallelin.nologin.utils;

import com.zallelin.nologin.entity.Result;
import com.zallelin.nologin.entity.UserInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface of the account server (base URL set in NetService). The sms and user paths
 * are the ones ZallelinHandlerThread calls.
 */
public interface ZallelinHeartRateApi {

    @GET("sms/send")
    Call<Result<String>> getSmsCode(@QueryMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/register")
    Call<Result<String>> signUp(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/login")
    Call<Result<String>> login(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/retrieve")
    Call<Result<String>> findPsd(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("push/message")
    Call<Result<String>> pushMessage(@FieldMap Map<String, Object> map);

    @GET("user/info")
    Call<Result<UserInfo>> queryUserInfo(@Query("userId") int userId);

    @FormUrlEncoded
    @POST("user/update")
    Call<Result<String>> updateInfo(@FieldMap Map<String, Object> map);
}
