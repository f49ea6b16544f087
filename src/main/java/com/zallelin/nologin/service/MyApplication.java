package com.zallelin.nologin.service;

import android.app.Application;
import android.graphics.Typeface;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.common.UserInfo;
import com.zallelin.nologin.utils.LanguageUtils;
import com.zallelin.nologin.utils.ZallelinHandlerThread;

/**
 * The application: sets up the app-wide statics before any screen reads them.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static ZallelinHandlerThread handlerThread;
    public static LanguageUtils mLanguageUtils;
    public static Typeface typeface_trade;
    public static Typeface typeface_tradeBold;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handlerThread = new ZallelinHandlerThread("network");
        handlerThread.start();
        mLanguageUtils = new LanguageUtils(this);
        typeface_trade = Typeface.createFromAsset(getAssets(), "fonts/trade.ttf");
        typeface_tradeBold = Typeface.createFromAsset(getAssets(), "fonts/trade_bold.ttf");
        Common.typeface_number = typeface_tradeBold;
        Common.userInfo = UserInfo.getUserInfoFromSharedPreferences(this);
    }
}
