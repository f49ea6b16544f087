/*
 * Dialog built from dialog_device_not_scanned that offers refresh, skip and close. Each tap hides
 * the dialog first and then runs the matching callback passed to the four-argument constructor.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotScannedDialog extends Dialog implements View.OnClickListener {

    Button btn_refresh;
    Button btn_skip;

    ImageView iv_close;

    Runnable run_refresh, run_skip, run_close;

    public DeviceNotScannedDialog(Context context, Runnable run_refresh, Runnable run_skip, Runnable run_close) {
        this (context, R.style.dialog_device_not_scanned);
        this.run_refresh=run_refresh;
        this.run_skip=run_skip;
        this.run_close=run_close;
    }

    /**
     * Inflates the layout and registers this dialog as the click listener for all three views. The
     * callbacks are set afterwards by the four-argument constructor.
     */
    public DeviceNotScannedDialog(Context context, int themeResId) {
        super (context, themeResId);

        setContentView (R.layout.dialog_device_not_scanned);

        btn_refresh=(Button)findViewById (R.id.deviceNotFound_btn_refresh);
        btn_refresh.setOnClickListener (this);

        btn_skip=(Button)findViewById (R.id.deviceNotFound_btn_skip);
        btn_skip.setOnClickListener (this);

        iv_close=(ImageView)findViewById (R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener (this);
    }

    /**
     * Callbacks run without a null check, so each must be non-null when its view is tapped. hide
     * keeps the dialog object, so it can be shown again later.
     */
    @Override
    public void onClick(View v) {

        if (v==iv_close){
            hide ();
            run_close.run ();
        }else if (v==btn_skip){
            hide ();
            run_skip.run ();
        } else if (v==btn_refresh){
            hide ();
            run_refresh.run ();
        }
    }
}
