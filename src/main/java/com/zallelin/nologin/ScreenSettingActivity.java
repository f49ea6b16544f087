/*
 * Controls a connected device's display orientation and rotate setting over the shared
 * HomeFragment.mDevice. On creation it asks the device for its display state, wires a switch and a
 * radio group to send commands, and registers a receiver for incoming data broadcasts. A reply
 * with first byte -110 updates the radio group and then asks for the rotate state. A reply with
 * first byte 0x51 sets the switch. Every send is skipped while mDevice is null.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class ScreenSettingActivity extends BaseActivity
{

    SharePrefenceUtils spUtils;
    RadioGroup rgDisplay;
    ShSwitchView swv;
    RelativeLayout rl_rotate;
    private TextView tv_display;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_setting);
        spUtils = new SharePrefenceUtils(getBaseContext(), SharePrefenceUtils.SP_NAME);
        // The reply to this query comes back asynchronously through the receiver.
        if(HomeFragment.mDevice != null)
        HomeFragment.mDevice.sendData(SendData.getDisplayState());
        swv = (ShSwitchView) findViewById(R.id.screenSetting_swv_rotate);
        swv.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener()
        {
            @Override
            public void onSwitchStateChange(boolean isOn)
            {
                if(HomeFragment.mDevice != null)
                HomeFragment.mDevice.sendData(SendData.setRotateState(isOn ? 1 : 0));
            }
        });
        rl_rotate = (RelativeLayout) findViewById(R.id.userinfo_rl_displayRotate);
        tv_display = (TextView) findViewById(R.id.tv_display);
        rgDisplay = (RadioGroup) findViewById(R.id.rg_display);
        rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // An id other than the two known buttons falls back to status 0.
                int status = 0;
                switch (i)
                {
                    case R.id.rb_display_horizontal:
                        status = 0;
                        break;
                    case R.id.rb_display_vertical:
                        status = 1;
                        break;
                }
                setDisplayStatus(status);
            }
        });
        // Hides the rotate row for certain device types before any reply arrives.
        showDisplayOrNot();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        Tools.registerAppReceiver(this, receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction()))
            {
                byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Every handled reply reads data[0] and data[1], so shorter payloads are dropped.
                if (data == null || data.length < 2)
                {
                    return;
                }
                // The byte is signed, so -110 matches the unsigned value 0x92.
                if (data[0] == -110)
                {
                    // Setting the radio group changes its checked id, which fires
                    // onCheckedChanged, so the received state is also sent back to the device
                    // through setDisplayState.
                    changeRgDisplay(data[1]);
                    if(HomeFragment.mDevice != null)
                    HomeFragment.mDevice.sendData(SendData.getRotateState());//获取翻转状态
                }
                else if (data[0] == 0x51)
                {
                    // Only the value 1 turns the switch on; any other value turns it off.
                    if (data[1] == 1)
                    {
                        swv.setOn(true);
                    }
                    else
                    {
                        swv.setOn(false);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the receiver registered in onCreate.
        unregisterReceiver(receiver);
    }

    private void changeRgDisplay(int status)
    {
        // Any status other than 0 selects vertical; for example 1 gives vertical and 0 gives
        // horizontal.
        int rb = R.id.rb_display_vertical;
        if (status == 0)
        {
            rb = R.id.rb_display_horizontal;
        }
        rgDisplay.check(rb);
    }

    private void setDisplayStatus(int status)
    {
        if(HomeFragment.mDevice != null)
        HomeFragment.mDevice.sendData(SendData.setDisplayState(status));
    }

    private void showDisplayOrNot()
    {
        String otaName = spUtils.getSpString("device_OTAname");
        Tools.getVersionByName(otaName);
        // "1668-06" must match exactly, while "b005" and "1770" match in any case, so "B005" also
        // hides the row.
        if (Common.userInfo.getDeviceType().equals("1668-06")|| Common.userInfo.getDeviceType().toLowerCase().equals("b005") || Common.userInfo.getDeviceType().toLowerCase().equals("1770"))
        {
            rl_rotate.setVisibility(View.GONE);
        }
        else
        {
            rl_rotate.setVisibility(View.VISIBLE);
        }
    }
}
