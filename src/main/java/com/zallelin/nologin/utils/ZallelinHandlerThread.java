/*
 * Runs account requests on its own looper thread: callers send a Message whose what is a CODE_
 * constant, whose data Bundle carries ARG_ keys and whose obj is a MyRunnable. Most handler
 * methods collect form pairs, add an app key, a timestamp in seconds and a SHA-1 sign computed
 * over the key-sorted pairs with the secret included, drop the secret, then call HttpJsonUtils2
 * and wait for the parsed HttpReturn. The result and request code go back in a Bundle through
 * MyRunnable.Run, still on this thread. The handler exists only after the thread has started and
 * prepared its looper.
 */
package com.zallelin.nologin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zallelin.nologin.common.Sha1;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZallelinHandlerThread extends HandlerThread {

    /**
     * Message.what values dispatched by networkHandler; each one selects a single request method.
     */
    public static final int CODE_CHECK_SMS = 1;
    public static final int CODE_REGISTER = 2;
    public static final int CODE_LOGIN = 3;
    public static final int CODE_RESET_PASSWORD = 4;
    public static final int CODE_LOGIN_AUTH = 5;
    public static final int CODE_CHECK_EMAIL = 6;

    /**
     * Keys of the result Bundle handed to MyRunnable.Run; the request code echoes the CODE_
     * constant that was handled.
     */
    public static final String PARAM_CODE = "request_code";
    public static final String PARAM_HTTP_RETURN = "http_return";


    // 注册参数
    public static final String ARG_PHONE = "phone";
    /**
     * Keys read from the incoming Message's data Bundle; the same strings are reused as the form
     * parameter names sent to the server.
     */
    public static final String ARG_SMS_CODE = "smsCode";
    public static final String ARG_REQ_TYPE = "reqType";
    public static final String ARG_OPEN_ID = "openID";
    public static final String ARG_OAUTH_NAME = "oauthName";
    public static final String ARG_USER_EMAIL = "userEmail";

    // 公用参
    public static final String ARG_USERPWD = "userpwd";

    public static final String SECRET = "YOUR_SECRET";
    public static final String APP_KEY = "YOUR_APP_KEY";


    /**
     * Parameter names the handler adds itself rather than reading them from the message.
     */
    private final static String ARG_SECRET = "secret";
    private final static String ARG_APPKEY = "appkey";
    private final static String ARG_TIMESTAMP = "timestamp";
    private final static String ARG_SIGN = "sign";
    /**
     * Set in onLooperPrepared, so getNetworkHandler returns null until the thread has been started
     * and its looper is ready.
     */
    private Handler networkHandler;

    /**
     * One shared pair added to each signed list so the secret enters the sign, then removed again
     * by the same object before the request goes out.
     */
    private static NameValuePair pair_secret = new BasicNameValuePair(ARG_SECRET, SECRET);


    public ZallelinHandlerThread(String name) {
        super(name);
    }

    public Handler getNetworkHandler() {
        return networkHandler;
    }

    @Override
    protected void onLooperPrepared() {
        // Created with no Looper argument inside onLooperPrepared, so it binds to this thread's
        // looper and messages are handled here one at a time; a what value with no matching case
        // is ignored.
        networkHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CODE_CHECK_SMS:
                        checkSMS(msg);
                        break;
                    case CODE_REGISTER:
                        signUp(msg);
                        break;
                    case CODE_LOGIN:
                        signIn(msg);
                        break;
                    case CODE_RESET_PASSWORD:
                        resetPassword(msg);
                        break;
                    case CODE_LOGIN_AUTH:
                        loginAuth(msg);
                        break;
                    case CODE_CHECK_EMAIL:
                        checkEmail(msg);
                        break;
                }
            }
        };
    }

    private void checkSMS(Message msg) {
        String phone = msg.getData().getString(ARG_PHONE);
        String reqType = msg.getData().getString(ARG_REQ_TYPE);
        // Seconds since the epoch, truncated by integer division, e.g. 1700000000999 ms gives
        // "1700000000".
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis() / 1000;

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        listNameValuePair.add(new BasicNameValuePair(ARG_APPKEY, APP_KEY));
        listNameValuePair.add(new BasicNameValuePair(ARG_TIMESTAMP, timeStamp));
        listNameValuePair.add(new BasicNameValuePair(ARG_REQ_TYPE, reqType));
        listNameValuePair.add(new BasicNameValuePair(ARG_PHONE, phone));
        // The secret joins the pairs only for signing; its position in the list does not matter
        // because StringableHashMap sorts the keys.
        listNameValuePair.add(pair_secret);

        StringableHashMap signParas = new StringableHashMap();
        signParas.addIn(listNameValuePair);
        // The sign is SHA-1 of the sorted key=value string, here
        // appkey=...&phone=...&reqType=...&secret=...&timestamp=...
        String sign = Sha1.encode(signParas.toString());

        listNameValuePair.add(new BasicNameValuePair(ARG_SIGN, sign));
        // Removed after signing so the secret itself is not sent while the sign still depends on
        // it.
        listNameValuePair.remove(pair_secret);

        // The parsed reply comes back as the return value, so this thread waits for it and any
        // later queued messages wait as well.
        HttpReturn httpReturn = HttpJsonUtils2.doGetHttpRequest_Sync("https://api.vendor.example/intlsso/sms/send", listNameValuePair, HttpReturn.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_CHECK_SMS);
        // msg.obj must hold a MyRunnable or the cast throws; Run executes on this background
        // thread, so any UI work has to be passed to the main thread by the callback.
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }

    private void signUp(Message msg) {
        String phone = msg.getData().getString(ARG_PHONE);
        String password = msg.getData().getString(ARG_USERPWD);
        String email = msg.getData().getString(ARG_USER_EMAIL);
        String smsCode = msg.getData().getString(ARG_SMS_CODE);
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis() / 1000;

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        // Phone and email are each sent only when non-empty, so a registration can carry either,
        // both or neither.
        if (phone != null && phone.length() != 0)
            listNameValuePair.add(new BasicNameValuePair(ARG_PHONE, phone));
        if (email != null && email.length() != 0)
            listNameValuePair.add(new BasicNameValuePair(ARG_USER_EMAIL, email));
        // The password is sent and signed as its 32-digit MD5 hex rather than as entered; a null
        // password fails inside getMd5_32.
        listNameValuePair.add(new BasicNameValuePair(ARG_USERPWD, MD5.getMd5_32(password)));
        listNameValuePair.add(new BasicNameValuePair(ARG_TIMESTAMP, timeStamp));
        listNameValuePair.add(new BasicNameValuePair(ARG_APPKEY, APP_KEY));
        listNameValuePair.add(new BasicNameValuePair(ARG_SMS_CODE, smsCode));
        listNameValuePair.add(pair_secret);

        StringableHashMap signParas = new StringableHashMap();
        signParas.addIn(listNameValuePair);
        String sign = Sha1.encode(signParas.toString());

        listNameValuePair.add(new BasicNameValuePair(ARG_SIGN, sign));
        listNameValuePair.remove(pair_secret);
        HttpReturn httpReturn = HttpJsonUtils2.doPostFormEncoded_Sync(" https://api.vendor.example/intlsso/user/register", listNameValuePair, HttpReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_REGISTER);
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }

    private void signIn(Message msg) {
        String phone = msg.getData().getString(ARG_PHONE);
        String password = msg.getData().getString(ARG_USERPWD);
        String email = msg.getData().getString(ARG_USER_EMAIL);
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis() / 1000;

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();

        // Phone wins when non-empty; otherwise the email pair is added even if the email is null.
        if (phone != null && phone.length() != 0)
            listNameValuePair.add(new BasicNameValuePair(ARG_PHONE, phone));
        else
            listNameValuePair.add(new BasicNameValuePair(ARG_USER_EMAIL, email));
        listNameValuePair.add(new BasicNameValuePair(ARG_USERPWD, MD5.getMd5_32(password)));
        listNameValuePair.add(new BasicNameValuePair(ARG_TIMESTAMP, timeStamp));
        listNameValuePair.add(new BasicNameValuePair(ARG_APPKEY, APP_KEY));
        listNameValuePair.add(pair_secret);

        StringableHashMap signParas = new StringableHashMap();
        signParas.addIn(listNameValuePair);
        String sign = Sha1.encode(signParas.toString());

        listNameValuePair.add(new BasicNameValuePair(ARG_SIGN, sign));
        listNameValuePair.remove(pair_secret);
        HttpReturn httpReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/intlsso/user/login", listNameValuePair, HttpReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_LOGIN);
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }

    private void resetPassword(Message msg) {
        String phone = msg.getData().getString(ARG_PHONE);
        String password = msg.getData().getString(ARG_USERPWD);
        String email = msg.getData().getString(ARG_USER_EMAIL);
        String smsCode = msg.getData().getString(ARG_SMS_CODE);
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis() / 1000;

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();

        if (phone != null && phone.length() != 0)
            listNameValuePair.add(new BasicNameValuePair(ARG_PHONE, phone));
        else
            listNameValuePair.add(new BasicNameValuePair(ARG_USER_EMAIL, email));
        listNameValuePair.add(new BasicNameValuePair(ARG_USERPWD, MD5.getMd5_32(password)));
        listNameValuePair.add(new BasicNameValuePair(ARG_TIMESTAMP, timeStamp));
        listNameValuePair.add(new BasicNameValuePair(ARG_APPKEY, APP_KEY));
        // Unlike signIn, the SMS code is also sent and covered by the sign here.
        listNameValuePair.add(new BasicNameValuePair(ARG_SMS_CODE, smsCode));
        listNameValuePair.add(pair_secret);

        StringableHashMap signParas = new StringableHashMap();
        signParas.addIn(listNameValuePair);
        String sign = Sha1.encode(signParas.toString());

        listNameValuePair.add(new BasicNameValuePair(ARG_SIGN, sign));
        listNameValuePair.remove(pair_secret);
        HttpReturn httpReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/intlsso/user/retrieve", listNameValuePair, HttpReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_RESET_PASSWORD);
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }

    /**
     * Sends only the OAuth name and open ID, with no app key, timestamp or sign, unlike the other
     * requests.
     */
    private void loginAuth(Message msg) {
        String oauthName = msg.getData().getString(ARG_OAUTH_NAME);
        String openID = msg.getData().getString(ARG_OPEN_ID);

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();

        listNameValuePair.add(new BasicNameValuePair(ARG_OAUTH_NAME, oauthName));
        listNameValuePair.add(new BasicNameValuePair(ARG_OPEN_ID, openID));

        HttpReturn httpReturn = HttpJsonUtils2.doPostFormEncoded_Sync("https://api.vendor.example/intlsso/user/loginAuth", listNameValuePair, HttpReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_LOGIN_AUTH);
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }

    /**
     * Same signing steps as checkSMS but keyed by email, and sent as a GET to the email endpoint.
     */
    private void checkEmail(Message msg) {
        String email = msg.getData().getString(ARG_USER_EMAIL);
        String reqType = msg.getData().getString(ARG_REQ_TYPE);
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis() / 1000;

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();

        listNameValuePair.add(new BasicNameValuePair(ARG_APPKEY, APP_KEY));
        listNameValuePair.add(new BasicNameValuePair(ARG_USER_EMAIL, email));
        listNameValuePair.add(new BasicNameValuePair(ARG_REQ_TYPE, reqType));
        listNameValuePair.add(new BasicNameValuePair(ARG_TIMESTAMP, timeStamp));
        listNameValuePair.add(pair_secret);

        StringableHashMap signParas = new StringableHashMap();
        signParas.addIn(listNameValuePair);
        String sign = Sha1.encode(signParas.toString());

        listNameValuePair.add(new BasicNameValuePair(ARG_SIGN, sign));
        listNameValuePair.remove(pair_secret);
        HttpReturn httpReturn = HttpJsonUtils2.doGetHttpRequest_Sync("https://api.vendor.example/intlsso/sms/sendEmail", listNameValuePair, HttpReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_HTTP_RETURN, httpReturn);
        bundle.putInt(PARAM_CODE, CODE_CHECK_EMAIL);
        MyRunnable myRunnable = (MyRunnable) msg.obj;
        myRunnable.Run(bundle);
    }


    /**
     * HashMap whose toString builds the sign source: entries as key=value joined with & in
     * ascending case-insensitive key order; an empty map gives an empty string.
     */
    public static class StringableHashMap extends HashMap<String, String> {

        /**
         * Results of compare; EQUAL is kept when no differing character is found.
         */
        private static final int EQUAL = 0, LESS = -1, BIG = 1;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            List<String> listKey = new ArrayList<String>();
            Set<String> set = super.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                listKey.add(iterator.next());
            }

            // sort
            Map<String, String> mapRet = new HashMap<String, String>();
            // Selection sort: each pass scans every key, picks the smallest one not yet emitted
            // and records it in mapRet, so n keys take n passes of n comparisons.
            for (int j = 0; j < listKey.size(); j++) {
                String stringTempLess = null;
                for (int i = 0; i < listKey.size(); i++) {
                    String stringTemp = listKey.get(i);
                    if (stringTempLess == null) {
                        if (!mapRet.containsKey(stringTemp))
                            stringTempLess = stringTemp;
                    } else if (!mapRet.containsKey(stringTemp)
                            && compare(stringTemp, stringTempLess) == LESS) {
                        stringTempLess = stringTemp;
                    }
                }
                mapRet.put(stringTempLess, null);
                sb.append(stringTempLess);
                sb.append("=");
                // A null value is appended as the text "null", which is how StringBuffer appends a
                // null string.
                sb.append(super.get(stringTempLess));
                // Separator goes only between entries: with three keys, & follows the first two
                // and not the last.
                if (j + 1 < this.size())
                    sb.append("&");
            }
            return sb.toString();
        }

        /**
         * Copies each pair into the map, so a repeated name keeps the last value seen; returns
         * this for chaining.
         */
        public StringableHashMap addIn(List<NameValuePair> listNameValuePair) {
            Iterator<NameValuePair> iterator = listNameValuePair.iterator();
            while (iterator.hasNext()) {
                NameValuePair nameValuePair = iterator.next();
                this.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            return this;
        }

        /**
         * Compares character by character in lower case over the shorter length only, e.g.
         * "appkey" against "Phone" gives LESS because 'a' < 'p', while "time" against "timestamp"
         * gives EQUAL.
         */
        private int compare(String stringTemp, String stringTempLess) {
            int ret = EQUAL;

            for (int i = 0; i < Math.min(stringTemp.length(), stringTempLess
                    .length()); i++) {
                if (stringTemp.toLowerCase().charAt(i) == stringTempLess
                        .toLowerCase().charAt(i)) {
                    continue;
                } else if (stringTemp.toLowerCase().charAt(i) < stringTempLess
                        .toLowerCase().charAt(i)) {
                    ret = LESS;
                    break;
                } else {
                    ret = BIG;
                    break;
                }
            }
            return ret;
        }

    }

    /**
     * Result callback for every request; Run receives the Bundle holding PARAM_CODE and
     * PARAM_HTTP_RETURN.
     */
    public interface MyRunnable {
        public void Run(Bundle bundle);
    }

}
