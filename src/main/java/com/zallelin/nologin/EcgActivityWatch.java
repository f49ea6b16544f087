/*
 * Records one ECG session from Bluetooth broadcasts. On create it opens a timestamped .ecg file on
 * a background thread, registers a receiver and sends the start command to the connected device.
 * Each waveform packet of up to 14 bytes is appended raw to the file, decoded by the native
 * library and then, on the UI thread, fed sample by sample into the native algorithm. The
 * algorithm's finished blocks fill the circular ecgBuffer, which refreshUI scrolls into the graph
 * 250 samples at a time. Longer 0x94 packets update the three heart-rate digit views and start a
 * two-minute countdown; when it ends, capture stops and the report opens for the recorded file.
 */
package com.zallelin.nologin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.EcgAdapter;
import com.zallelin.nologin.customview.EcgGraphicView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EcgActivityWatch extends BaseActivity implements View.OnClickListener{


	private EcgGraphicView ecgGraphic;

	private PowerManager powerManager;
	private TextView  tv_chronometer;
	private CountDownTimer downTimer;
	private PowerManager.WakeLock wakeLock;
	private Typeface typeFace;
	private int mHeight;
	private TextView ecg_1;
	private TextView ecg_2;
	private TextView ecg_3;
	private TextView ecg_4;
	private TextView ecg_5;
	private TextView ecg_6;
	private ArrayList<String> ecgs;
	private TextView ecg_bpm;
	private ListView lv;
	private DbDao ecgDB;
	private final static String TAG="ECG";
	/**
	 * Longest packet treated as waveform data. Longer packets take the heart-rate branch, and
	 * dataBuffer is sized to hold one waveform packet.
	 */
	private static final int TransferSize = 14;
	
	private TipsDialog ecg_dialDialog;
	//fs 采样率
	private final int fs=250;
	
	private final boolean youhong = false;
	
	/**
	 * Samples in one algorithm output block: 2 * 250 = 500. This many values are copied from
	 * tempBuf each time EcgProcessData returns 1.
	 */
	private final int DEAULT_ALGO_SIZE=fs*2;
	
	//每秒数据AD个数
	private final short datasPerSec=250;
	
	private static final int UART_PROFILE_CONNECTED=20;
	private static final int UART_PROFILE_DISCONNECTED=21;
	
	//显示ECG波形
	private short[] displayDataBuff;
	/**
	 * Display window of 250 * 12 = 3000 samples, twelve seconds at fs. updateGraphic indexes
	 * ecgGraphic.x and y over this range.
	 */
	private int displayLength =  datasPerSec*12;
	/**
	 * Circular store of 250 * 15 = 3750 samples, three seconds longer than the display window. The
	 * receiver writes at storedOffset and forwardData reads at getOffset.
	 */
	private final int bufferSize =  datasPerSec*15;
	
	public  short [] ecgBuffer;
	 public  short [] tempBuf;

	public TextView tv;
	private  TextView tv_2;
	private  TextView tv_3;
	 public  short mHeartRate;
	private final float adcMax = 256;
	String [] Analyzes={"心律不齐","心动过速","心动过缓","停搏情况","漏搏情况","房性早搏"};
	int[] analyze=new int[6];
	
	/**
	 * Each save buffer holds one second (250 samples). Filling one switches abFlag to the other.
	 */
	private final int savedBufferLen = datasPerSec;
	
	
	public  short [] savedBufA;
	public  short [] savedBufB;
	public  LooperThread savedThread;
	/**
	 * Write index into ecgBuffer. getOffset below is the matching read index. Disconnect and
	 * stopCapture reset both to 0.
	 */
	public  int storedOffset = 0;
	public  int getOffset = 0;
	public  boolean savedData = false;
	public  String mSavedFileName = "";
	public  int savedOffsetA = 0;
	public  int savedOffsetB = 0;
	/**
	 * False sends incoming samples to savedBufA, true sends them to savedBufB.
	 */
	public  boolean abFlag = false;
	/**
	 * Holds the decoded bytes of the latest waveform packet. The UI runnable reads it when it
	 * runs, not when the packet arrived.
	 */
	public  byte[] dataBuffer = new byte[TransferSize];

	private File file;
	private FileOutputStream fos1;
	
	/**
	 * Static scale factors used by updateGraphic. At 1.0, one sample unit maps to 1920/2048 dip
	 * vertically and 0.8 px horizontally.
	 */
	public static float ecg_yscale=1.0f;
	public static float ecg_xscale=1.0f;
	public Handler mLoopHandler; 
	
	static {
		// Loads the native library once, when the class loads. Any failure, including Errors
		// caught by the Throwable clause, is only logged.
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			Log.e("test", "error");
		}catch(Throwable ex){
			Log.e("test", "err");
		}
	}
	
	/**
	 * Display, algorithm and save buffers are allocated before the receiver is registered, because
	 * the receiver's runnables write into them as soon as packets arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btmain);

		ecgDB=DbDao.getDBdao(getApplicationContext());
		ecgGraphic = (EcgGraphicView) findViewById(R.id.ecg_graphic_View1);

		
		 tv = (TextView) findViewById(R.id.text_ecg_val_1);
	     tv_2 = (TextView) findViewById(R.id.text_ecg_val_2);
	     tv_3 = (TextView) findViewById(R.id.text_ecg_val_3);
	    	
	     Analyzes = getResources().getStringArray(R.array.ecgproblem);
		tv_chronometer=(TextView) findViewById(R.id.chronometer1);

		powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
		// Acquired in onResume and released in onPause, so it is held only while the activity is
		// in the foreground.
		wakeLock = this.powerManager.newWakeLock(26, "My Lock");//保持亮屏
				
		MyTitleView myTitleView = (MyTitleView) findViewById(R.id.myTitleView_ecg_watch);
		myTitleView.setTitleLeftDrawable(getResources().getDrawable(R.drawable.back_white));
		
		mHeight = ScreenUtils.getScreenHeight(this);
		
		 mHeartRate = 0;
		
		typeFace= Typeface.createFromAsset(getAssets(), "fangzheng.ttf");
		
		setTextTypeface(tv);
		setTextTypeface(tv_2);
		setTextTypeface(tv_3);
		displayDataBuff = new short[displayLength + 1];
		savedBufA =null ;
		savedBufB = null;
		ecgBuffer = new short[bufferSize+1];
		
		//算法存放数据
		 tempBuf = new short[DEAULT_ALGO_SIZE + 1];
		 hearrate = new short[2];

		 savedThread = new LooperThread("SaveHandle");
		 savedThread.start();

		 // Initialises the native algorithm before any sample is inserted by the receiver.
		 EcgNative. EcgIni(50);
		 	
		 // File creation runs off the UI thread. Until fos1 is assigned, waveform packets take the
		 // toast branch and are not written.
		 new Thread(){
			 public void run() {
				 createEcgFile(); 
			}
		 }.start();
	
		 registerFilter();
		
	

		 startCapture();
	}
	private void setTextTypeface(TextView textView) {
	         textView.setTypeface(typeFace);
	     }
	
	/**
	 * Closes any previous stream first, so the replay button gets a fresh file named by the
	 * current epoch milliseconds. Errors are only printed.
	 */
	private void createEcgFile(){

			try {
				closeEcgFile();
				file= new File(getSDPath(),getformatTime()+".ecg");
				if (!file.exists()) {
					file.createNewFile();
				}
				fos1 = new FileOutputStream(file);
				
			}catch (Exception e) {
					e.printStackTrace();
			}
	
	}
	private void closeEcgFile() {
		if (fos1 != null) {
			try {
				fos1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//返回格式化后的时间
	private String getDownTime(long time){
	 // Formatting in UTC turns a millisecond count into elapsed minutes and seconds without a zone
	 // offset, e.g. 95000 becomes "01:35".
	 SimpleDateFormat timeFormate=new SimpleDateFormat("mm:ss");
	 timeFormate.setTimeZone(TimeZone.getTimeZone("UTC"));
	 String date=timeFormate.format(new Date(time));
	 return date;
	}

	/**
	 * The null check makes repeated heart-rate packets start the countdown only once. Disconnect
	 * and replay set downTimer to null so it can start again. It ticks every second for 120 s.
	 */
	private void startDownTime() {
		if (downTimer!=null) {
			return;
		}
		downTimer = new CountDownTimer(120*1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tv_chronometer.setText(getDownTime(millisUntilFinished));
				
			}
			@Override
			public void onFinish() {
				// Stops the device first, then shows zero and moves to the report, which finishes
				// this activity.
				stopCapture();
				tv_chronometer.setText("00:00");
				toReport();
			}
		};
		downTimer.start();
	}
	protected void toReport() {
		// Uses the file set by createEcgFile, so createEcgFile must have succeeded before the
		// countdown ends.
		Intent intent = new Intent(this,ReportActivity.class);
		intent.putExtra("filepath", file.getAbsolutePath());
		startActivity(intent);
		finish();
	}
	
	// 显示数据对话框
	//当信号质量太差时，让用户重新测量
	private void showReslutDialog() {
		//设置心电分析结果及对应列表
		 ecgs = new ArrayList<String>();
		Toast.makeText(this, "测量数据质量太差，请重新测量", Toast.LENGTH_SHORT).show();
		
		"测量数据质量太差，请重新测量".equals("");
	    // The dialog and its views are built on first use and reused afterwards.
	    if (ecg_dialDialog==null) {
	    	
			ecg_dialDialog=TipsDialog.creatTipsDialog(this, R.layout.dialog_ecg);
					
					lv=(ListView) ecg_dialDialog.findViewById(R.id.listView_ecg);
					
					ecg_1=(TextView) ecg_dialDialog.findViewById(R.id.textView_xinlv);
					ecg_2=(TextView) ecg_dialDialog.findViewById(R.id.textView_guosu);
					ecg_3=(TextView) ecg_dialDialog.findViewById(R.id.textView_guohuan);
					ecg_4=(TextView) ecg_dialDialog.findViewById(R.id.textView_tingbo);
					ecg_5=(TextView) ecg_dialDialog.findViewById(R.id.textView_loubo);
					ecg_6=(TextView) ecg_dialDialog.findViewById(R.id.textView_zaobo);
					ecg_bpm=(TextView) ecg_dialDialog.findViewById(R.id.textView_ecg_bpm);
		
					ecg_dialDialog.findViewById(R.id.button_ecg_back).setOnClickListener(this);;
					ecg_dialDialog.findViewById(R.id.button_ecg_replay).setOnClickListener(this);
		}
		
		ecg_bpm.setText(tv.getText().toString()+"bpm");
		
		// Each analyze entry drives one row: any nonzero value shows 有, zero shows 无.
		if (analyze[0]!=0) {
			ecg_1.setText("有");
		}else {
			ecg_1.setText("无");
		}
		if (analyze[1]!=0) {
			ecg_2.setText("有");
		}else {
			ecg_2.setText("无");
		}
		if (analyze[2]!=0) {
			ecg_3.setText("有");
		}else {
			ecg_3.setText("无");
		}
		if (analyze[3]!=0) {
			ecg_4.setText("有");
		}else {
			ecg_4.setText("无");
		}
		if (analyze[4]!=0) {
			ecg_5.setText("有");
		}else {
			ecg_5.setText("无");
		}
		if (analyze[5]!=0) {
			ecg_6.setText("有");
		}else {
			ecg_6.setText("无");
		}
		
		
		EcgAdapter ea = new EcgAdapter(this, ecgs);
		lv.setAdapter(ea);
		
		
		
		ecg_dialDialog.show();
		
		
		
	}
	
	
	/**
	 * The receiver is unregistered in onDestroy.
	 */
	private void registerFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("onDescriptorWrite");
		Tools.registerAppReceiver(this, UARTStatusChangeReceiver, intentFilter);
		
	
	}
	/**
	 * Runs refreshUI on the main thread for what == 1, which is the only handled code;
	 * sendAmessage posts here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新UI显示每帧保存的数据
			case 1:
				refreshUI();
				break;

			}

		}
	};

	/**
	 * Runs on the main thread. It handles disconnects, heart-rate packets and waveform packets,
	 * and ignores all other actions.
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
			// On disconnect, cancels the countdown, rewinds both ring offsets and blanks the
			// display. An empty file is deleted; otherwise the stream is closed.
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DateFormat.getTimeInstance().format(new Date());
						Toast.makeText(EcgActivityWatch.this, "蓝牙已经断开", Toast.LENGTH_SHORT).show();
						if (downTimer != null) {
							downTimer.cancel();
							downTimer = null;
						}
						storedOffset = 0;
						getOffset = 0;
						for (int j = 0; j < displayLength; j++) {
							displayDataBuff[j] = 0;
						}
						if (file == null || file.length() <= 0) {
							if (file != null) {
								file.delete();
							}
							return;
						}
						savedata_base(file.getPath());
						try {
							fos1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				final byte[] txValue = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (txValue == null) {
					return;
				}
				// Packets longer than 14 bytes are not waveform data. Only those starting with
				// 0x94 are used, and all of them return here.
				if (txValue.length > TransferSize) {
					// 0x94 心率数据
					if (txValue[0] == (byte) 0x94) {
						// The value is split across three digit views, right-aligned. For example,
						// 72 gives "", "7", "2" and 105 gives "1", "0", "5". A nonzero value
						// starts the countdown.
						String s = String.valueOf(ResolveData.getLowValue(txValue[1]));
						if (ResolveData.getLowValue(txValue[1]) != 0) {
							startDownTime();
						}
						if (s.length() <= 1) {
							tv.setText("");
							tv_2.setText("");
							tv_3.setText(s);
						} else if (s.length() > 1 && s.length() <= 2) {
							tv.setText("");
							tv_2.setText(s.substring(0, 1));
							tv_3.setText(s.substring(1));
						} else {
							tv.setText(s.substring(0, 1));
							tv_2.setText(s.substring(1, 2));
							tv_3.setText(s.substring(2));
						}
					}
					return;
				}
				// Bytes are written before decoding, so the file keeps the undecoded stream.
				if (fos1 != null) {
					try {
						fos1.write(txValue, 0, txValue.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "\u4e0d\u80fd\u5199\u6587\ufffd?", Toast.LENGTH_SHORT).show();
				}
				// Decodes in place, then copies into dataBuffer for the UI runnable.
				for (int i = 0; i < txValue.length; i++) {
					txValue[i] = EcgNative.decode_raw(txValue[i]);
				}
				for (int i = 0; i < txValue.length; i++) {
					dataBuffer[i] = txValue[i];
				}
				runOnUiThread(new Runnable() {
					short ecgVal = 0;

					@Override
					public void run() {
						for (int i = 0; i < txValue.length; i++) {
							// Reads the decoded byte unsigned and multiplies it by 8, e.g. 0x80
							// becomes 128 << 3 = 1024; values span 0..2040.
							ecgVal = (short) ((dataBuffer[i] & 0xff) << 3);
							// A/B缓冲区交替保存
							if (!abFlag && savedOffsetA < savedBufferLen && savedBufA != null) {
								savedBufA[savedOffsetA++] = ecgVal;
							}
							if (abFlag && savedOffsetB < savedBufferLen && savedBufB != null) {
								savedBufB[savedOffsetB++] = ecgVal;
							}
							if (savedOffsetA >= savedBufferLen) {
								abFlag = true;
							}
							if (savedOffsetB >= savedBufferLen) {
								abFlag = false;
							}
							// A full buffer is handed to the looper thread (what 1 for B, 0 for A)
							// and its offset reset so it can refill while the other is in use.
							if (savedData) // 字节方式
							{
								Message saveMsg = null;
								if (savedOffsetB == savedBufferLen) {
									saveMsg = mLoopHandler.obtainMessage();
									saveMsg.what = 1;
									savedOffsetB = 0;
								} else if (savedOffsetA == savedBufferLen) {
									saveMsg = mLoopHandler.obtainMessage();
									saveMsg.what = 0;
									savedOffsetA = 0;
								}
								if (saveMsg != null) {
									mLoopHandler.sendMessage(saveMsg);
								}
							}
							// Every sample goes to the native algorithm. A zero return is only
							// logged.
							if (EcgNative.EcgInserData(ecgVal) == 0) {
								Log.d("", "time 异常");
							}
							//算法
							if (EcgNative.EcgProcessData(tempBuf, hearrate) == 1) {
								for (int j = 0; j < DEAULT_ALGO_SIZE; j++) {
									ecgBuffer[storedOffset] = (short) (tempBuf[j] / 64);
									if (storedOffset >= bufferSize - 1) {
										storedOffset = 0;
									} else {
										storedOffset++;
									}
									if (storedOffset % datasPerSec == 0) {
										refreshUI();
									}
								}
							}
						}
					}
				});
			}
		}
	};
	
	

	/**
	 * 创建数据采集的文件夹
	 */
	
	private String  getSDPath(){
		// Creates the directory when missing and returns its path either way.
		File sdDir = null;
        String ecgPath=ImageUtils.ecgPath;
		sdDir=new File(ecgPath);
		if (!sdDir.exists()) {
		   sdDir.mkdirs();
		   return sdDir.toString();
		}
		return sdDir.toString();
	}
	//按照时间戳保存文件
	public String getformatTime() {
		// Returns the current epoch milliseconds as a decimal string, used as the file's base
		// name.
		CharSequence s = "";
		s = s + ""+System.currentTimeMillis();
		return s.toString();
	}
	/**
	 * Big-endian split: i = 0 takes bits 8..15 and i = 1 takes bits 0..7, so 0x1234 becomes {0x12,
	 * 0x34}.
	 */
	public static byte[] shortToByteArray(short s) {  
        byte[] shortBuf = new byte[2];  
        for(int i=0;i<2;i++) {   
            int offset = (shortBuf.length - 1 - i)*8;   
            shortBuf[i] = (byte)((s>>>offset)&0xff);       
        }     
        return shortBuf;  
    } 
	/**
	 * Inverse of shortToByteArray. It needs data[offset + 1] to exist.
	 */
	public static short byte2Short(byte[] data, int offset) {
		return (short)(((data[offset] & 0xFF) << 8) |((data[++offset] & 0xFF)) );
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Quits the save looper, cancels the countdown and stops the device, drops the buffers and
	 * graph arrays, then unregisters the receiver and closes the file.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(savedThread != null)
		{
			savedThread.exit();
			savedThread = null;
		}
		if (downTimer!=null) {
			downTimer.cancel();
			stopCapture();
		}
		displayDataBuff  = null;
		ecgBuffer  = null;
		tempBuf  = null;
	
		ecgGraphic.x =null;
		ecgGraphic.y =null;
		savedBufB = null;
		savedBufA = null;
		unregisterReceiver(UARTStatusChangeReceiver);
		closeEcgFile();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Paired with the acquire in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.wakeLock.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 恢复函数
	@Override
	public void onResume() {
		super.onResume();
		//保持屏幕亮
		this.wakeLock.acquire();
	} 
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
	}
	
    //将状态信息用 Toast 显示出来
	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	    /**
	     * Finishes without setting a result, so the empty-file check in finish still runs.
	     */
	    @Override
	    public void onBackPressed() {
	    	finish();
	    }
	    
	    private void updateGraphic() {
	    	// Vertical position is measured from a quarter of screen height: y = mHeight/4 -
	    	// dip2px(1920 * v * yscale / 2048), so v = 1024 draws 960 dip above it. x = 0.8 * i
	    	// px, so 3000 samples span 2400 px at scale 1.
	    	int i = 0;
	    	while (i < displayLength) {
	    		float a = 1920.0F * displayDataBuff[i] * ecg_yscale / 2048.0F;
	    		ecgGraphic.y[i] = (mHeight / 4 - ScreenUtils.dip2px(this, a));
	    		ecgGraphic.x[i] = (32 * (i * 5) * this.ecg_xscale / 200.0F);
	    		i++;
	    	}
	    }
	   //将数据向前移动
		public void forwardData() {
			// Shifts the window left by 250 samples, then fills its last 250 from ecgBuffer at
			// getOffset. For example, reading from 3500 takes 3500..3749, then wraps to 0.
			int l = datasPerSec;

			for (int i = l; i < displayLength; i++) {
				displayDataBuff[i - l] = displayDataBuff[i];
			}
			for (int j = displayLength - l; j < displayLength; j++) {
				displayDataBuff[j] = ecgBuffer[getOffset];
				if (getOffset >= bufferSize - 1) {
					getOffset = 0;
				} else {
					getOffset++;
				}

			}
		}
		/**
		 * Reuses the shared display arrays, so it is only called from the main thread.
		 * postInvalidate schedules the redraw.
		 */
		public  void refreshUI() {
			forwardData();
			updateGraphic();
			// 主动调用该方法让View重绘
			ecgGraphic.postInvalidate();
		}

		/**
		 * Posts code n to mHandler; only 1 has an effect.
		 */
		private void sendAmessage(int n) {
			Message msg = new Message();
			msg.what = n;
			mHandler.sendMessage(msg);
		}

		/**
		 * Opens mSavedFileName in append mode on every call and closes it before returning.
		 */
		private void writeData(String ss) {
			try {
				File file = new File(mSavedFileName);
				OutputStream outStream = new FileOutputStream(file, true);// 实例化OutputStream，参数true，表示在原文件基础上添加数据。                 
				DataOutputStream out = new DataOutputStream(outStream);
				out.write(ss.getBytes());
				out.close();   
				outStream.close();   
			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		 /**
		  * Low 16 bits first, then high, e.g. 0x00012345 gives {0x2345, 0x0001}. >> keeps the
		  * sign, so negatives give a high half of -1.
		  */
		 public static short[] IntToShort(int clientId) {
		        short[] s = new short[] {
		            (short) (0xFFFF & clientId),
		            (short) (clientId >> 16)
		        };
		        return s;
		    }

		/**
		 * DataOutputStream.writeShort appends two big-endian bytes per value.
		 */
		private void writeData(short ss) {
			try {
				File file = new File(mSavedFileName);
				OutputStream outStream = new FileOutputStream(file, true);// 实例化OutputStream，参数true，表示在原文件基础上添加数据。                 
				DataOutputStream out = new DataOutputStream(outStream);
				out.writeShort(ss);
				out.close();   
				outStream.close();   
			} catch (FileNotFoundException e) { 
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}

		/**
		 * Synchronized so saves do not interleave. whichone true selects B. Each of the 250 values
		 * is appended separately, as comma-separated text when text is true, otherwise as two
		 * bytes.
		 */
		private synchronized void saveEcgData(boolean whichone, boolean text) {

			if (whichone)
			{
				Log.i("ECG", "save B");
			}
			else
			{
				Log.i("ECG", "save A");
			}
			short[] whichbuf = whichone ? savedBufB : savedBufA;
			for (int i = 0; i < savedBufferLen; i++) {
				//循环将A/B数据写入文件
				short valueOf = whichbuf[i];
				if (text) {
					writeData(Integer.toString(valueOf) + ",");
				} else {
					writeData(valueOf);
				}
			}
		}

		/**
		 * Sends a 16-byte command with 0x99 in the first and last bytes and zeros between, only
		 * when the shared device is connected.
		 */
		private void startCapture() {
			if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {

				// /心电
				byte datas[] = new byte[16];
				datas[0]=(byte) 0x99;
				for (int i = 1; i < 15; i++) {
					datas[i]=0;
					
				}
				Log.i("ECG","startCapture");
				datas[15]=(byte) 0x99;
				
				HomeFragment.mDevice.sendData(datas);

			}

		}

		/**
		 * Byte 15 is the byte-wise sum of bytes 0..14, which here is just 0x98. The ring offsets
		 * and display are reset only when the command is sent.
		 */
		private void stopCapture() {

			if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {
				byte datas[] = new byte[16];
				for (int i = 0; i < 16; i++) {
					datas[i]=0;
					
				}
				Log.i("ECG","stopCapture");
				datas[0]=(byte) 0x98;
				for (int i = 0; i < 15; i++) {
					datas[15]+=datas[i];
				}
				HomeFragment.mDevice.sendData(datas);
				
				
				storedOffset = 0;
				getOffset = 0;
				for (int j = 0; j < displayLength; j++) {
					displayDataBuff[j] = 0;
				}
			}

		}

		/**
		 * Back returns RESULT_OK (-1) with "ecg" true when every analyze entry is zero. Replay
		 * opens a new file, clears the countdown and restarts capture.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.button_ecg_back:
				if (!this.isDestroyed()) {
					ecg_dialDialog.dismiss();
					
				}
				boolean is=true;
				for (int i = 0; i <analyze.length; i++) {
					if ((analyze[i])!=0) {
						is=false;
					}
				}
				Intent intent=new Intent();
				//is 无异常时为true
				intent.putExtra("ecg", is);
				setResult(-1, intent);
				finish();
				
				break;
			case R.id.button_ecg_replay:
				if (!this.isDestroyed()) {
					ecg_dialDialog.dismiss();
				}
				//重新测量
				createEcgFile();
				
				if (downTimer!=null) {
					downTimer.cancel();
					downTimer=null;
					
				}
				
				startCapture();
				
				
				break;

			default:
				break;
			}
			
		}

        //如果数据没有 保存就返回，那删除文件

		@Override
		public void finish() {
			// finish is reached from back, report and dialog back, so every exit drops a file that
			// got no data.
			super.finish();
			if (file!=null&&file.length()==0) {
				file.delete();
			}
			
			
		}

		/**
		 * Two-element output array passed to EcgProcessData for every sample.
		 */
		public short [] hearrate;
		private void savedata_base(final String eidt) {		
		}


		// 心跳 A/B处理线程
		class LooperThread extends Thread {
			/**
			 * Set in run and cleared by exit. mLoopHandler exists only after run has started.
			 */
			private Looper mLooper;

			public LooperThread(String s) {
			
				super(s);
			}

			/**
			 * Builds a looper on this thread and publishes mLoopHandler. It then processes save
			 * requests for B (1) and A (0), and capture start (3), until exit quits the loop.
			 */
			@Override
			public void run() {
				// 初始化ThreadLocal

				Looper.prepare();
				mLooper = Looper.myLooper();
				mLoopHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						boolean whichone;
						switch (msg.what) {
							case 1:
								//处理缓冲区
								whichone = true;
								saveEcgData(whichone, false);
								break;
							case 0:
								//处理缓冲区
								whichone = false;
								
								saveEcgData(whichone, false);
								break;
							case 3:
								startCapture();
								break; 
							default:
								break;
						}
					}
				};
				Looper.loop();

			}

			/**
			 * Looper.quit discards messages still pending, so a buffer queued but not yet saved is
			 * dropped.
			 */
			public void exit() {
				if (mLooper != null) {
					mLooper.quit();
					mLooper = null;
				}
			}

		}
		  
}
