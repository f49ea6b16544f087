/*
 * Activity that finishes as soon as it is created, so launching it shows no screen.
 */
package com.zallelin.nologin.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isTaskRoot())
        {
        }
        finish();
    }
}
