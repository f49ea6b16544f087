/*
 * Shows the privacy policy layout and adds no other behaviour.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.os.Bundle;

public class PrivacyPolicyActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
