/*
 * Sets up a photo screen's preview, start and switch views, and listens for data broadcasts only
 * between onResume and onPause. The receiver matches the first two bytes of data at least three
 * bytes long, then branches on the third. onDestroy sends HomeFragment.mDevice the same 16-byte
 * packet the other photo screen sends. saveAndDisplay shows a Bitmap and writes it as a randomly
 * named .png.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	
	ImageView iv_switch;
	ImageView iv_start;
	ImageView iv_preview;
	/**
	 * Created empty with the instance; onCreate adds the action before onResume registers the
	 * receiver with it.
	 */
	IntentFilter filter=new IntentFilter();
	boolean facingDirection=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		iv_preview=(ImageView) findViewById(R.id.photo_iv_preview);
		iv_start=(ImageView) findViewById(R.id.photo_iv_start);
		iv_start.setOnClickListener(this);
		iv_switch=(ImageView) findViewById(R.id.photo_iv_change);
		iv_switch.setOnClickListener(this);
	
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All bytes are zero except 0 and 15, set to 0x90; the send is skipped when
		// HomeFragment.mDevice is null.
		byte[] content=new byte[16];
		if(HomeFragment.mDevice!=null){
			content[0]=(byte)0x90;
			content[1]=0;
			content[15]=(byte)(0x90);
			HomeFragment.mDevice.sendData(content);
		}
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] response=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// Null or too-short data is skipped so that indexing bytes 0 to 2 cannot go out of
				// range.
				if(response==null||response.length<3){
					
				}else{
					if(response[0]==(byte)0xaa&&response[1]==(byte)0xbb){
						
						switch(response[2]){
						
						case (byte)0xAA:
						
							break;
						default:break;
						
						}
					}
					
				}
			}
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here and unregistration in onPause keep the two calls balanced across every
		// resume/pause cycle.
		Tools.registerAppReceiver(this, receiver, filter);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}


	@Override
	public void onClick(View v) {
	}
	
	
	private void saveAndDisplay(Bitmap bitmap){
		iv_preview.setImageBitmap(bitmap);
		// The name is the first float of a Random seeded with the current time, followed by .png,
		// in the DCIM/Camera folder.
		Uri uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera"+File.separator+new Random(System.currentTimeMillis()).nextFloat()+".png"));
		try {
			ImageUtils.saveBackgroundImage(this, uri.getEncodedPath(), bitmap, 50);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
