/*
 * Dialog built from dialog_device_not_found with a close icon. Tapping the icon runs the optional
 * close callback and then hides the dialog.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotFoundDialog extends Dialog implements View.OnClickListener {

    ImageView iv_close;
    Runnable runnable_close;

    /**
     * The callback is stored after the layout constructor has already registered the click
     * listener. This works because onClick reads the field only when the icon is tapped.
     */
    public DeviceNotFoundDialog(Context context,Runnable runnable_close) {
        this (context, R.style.dialog_device_not_found);
        this.runnable_close=runnable_close;
    }

    public DeviceNotFoundDialog(Context context, int themeResId) {
        super (context, themeResId);
        setContentView (R.layout.dialog_device_not_found);
        iv_close=(ImageView)findViewById (R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener (this);
    }

    @Override
    public void onClick(View v) {

        if (v==iv_close){
            if (runnable_close!=null){
                runnable_close.run ();
            }
            hide ();
        }
    }
}
