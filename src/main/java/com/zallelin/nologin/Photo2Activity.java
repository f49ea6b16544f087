/*
 * Runs a camera screen on the CameraView library, where each capture is decoded to a Bitmap, shown
 * in the preview and saved as a JPEG in the DCIM/Camera folder. A capture can come from the start
 * button or from a broadcast whose data begins with a fixed three-byte pattern. Both triggers
 * share lastCaptureTime, so at most one capture starts per three seconds. The camera is started in
 * onResume, stopped in onPause and destroyed in onDestroy. onDestroy also unregisters the receiver
 * and sends a 16-byte packet to HomeFragment.mDevice.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.Tools;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class Photo2Activity extends BaseActivity implements View.OnClickListener {

	CameraView cameraView=null;
	ImageView iv_back;
	ImageView iv_start;
	ImageView iv_change;
	ImageView iv_preview;
	Bitmap map=null;
	/**
	 * Decodes each JPEG into a preview Bitmap and recycles the one kept in map before replacing
	 * it. It also writes the raw JPEG bytes through ImageUtils at quality 50, then asks for
	 * garbage collection.
	 */
	CameraListener listener=new CameraListener() {
		@Override
		public void onPictureTaken(byte[] jpeg) {
			super.onPictureTaken(jpeg);
			// The file name comes from a Random seeded with the current time, so the name is its
			// first float followed by .jpg.
			Uri uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera"+File.separator+new Random(System.currentTimeMillis()).nextFloat()+".jpg"));
	        // Decoding is asynchronous, so the preview may be set after the save call below has
	        // already run.
	        CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback(){
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					iv_preview.setImageBitmap(bitmap);
					if(map!=null){
						map.recycle();//回收上一次
					}
					
					map=bitmap;
					
				}
	 
	        });
			try {
				ImageUtils.saveBackgroundImageJPEGByte(Photo2Activity.this,uri.getEncodedPath(), jpeg, 50);
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}
		
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo2);
		cameraView=(CameraView) findViewById(R.id.camera);
		// The listener added here decodes every captured JPEG, shows it, and hands the Bitmap to
		// savePicture for writing off the main thread.
		cameraView.addCameraListener(new CameraListener() {
			
			@Override
			public void onPictureTaken(byte[] jpeg) {
				super.onPictureTaken(jpeg);
				CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback(){
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						iv_preview.setImageBitmap(bitmap);
						savePicture(bitmap);
					}
		 
		        });
			}
		});
		iv_change=(ImageView)findViewById(R.id.photo_iv_change);
		iv_change.setOnClickListener(this);
		iv_start=(ImageView)findViewById(R.id.photo_iv_start);
		iv_start.setOnClickListener(this);
		
		iv_back=(ImageView)findViewById(R.id.photo_iv_back);
		iv_back.setOnClickListener(this);
		iv_preview=(ImageView) findViewById(R.id.photo_iv_preview);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		// Registered in onCreate and paired with unregisterReceiver in onDestroy, so BLE triggers
		// keep working while the activity is paused.
		Tools.registerAppReceiver(this, receiver, filter);
	}
	
	/**
	 * Compresses the bitmap on an io thread and emits the written path to the main thread, which
	 * hands it to the media scanner. An exception goes to onError, which only ignores it.
	 */
	private void savePicture(final Bitmap bitmap){
		 Observable.create(new ObservableOnSubscribe<String >(){
				@Override
				public void subscribe(ObservableEmitter<String> emitter) throws Exception {
						String path="";
						try{	
					        // Names the file after the current time in milliseconds, so two saves
					        // within the same millisecond would use the same path.
					        String filename=new Date().getTime()+".jpg";
					        path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera"+File.separator+filename;
					        FileOutputStream fos=new FileOutputStream(path);
					        try{
					        	// compress returns false when it cannot encode; turning that into
					        	// an IOException sends it down the onError path.
					        	if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)){
					        		throw new IOException("JPEG compression failed");
					        	}
					        	fos.flush();
					        }finally{
					        	// Closed in finally so the stream is released even when
					        	// compression or flush throws.
					        	fos.close();
					        }

						}catch(Exception e){
							e.printStackTrace();
							emitter.onError(e);
							return;
						}
						// The path is emitted only when the file was written; a failure is
						// reported through onError instead.
						emitter.onNext(path);
					}
		 
				 })
		 .subscribeOn(Schedulers.io())
		 .observeOn(AndroidSchedulers.mainThread())
		 .subscribe(new Observer<String>() {
				@Override
				public void onSubscribe(Disposable d) {
					
				}
				
				@Override
				public void onNext(String s) {
					// Registers the new file with the media scanner, with no MIME type and no
					// callback, so gallery apps can list it.
					MediaScannerConnection.scanFile(Photo2Activity.this, new String[]{s}, null, null);

				}
				
				@Override
				public void onError(Throwable e) {
					
				}
				
				@Override
				public void onComplete() {
					
				}
			});
	}
	
	/**
	 * Shared by the receiver and the start button. It starts at 0, so the first capture always
	 * passes the check.
	 */
	long lastCaptureTime=0;
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] response=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// Missing data, or data shorter than three bytes, is ignored before the first
				// three bytes are indexed.
				if(response==null||response.length<3){
					
				}else{
					if(response[0]==(byte)0xaa&&response[1]==(byte)0xbb&&response[2]==(byte)0xcc){
						//click
						long curTime=System.currentTimeMillis();
						// The gap must be more than 3000 ms. With a capture at 10000, a trigger at
						// 12500 (gap 2500) is dropped and one at 13001 is accepted.
						if(curTime-lastCaptureTime>3000){
							lastCaptureTime=curTime;
							cameraView.capturePicture();
						}
						
					}
				}
			}
		}
		
	};
	
	
	boolean faceDirection=true;// true back ;false front
	@Override
	protected void onResume() {
		super.onResume();
		cameraView.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cameraView.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraView.destroy();
		unregisterReceiver(receiver);
		
		// The packet is all zeros except bytes 0 and 15, which are 0x90. It is sent only when
		// HomeFragment.mDevice is set.
		byte[] content=new byte[16];
		if(HomeFragment.mDevice!=null){
			content[0]=(byte)0x90;
			content[1]=0;
			content[15]=(byte)(0x90);
			HomeFragment.mDevice.sendData(content);
		}
		System.gc();
		
	}
	
	@Override
	public void onClick(View v) {
		 if(v==iv_change){
			// Each click flips the flag and applies the matching facing, so repeated clicks
			// alternate between BACK and FRONT.
			faceDirection= !faceDirection;
			if(faceDirection){
				cameraView.setFacing(Facing.BACK);
			}else{
				cameraView.setFacing(Facing.FRONT);
			}
		}else if(v==iv_start){
			long curTime=System.currentTimeMillis();
			// Uses the same 3000 ms rule and timestamp as the receiver, so a button press and a
			// device trigger cannot both fire within three seconds.
			if(curTime-lastCaptureTime>3000){
				lastCaptureTime=curTime;
				cameraView.capturePicture();
			}
		}else if(v==iv_back){
			finish();
		}
		
	}
}
