/*
 * Shows a test screen with a chart and two buttons: onCreate inflates the layout and looks up the
 * views, and each button click goes through onClick to a chart method. The surface view is looked
 * up alongside, but no click acts on it.
 */
package com.zallelin.nologin.ppg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.customview.SurfaceViewB005TemplateChart;
import com.zallelin.nologin.ppg.customview.TestChart;

public class TestActivity extends Activity implements View.OnClickListener{

	 Button  btn_shiftLeft,btn_newPoint;
	
	 TestChart chart;
	 
	 SurfaceViewB005TemplateChart surfaceViewTemplate=null;
	@
	Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		getViews();
	}
	
	private void getViews(){
		btn_shiftLeft=(Button) findViewById(R.id.test_btn_shiftLeft);
		btn_shiftLeft.setOnClickListener(this);
		btn_newPoint=(Button) findViewById(R.id.test_btn_newPoint);
		btn_newPoint.setOnClickListener(this);
		  chart= (TestChart) findViewById(R.id.test_chart);

		  surfaceViewTemplate= (SurfaceViewB005TemplateChart) findViewById(R.id.test_surfaceView);

	}

	@
	Override
	public void onClick(View v) {
		// Compares view identity, so only the two buttons registered in getViews trigger chart
		// calls and any other view is ignored.
		if(btn_shiftLeft==v){
			chart.shiftLeft();
		}else if(btn_newPoint==v){
			chart.newPoint();
		}
		
	}

}
