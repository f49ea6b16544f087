package com.zallelin.nologin.utils;

import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls to the app server (firmware check, plan reminder push, advice) and to the QQ open
 * platform; each returns the JSON reply, or null when the call fails.
 */
public class NetUtils {

    private static final String HOST = "https://api.vendor.example/app/";

    public static JSONObject update(String sendType, String version) {
        return post(HOST + "firmware/update", "type", sendType, "version", version);
    }

    public static void push(String startTime, String endTime, String weeks, String startHour, String registrationId, String language) {
        post(HOST + "plan/push", "startTime", startTime, "endTime", endTime, "weeks", weeks,
                "startHour", startHour, "registrationId", registrationId, "language", language);
    }

    public static JSONObject submitAdvice(String advice, String email, String osType, String deviceType) {
        return post(HOST + "advice/submit", "advice", advice, "email", email, "osType", osType, "deviceType", deviceType);
    }

    public static JSONObject getQQopenID(String token) {
        try {
            HttpURLConnection conn = (HttpURLConnection) HttpJsonUtils2.url("https://graph.qq.com/oauth2.0/me?access_token=" + token).openConnection();
            String text = HttpJsonUtils2.readText(conn);
            // The reply is wrapped as callback( {...} );
            return new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject post(String url, String... keysAndValues) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
            }
            HttpURLConnection conn = (HttpURLConnection) HttpJsonUtils2.url(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.getOutputStream().write(HttpJsonUtils2.encode(params).getBytes("UTF-8"));
            return new JSONObject(HttpJsonUtils2.readText(conn));
        } catch (Exception e) {
            return null;
        }
    }
}
