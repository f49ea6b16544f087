/*
 * Settings screen for reminder switches. Each switch starts from a boolean stored through
 * SharePrefenceUtils and writes its new state back under the same key. On creation the screen asks
 * for contacts, phone-state and SMS permissions one at a time, and onRequestPermissionsResult
 * requests the next one after each grant. The six app switches other than phone, sms and
 * notification first check that this package is an enabled notification listener. If it is not,
 * the switch is turned back off and a dialog offers to open the system notification-listener
 * settings. Two buttons open other activities.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before initView, because every switch reads its starting state and saves
     * changes through this instance.
     */
    private SharePrefenceUtils spUtils;
    private MyTitleView titleView;

    private Button clock;



    private TimePicker timePicker;
    private int saveHour;
    private int saveMin;
    private Button bt_cancle;
    private Button bt_confim;
    private Dialog timeDialog;

    private int noteType;
    private String spName = "zallelin_userinfo";
    /**
     * Preference keys for the phone, sms, qq and wechart switches; initView reads each one and the
     * matching listener writes the same key.
     */
    private String SP_PHONE = "zallelin_phone";
    private String SP_SMS = "zallelin_sms";
    private String SP_QQ = "zallelin_qq";
    private String SP_WECHART = "zallelin_wechart";
    private String SP_HOUR = "zallelin_hour";
    private String SP_MIN = "zallelin_min";
    /**
     * Intent action string that openNotificationAccess uses to start the system screen where
     * notification listeners are granted.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Settings.Secure key whose value is a colon-separated list of flattened component names;
     * isEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private ShSwitchView switchView_phone;
    private ShSwitchView switchView_sms;
    private ShSwitchView switchView_qq;
    private ShSwitchView switchView_wechart;
    private Button sport_remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        // initView must run before the permission checks, because the first check calls setOn on
        // switchView_sms, which initView assigns.
        initView();
        //没有读取联系人权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Without contacts permission the sms switch is shown off. Only that permission is
            // requested, and the method returns.
            switchView_sms.setOn(false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            // Returning here keeps it to one request at a time; the phone-state and SMS requests
            // are made from onRequestPermissionsResult after this one is granted.
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Reached only when contacts is already granted; SMS is left for the result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Last step of the chain. It is reached directly only when both earlier permissions
            // are already held.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    /**
     * Continues the one-at-a-time chain. Only the first entry of the result arrays is examined,
     * and the request code is not checked because every request uses 1. A denial asks for nothing
     * more, so the chain stops there until onCreate runs again.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResult) {
        // an interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResult.length == 0) {
            return;
        }
        // Example: contacts granted leads to a phone-state request; its grant then leads here a
        // second time and takes the next branch, which requests SMS.
        if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
            }
        }

    }

    /**
     * Reads all stored flags first, then finds each switch, sets its starting state and attaches a
     * listener that saves changes.
     */
    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.myTitleView_remind);
        sport_remind = (Button) findViewById(R.id.button_remind_sport);
        sport_remind.setOnClickListener(this);

        boolean qq = spUtils.getSpBoolean(SP_QQ);
        boolean weChart = spUtils.getSpBoolean(SP_WECHART);
        final boolean sms = spUtils.getSpBoolean(SP_SMS);
        final boolean phone = spUtils.getSpBoolean(SP_PHONE);
        final boolean Enable_FACEBOOK = spUtils.getSpBoolean("FACEBOOK_ENABLE");
        final boolean Enable_WHATSAPP = spUtils.getSpBoolean("WHATSAPP_ENABLE");
        final boolean Enable_TWITTER = spUtils.getSpBoolean("TWITTER_ENABLE");
        final boolean Enable_LINE = spUtils.getSpBoolean("LINE_ENABLE");
        final boolean Enable_NOTIFICATION = spUtils.getSpBoolean("zallelin_NOTIFICATION_MAIN");
        switchView_phone = (ShSwitchView) findViewById(R.id.shSwitchView_phone);
        switchView_phone.setOn(phone);

        switchView_sms = (ShSwitchView) findViewById(R.id.shSwitchView_sms);
        switchView_sms.setOn(sms);

        switchView_qq = (ShSwitchView) findViewById(R.id.shSwitchView_remind_qq);
        switchView_qq.setOn(qq);

        switchView_wechart = (ShSwitchView) findViewById(R.id.shSwitchView_remind_wechart);
        switchView_wechart.setOn(weChart);

        // The phone and sms switches save directly; they do not depend on notification-listener
        // access.
        switchView_phone.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                spUtils.setSpBoolean(SP_PHONE, isOn);
            }
        });
        switchView_sms.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                spUtils.setSpBoolean(SP_SMS, isOn);
            }
        });
        switchView_qq.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Without listener access, the toggle is undone and the user is prompted. The
                // preference is not written, so the stored value stays as it was.
                if (!isEnabled()) {
                    enableNotifyCation(switchView_qq);
                    return;
                }
                spUtils.setSpBoolean(SP_QQ, isOn);
            }
        });
        switchView_wechart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!isEnabled()) {
                    enableNotifyCation(switchView_wechart);
                    return;
                }
                spUtils.setSpBoolean(SP_WECHART, isOn);
            }
        });
        //twitter
        shSwitchView_twitter = (ShSwitchView) findViewById(R.id.shSwitchView_remind_twitter);
        // The literal keys used by the twitter, whatsapp, facebook and line switches must match
        // the ones read at the top of initView. Otherwise the saved state would not come back on
        // the next visit.
        shSwitchView_twitter.setOn(Enable_TWITTER);
        shSwitchView_twitter.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!isEnabled()) {
                    enableNotifyCation(shSwitchView_twitter);
                    return;
                }
                // Reached only when listener access is present, like the other gated switches.
                spUtils.setSpBoolean("TWITTER_ENABLE", isOn);
            }
        });
        //WhatsApp
        shSwitchView_whatsapp = (ShSwitchView) findViewById(R.id.shSwitchView_remind_whatsapp);
        shSwitchView_whatsapp.setOn(Enable_WHATSAPP);
        shSwitchView_whatsapp.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!isEnabled()) {
                    enableNotifyCation(shSwitchView_whatsapp);
                    return;
                }
                spUtils.setSpBoolean("WHATSAPP_ENABLE", isOn);
            }
        });
        //FACEBOOK
        shSwitchView_facebook = (ShSwitchView) findViewById(R.id.shSwitchView_remind_FACEBOOK);
        shSwitchView_facebook.setOn(Enable_FACEBOOK);
        shSwitchView_facebook.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!isEnabled()) {
                    enableNotifyCation(shSwitchView_facebook);
                    return;
                }
                spUtils.setSpBoolean("FACEBOOK_ENABLE", isOn);
            }
        });
        //LINE
        shSwitchView_line = (ShSwitchView) findViewById(R.id.shSwitchView_remind_line);
        shSwitchView_line.setOn(Enable_LINE);
        shSwitchView_line.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!isEnabled()) {
                    enableNotifyCation(shSwitchView_line);
                    return;
                }
                spUtils.setSpBoolean("LINE_ENABLE", isOn);
            }
        });
        shSwitchView_notification = (ShSwitchView) findViewById(R.id.shSwitchView_notification);
        // The notification master switch is saved without the listener-access check.
        shSwitchView_notification.setOn(Enable_NOTIFICATION);
        shSwitchView_notification.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                spUtils.setSpBoolean("zallelin_NOTIFICATION_MAIN", isOn);
            }
        });
        clock = (Button) findViewById(R.id.button_remind_set);
        // This screen handles both buttons itself in onClick.
        clock.setOnClickListener(this);
    }

    /**
     * Declared after initView but assigned inside it, so they are null until initView has run.
     */
    ShSwitchView shSwitchView_facebook;
    ShSwitchView shSwitchView_whatsapp;
    ShSwitchView shSwitchView_twitter;
    ShSwitchView shSwitchView_line;
    ShSwitchView shSwitchView_notification;


    /**
     * Turns the given switch back off and shows the access dialog. Nothing is written to
     * preferences here.
     */
    void enableNotifyCation(ShSwitchView shSwitchView) {
        shSwitchView.setOn(false, true);
        showConfirmDialog();
    }

    private void openNotificationAccess() {
        // Starts the system settings screen by the raw action string rather than a Settings
        // constant.
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Cancelable dialog. OK opens the notification-listener settings; cancel does nothing. The
     * user has to toggle the switch again after granting access.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.enable_notifcation_tips))
                .setTitle(getString(R.string.enable_notify_title))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                openNotificationAccess();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {

                            }
                        }
                )
                .create().show();
    }

    /**
     * Returns true when any entry in the enabled-listener setting belongs to this package.
     * Example: "a.b/.S:this.pkg/.L" splits into two names; the second unflattens to package
     * "this.pkg", so the result is true. A null or empty setting, or one with no entry for this
     * package, gives false.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that unflattenFromString cannot parse come back null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Button ids map to activities; any other id is ignored.
        switch (view.getId()) {
            case R.id.button_remind_sport:
                startActivity(new Intent(this, ActivityTimeAlarmActivity.class));
                break;
            case R.id.button_remind_set:
                startActivity(new Intent(this, ClockActivity.class));
                break;
            default:
                break;
        }
    }

    private void showAcitvityDialog() {
        TipsDialog tipsDialog = (TipsDialog) TipsDialog.creatTipsDialog(this, R.layout.activity_activitytime);
        tipsDialog.show();
    }

}
