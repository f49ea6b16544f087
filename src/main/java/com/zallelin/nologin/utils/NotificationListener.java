package com.zallelin.nologin.utils;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zallelin.nologin.HomeFragment;

/**
 * Hands a posted notification of an app whose reminder switch is on to the bracelet, while the main
 * notification switch (RemindActivity) is on.
 */
public class NotificationListener extends NotificationListenerService {

    // package, switch key (RemindActivity), notify type (SendData)
    private static final Object[][] APPS = {
            {"com.tencent.mobileqq", "zallelin_qq", SendData.QQ_NOTIFY},
            {"com.tencent.mm", "zallelin_wechart", SendData.WECHART_NOTIFY},
            {"com.facebook.katana", "FACEBOOK_ENABLE", SendData.FAC_NOTIFY},
            {"com.whatsapp", "WHATSAPP_ENABLE", SendData.WHATSAPP_NOTIFY},
            {"com.twitter.android", "TWITTER_ENABLE", SendData.TEITEER_NOTIFY},
            {"jp.naver.line.android", "LINE_ENABLE", SendData.LINE_NOTIFY},
    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        SharePrefenceUtils spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        for (Object[] app : APPS) {
            if (app[0].equals(sbn.getPackageName()) && spUtils.getSpBoolean((String) app[1])
                    && spUtils.getSpBoolean("zallelin_NOTIFICATION_MAIN")) {
                CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                if (HomeFragment.mDevice != null) {
                    HomeFragment.mDevice.writeQueue(SendData.NotifyDataQueue((Integer) app[2], title == null ? "" : title.toString()));
                }
            }
        }
    }
}
