/*
 * Holds one Retrofit-backed client for the account and user-info endpoints and exposes it through
 * wrapper methods that enqueue each call, so requests run asynchronously and their outcome arrives
 * in the caller's Callback. Most wrappers hand the caller's map through unchanged; updateUserInfo
 * instead copies fields from a UserInfo into a new map before sending.
 */
package com.zallelin.nologin.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallelin.nologin.entity.Result;
import com.zallelin.nologin.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetService {

    /**
     * Created eagerly when the class loads, so the Retrofit setup in the constructor runs once and
     * every caller shares the same api instance.
     */
    private static NetService ourInstance = new NetService();

    public static NetService getInstance() {
        return ourInstance;
    }

    private final ZallelinHeartRateApi api;

    public ZallelinHeartRateApi getApi() {
        return api;
    }

    private NetService() {
        // Lenient parsing lets Gson accept replies that are not strictly valid JSON instead of
        // failing the call.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.vendor.example/intlsso/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api = retrofit.create(ZallelinHeartRateApi.class);
    }

    public void getSmsCode(Map<String, Object> map, Callback<Result<String>> callback) {
        api.getSmsCode(map).enqueue(callback);
    }

    public void signUp(Map<String, Object> map, Callback<Result<String>> callback) {
        api.signUp(map).enqueue(callback);
    }

    public void login(Map<String, Object> map, Callback<Result<String>> callback) {
        api.login(map).enqueue(callback);
    }

    public void findPsd(Map<String, Object> map, Callback<Result<String>> callback) {
        api.findPsd(map).enqueue(callback);
    }

    public void pushMessage(Map<String, Object> map, Callback<Result<String>> callback) {
        api.pushMessage(map).enqueue(callback);
    }


    public void getUserInfo(int user_id, Callback<Result<UserInfo>> callback) {
        api.queryUserInfo(user_id).enqueue(callback);
    }

    public void updateUserInfo(UserInfo userInfo, Callback<Result<String>> callback) {
        // Only these five UserInfo fields are sent, under exactly these key names, such as userId.
        Map<String, Object> map = new HashMap<>();
        map.put("height", userInfo.getHeight());
        map.put("birthday", userInfo.getBirthday());
        map.put("gender", userInfo.getGender());
        map.put("weight", userInfo.getWeight());
        map.put("userId", userInfo.getUserId());
        api.updateInfo(map).enqueue(callback);
    }

}
