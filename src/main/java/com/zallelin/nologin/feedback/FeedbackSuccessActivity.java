/*
 * Confirmation screen that FeedbackActivity starts for a result after a successful send. A tap
 * anywhere on its root layout calls AppManager's killTopActivity and then finishes this screen,
 * which returns control to FeedbackActivity's onActivityResult.
 */
package com.zallelin.nologin.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.AppManager;

public class FeedbackSuccessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_success);
		final RelativeLayout sucess_rl= (RelativeLayout)findViewById(R.id.feedbackSuccess_rl);
		sucess_rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppManager.getInstance().killTopActivity();
				finish();
			}
		});
	}

}
