/*
 * Shows five bundled images in a banner with autoplay stopped, and opens the device selection
 * screen when the user scrolls past the last page. isStartActivity makes that launch happen once
 * per pass and is cleared again when page 2 is selected.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zallelin.nologin.adapter.MyImageLoad;
import com.zallelin.nologin.utils.AppManager;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends Activity implements ViewPager.OnPageChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		AppManager.getInstance().addActivity(this);
		banner = (Banner) findViewById(R.id.banner_banner);
		banner.setImageLoader(new MyImageLoad());
		List<Integer> images=new ArrayList<Integer>();
		banner.stopAutoPlay();
		images.add(R.drawable.banner1);
		images.add(R.drawable.banner2);
		images.add(R.drawable.banner3);
		images.add(R.drawable.banner4);
		images.add(R.drawable.banner5);
		banner.setImages(images);
		banner.setDelayTime(3000);
		banner.start();
		banner.setOnPageChangeListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	Banner banner;
	@Override
	public void onPageScrolled(int offset, float float1, int arg2) {
			if(offset==4&&float1>0){
				if(!isStartActivity){
					isStartActivity=true;
					startActivity(new Intent(getApplicationContext(), ChoseDeviceActivity.class));
				}
			}
	}
	boolean isStartActivity=false;
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Selecting page 2 re-arms the launch, so a later swipe past the end opens the screen
		// again.
		if(arg0==2){
			isStartActivity=false;
		}
	}
	
}
