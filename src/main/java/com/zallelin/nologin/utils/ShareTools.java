package com.zallelin.nologin.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sharing through Android's ACTION_SEND intent, aimed at the named app; ShareFailed is reported
 * when that app is not installed. The third-party sign-ins (QQ, WeChat, Weibo, Google+) are not
 * available here, so they always report ShareFailed.
 */
public class ShareTools {
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";
    private static final String WEIBO = "com.sina.weibo";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String TWITTER = "com.twitter.android";

    private Context context;
    private ShareListener listener;

    public interface ShareListener {
        void ShareSuccess(String first, String second);

        void ShareFailed();
    }

    public ShareTools(Context context) {
        this.context = context;
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    private void share(String packageName, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (imagePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.ShareFailed();
        }
    }

    /** type is not used: QQ's own share screen offers Qzone and chats. */
    public void QzoneShare(String title, String imagePath, int type) {
        share(QQ, title, imagePath);
    }

    public void SinaWeiboShare(String title) {
        share(WEIBO, title, null);
    }

    public void WechartShare(String title) {
        share(WECHAT, title, null);
    }

    public void WechartCicleShare(String title) {
        share(WECHAT, title, null);
    }

    public void FacebookShare() {
        share(FACEBOOK, null, null);
    }

    public void TwitterShare() {
        share(TWITTER, null, null);
    }

    public void qqLogin() {
        listener.ShareFailed();
    }

    public void wechatLogin() {
        listener.ShareFailed();
    }

    public void sinaLogin() {
        listener.ShareFailed();
    }

    public void googlePlusLogin() {
        listener.ShareFailed();
    }
}
