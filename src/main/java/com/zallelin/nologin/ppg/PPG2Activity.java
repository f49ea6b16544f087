/*
 * Shows one PPG record at a time: HRV and fatigue score bars, a vessel-age grade, advice text and
 * a waveform chart drawn from the record's raw file. Records come from the local DBHelper store,
 * from history packets a connected device sends as Bluetooth broadcasts, or from
 * MeasurementActivity. A calendar in week or month mode picks the day, and RecordPickerActivity
 * picks among several records of one day. displayPPGData is the shared entry point: it fills the
 * views, stores the record in the field data, shows a progress dialog guarded by a watchdog, and
 * reads the waveform file on a worker thread. Uploads run on network_thread's Handler, and a
 * data-upload reply can queue a second, file-upload message.
 */
package com.zallelin.nologin.ppg;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.decorators.HasPPGDataDecorator;
import com.zallelin.nologin.ppg.customview.MeasurementDialog;
import com.zallelin.nologin.ppg.customview.MyProgressBar;
import com.zallelin.nologin.ppg.customview.PPGHistoryChart;
import com.zallelin.nologin.ppg.customview.ScoreBarImageView;
import com.zallelin.nologin.ppg.customview.TipsDialog;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.spans.TodayDecorator;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the calendar's month and date listener, as the click listener of the header,
 * chart and question-mark views, and as the share dialog callback, so most user input arrives
 * through the methods below.
 */
public class PPG2Activity extends BaseActivity implements OnMonthChangedListener,View.OnClickListener,OnDateSelectedListener,ShareDialog.shareFinishListener{
	/**
	 * Checked in onActivityResult; a measurement result with RESULT_OK is displayed, stored and,
	 * for device type 1751, uploaded.
	 */
	private static final int REQ_MEASURE=1;//Request code for measurements
	/**
	 * The picker's result carries the id of the chosen record, which is then loaded from DBHelper.
	 */
	private static final int REQ_PPG_PICK=21850;//Request code for selecting records
	/**
	 * Values of Message.what that the worker handler dispatches on; arg1 carries the server id for
	 * this one.
	 */
	private static final int TASK_ID_METADATA_UPLOAD=0;//metadata upload
	private static final int TASK_ID_DATA_UPLOAD=1;//data upload
	/**
	 * Created in onLooperPrepared on network_thread, so it stays null until initializeVariables
	 * has started that thread and its looper is running; sendMessage needs it set.
	 */
	Handler handler;//upload the PPG data -- business processing 
	/**
	 * Built during field initialisation on the main thread, so postDelayed runnables run on the UI
	 * thread; removeCallbacksAndMessages(null) on it cancels a pending watchdog.
	 */
	Handler ui_handler =new Handler();//UI thread handler for the loading watchdog
	IntentFilter intentFilter=new IntentFilter();//Filters for receiving Bluetooth broadcast interested in
	/**
	 * The measurement dialog, dismissed in onDestroy.
	 */
	MeasurementDialog measurementDialog;//Measuring dialog box
	/**
	 * Record currently on screen. displayPPGData sets it; the upload handler and runnable_readFile
	 * both read it from other threads.
	 */
	PPGData data = null;
	/**
	 * Dismissed and then set to null after every load, so the next display or history request
	 * builds a fresh dialog.
	 */
	MyProgressBar mDialog;//Waiting for the screen
	TipsDialog mTipsDialog;//Pop-up explanation dialog box
	View v_clickMe;//"Click me" to re-measure the "button"
	PPGHistoryChart mB005Chart;//Waveform chart of the displayed record
	MaterialCalendarView mMaterialCalendarView;//Performance of calendar date
	ArrayList<Short> list=new ArrayList<Short>(10000);//Waveform list signal amplitude information
	LinearLayout ll_calender;//Performance First Table - Calendar
	LinearLayout ll_hrvBlock;//Performance first table - HRV of Trinity
	LinearLayout ll_fatigueBlock;//Performance First Table - Fatigue
	LinearLayout ll_vaBlock;//Performance first table - blood vessel age
	ImageView iv_hrvQuestionMark,iv_fatigueQuestionMark,iv_vaQuestionMark;//Show answers to three questions
	ImageButton ib_back,ib_share;//Return button, sharing button
	/**
	 * Waveform chart data:
     */
	boolean isFirstTimeIn=true;//Whether it is the first time entered
	/**
	 * Samples the chart draws. It is cleared when data is hidden and replaced on the UI thread by
	 * the list the file reader fills.
	 */
	ArrayList<Integer> historyList= new ArrayList<Integer>(10000);
	/**
	 * Largest sample seen by the file reader; reset to 1 before each read so the chart range
	 * starts at 1.
	 */
	int maxValue =0;
	/**
	 * Smallest sample; 0 marks it as not yet set, so the reader takes the first qualifying sample
	 * as the minimum.
	 */
	int minValue =0;
	
	/**
	 * Starts true because getViews puts the calendar in WEEKS mode; both the date text and the
	 * mode icon flip it.
	 */
	boolean isWeekMode =true;//Is the calendar in week mode ?

	/**
	 * Upload of the measured data:
     */
	HandlerThread network_thread = new HandlerThread(""){
		// Runs on the new thread before its loop starts, so the Handler built here is bound to the
		// worker looper and handleMessage runs off the UI thread, where the blocking HTTP posts
		// below are allowed.
		public void onLooperPrepared()
		{
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// The device MAC is read from shared preferences on every message, so a
					// changed device is picked up without restarting.
					String deviceMac=new SharePrefenceUtils(PPG2Activity.this,SharePrefenceUtils.SP_NAME).getSpString(SharePrefenceUtils.DEVICE_MAC);

					// Sends the summary of the record in data: time, a device id made of the
					// device type, an underscore and the MAC, heart-rate width, bounce, wave
					// height, HRV and vessel-age results.
					if(msg.what==TASK_ID_DATA_UPLOAD)//data upload
					{
						List params=new ArrayList();
						final HttpDataReturn mReturn;
						params.add(new BasicNameValuePair("dayTime",Util.FormDateTimeString(data.getTime())));
						params.add(new BasicNameValuePair("deviceID",Common.userInfo.getDeviceType()+"_"+deviceMac));
						params.add(new BasicNameValuePair("rate",data.getHr_width()));
						params.add(new BasicNameValuePair("bounce",data.getBounce()+""));
						params.add(new BasicNameValuePair("length",data.getWaveHeight()+""));
						params.add(new BasicNameValuePair("hrvResult",data.getHrv()+""));
						params.add(new BasicNameValuePair("vascularResult",data.getVa()+""));
						// Blocks this worker thread until the reply is parsed into HttpDataReturn;
						// the result, possibly null, is then handed to the UI thread.
						mReturn = HttpJsonUtils2.doPostFormEncoded_Sync("http://api.ppg-service.example/heartbeatcollect/data/save",params,HttpDataReturn.class);
						// TimerTask is used only as a Runnable here; nothing schedules it on a
						// Timer.
						runOnUiThread(new TimerTask() {

							@Override
							public void run() {
								return_dataUpload(mReturn);
							}
						});
					}else if(msg.what==TASK_ID_METADATA_UPLOAD)//metadata upload
					{
						// The server id returned by the data upload, put into arg1 by
						// return_dataUpload.
						int id=msg.arg1;
						List params=new ArrayList();
						params.add(new BasicNameValuePair("id",id+""));
						// The raw file goes up as a text/plain file part named by data.getFile(),
						// with its content taken from the path in getUpload_file.
						params.add(new HttpJsonUtils2.FileNameValuePair("dataFile",data.getFile(),new File(data.getUpload_file()),"text/plain"));
						params.add(new BasicNameValuePair("result",data.getVa()+""));
						final HttpDataReturn mReturn = HttpJsonUtils2.doPostFormEncoded_Sync("http://api.ppg-service.example/heartbeatcollect/data/upload",params,HttpDataReturn.class);
						runOnUiThread(new TimerTask() {

							@Override
							public void run() {
								return_vaUpload(mReturn);
							}
						});
					}
				}
			};
		}
	};;

	//Receives the history records sent by the device over Bluetooth
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is in intentFilter; the byte payload comes in the matching extra.
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE"))
			{
				byte[] value=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(value==null||value.length==0)
					return;
				// Only packets whose first byte is 0x77, the same value initializeVariables puts
				// at both ends of the history request, are parsed.
				if(value[0]==0x77)
				{
					// Packets of 14 bytes or fewer are dropped, so the first record's bytes 1 to 9
					// are always present after this check.
					if(value.length<=14)
						return;
					//Bytes 1-9 all 0xFF and byte 19 = 0x65: the history transfer has ended
					if(value[1]==-1&&value[2]==-1&&value[3]==-1&&value[4]==-1&&value[5]==-1
							&&value[6]==-1&&value[7]==-1&&value[8]==-1&&value[9]==-1&&value.length>19&&value[19]==101)
					{
						// The end marker is handled on the UI thread. isCommandEnd lets
						// return_getHistoryHRV run once per request even if the marker arrives
						// more than once.
						runOnUiThread(new TimerTask() {
							@Override
							public void run() {
								if(isCommandEnd)
								{
									isCommandEnd=false;
									return_getHistoryHRV();
								}
							}
						});
					}else{
						//A packet carries up to two records, starting at bytes 1 and 10
						if(value[1]!=-1)
						{
							// First record: bytes 1 to 5 are converted to year, month, day, hour
							// and minute. The year gets 2000 added and the month 1 taken away,
							// because Calendar months start at 0. Seconds and milliseconds keep
							// the current time's values, since the five-argument set leaves them
							// alone.
							PPGData ppgData=new PPGData();
							Calendar time=Calendar.getInstance();
							time.set(Util.ConvertBCD2Decimal(value[1])+2000,
									Util.ConvertBCD2Decimal(value[2])-1,
									Util.ConvertBCD2Decimal(value[3]),
									Util.ConvertBCD2Decimal(value[4]),
									Util.ConvertBCD2Decimal(value[5]));
							ppgData.setTime(time);
							// Masking with 0xff turns a signed byte into 0 to 255, so byte -56 is
							// stored as 200.
							ppgData.setHr(value[6]&0xff);
							ppgData.setHrv(value[7]&0xff);
							ppgData.setFatigue(value[8]&0xff);
							ppgData.setVa(value[9]&0xff);
							// Each record is stored as it arrives; the screen is refreshed only
							// once the end marker comes.
							DBHelper.getDbHelper(PPG2Activity.this).addPPGData(ppgData);
						}
						// A second record uses bytes 10 to 18 with the same layout, and is read
						// only when the packet is longer than 18 bytes and byte 10 is not 0xFF.
						if(value.length>18&&value[10]!=-1)
						{
							PPGData ppgData=new PPGData();
							Calendar time=Calendar.getInstance();
							time.set(Util.ConvertBCD2Decimal(value[10])+2000,
									Util.ConvertBCD2Decimal(value[11])-1,
									Util.ConvertBCD2Decimal(value[12]),
									Util.ConvertBCD2Decimal(value[13]),
									Util.ConvertBCD2Decimal(value[14]));
							ppgData.setTime(time);
							ppgData.setHr(value[15]&0xff);
							ppgData.setHrv(value[16]&0xff);
							ppgData.setFatigue(value[17]&0xff);
							ppgData.setVa(value[18]&0xff);
							DBHelper.getDbHelper(PPG2Activity.this).addPPGData(ppgData);
						}
					}
				}
			}
		}
	};

	/**
	 * Runs on the UI thread with the data-upload reply. The device-type check ignores case, so
	 * "B005" is skipped too. A reply whose upload flag is "on" queues the file upload with the id
	 * the server returned.
	 */
	private void return_dataUpload(HttpDataReturn hdr)
	{
		if(hdr!=null&&!Common.userInfo.getDeviceType().toLowerCase().equals("b005"))
		{
			if(hdr.getData()!=null&&hdr.getData().getUpload().equals("on"))//If the metadata needs to be uploaded
			{
				Message msg=new Message();
				msg.what=TASK_ID_METADATA_UPLOAD;
				msg.arg1= hdr.getData().getId();
				handler.sendMessage(msg);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before hideOrShowData and initializeVariables, because both touch
		// them and the second may already display a record. The filter only needs its action
		// before onResume registers the receiver.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppg2);
		mTipsDialog= TipsDialog.createDialog(this);
		getViews();//Find corresponding ID control
		hideOrShowData(false);//Hide corresponding data display
		initializeVariables();//Initialize variables
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");//Filters for receiving Bluetooth broadcast interested in
		// The receiver is registered in onResume and unregistered in onPause.
	}
	
	// after click  
	// select your calendar 
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date,boolean selected) {
		// Several records on the chosen day open the picker, one record is shown at once, and none
		// hides the data blocks and shows a toast.
		List<PPGData> list=DBHelper.getDbHelper(PPG2Activity.this).getPPGDataOnSpecificDay(date.getCalendar());
		if(list.size()>1)
		{
			Intent intent = new Intent(PPG2Activity.this, RecordPickerActivity.class);
			// The Calendar goes into the intent as a Serializable extra.
			intent.putExtra("date", date.getCalendar());
			startActivityForResult(intent, REQ_PPG_PICK);
		}else if(list.size()==1){
			displayPPGData(list.get(0));
		}else{//Is empty
			hideOrShowData(false);
			Toast.makeText(PPG2Activity.this, getResources().getString(R.string.PPG2_toast_str1), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Initialize variables:
     */
	private void initializeVariables()
	{
		// With a connected device of type 1751 or 1770, history is requested and display waits for
		// the end marker. Any other case shows the last record DBHelper returns for today, if
		// there is one. Both paths end by starting network_thread, so the upload handler exists
		// only after this method.
		if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected())//Whether the device is connected
        {
            //Check the device type: 1751 and 1770 send their history records
            if(Common.userInfo.getDeviceType().equals("1751")||Common.userInfo.getDeviceType().equals("1770"))
			{
				// An existing dialog is reused; otherwise a new one with an empty title is built.
				if(mDialog==null) {
					mDialog = MyProgressBar.createDialog(this);
					mDialog.setTitle("");
				}
				mDialog.show();
				// If the end marker never arrives, the watchdog closes the dialog after 15
				// seconds.
				ui_handler.postDelayed(dialogWatchDog,15*1000);
				// The request is 16 bytes, with 0x77 at index 0 and index 15 and zeros in between.
				byte[] data=new byte[16];
				data[0]=0x77;
				data[15]=0x77;
				// Set before sending so that the receiver accepts the end marker of this request.
				isCommandEnd=true;
				HomeFragment.mDevice.sendData(data);
			}else{//Other devices
				List<PPGData> ppgDataListToday = DBHelper.getDbHelper(this).getPPGDataOnSpecificDay(Calendar.getInstance());
				//Displays the latest recorded data for the day.
				if(ppgDataListToday.size()!=0) {
					displayPPGData(ppgDataListToday.get(ppgDataListToday.size() - 1));
				}
			}
		}else{
			List<PPGData> ppgDataListToday=DBHelper.getDbHelper(this).getPPGDataOnSpecificDay(Calendar.getInstance());
			//Displays the latest recorded data for the day.
            if(ppgDataListToday.size()!=0){
                displayPPGData(ppgDataListToday.get(ppgDataListToday.size() - 1));
            }
		}
		//Start the Business Processing Thread
		network_thread.start();
	}




	//After getting the HRV data, continue to get the history of the data
	private void return_getHistoryHRV() {
		// Read only after every packet has been stored, so it includes the records the device has
		// just sent.
		List<PPGData> ppgDataListToday=DBHelper.getDbHelper(this).getPPGDataOnSpecificDay(Calendar.getInstance());
		DBHelper.getDbHelper(this).getPPGDatas(null);
		//Show the latest record of the day
        if(ppgDataListToday.size()!=0) {
			displayPPGData(ppgDataListToday.get(ppgDataListToday.size() - 1));
        }else{
			// With no record today, displayPPGData is not called, so the dialog opened by
			// initializeVariables is closed here instead.
			if(mDialog!=null&&!this.isDestroyed())
            {
                mDialog.dismiss();
            }
			mDialog = null;

		}
		//Mark today and the days that have records in the calendar
		mMaterialCalendarView.addDecorators(new TodayDecorator(getApplicationContext()), new HasPPGDataDecorator(getApplicationContext()));

	}

	/**
	 * Takes a 0-based month index, as from Calendar.MONTH. Language code 7 gives the Italian
	 * names, 4 gives the number with 月, and any other code gives English. An index outside 0 to 11
	 * returns the literal string "null".
	 */
	public static String returnMonth(int i) {
		String month = "null";
		if(MyApplication.mLanguageUtils.getLanguage()==7)
		{
			switch (i) {
				case 0:
					month = "Gennaio";
					break;
				case 1:
					month = "Febbraio";
					break;
				case 2:
					month = "Marzo";
					break;
				case 3:
					month = "Aprile";
					break;
				case 4:
					month = "Maggio";
					break;
				case 5:
					month = "Giugno";
					break;
				case 6:
					month = "Luglio";
					break;
				case 7:
					month = "Agosto";
					break;
				case 8:
					month = "Settembre";
					break;
				case 9:
					month = "Ottobre";
					break;
				case 10:
					month = "Novembre";
					break;
				case 11:
					month = "Dicembre";
					break;
			}
		} else if (MyApplication.mLanguageUtils.getLanguage() == 4) {
			switch (i) {
				case 0:
					month = "1月";
					break;
				case 1:
					month = "2月";
					break;
				case 2:
					month = "3月";
					break;
				case 3:
					month = "4月";
					break;
				case 4:
					month = "5月";
					break;
				case 5:
					month = "6月";
					break;
				case 6:
					month = "7月";
					break;
				case 7:
					month = "8月";
					break;
				case 8:
					month = "9月";
					break;
				case 9:
					month = "10月";
					break;
				case 10:
					month = "11月";
					break;
				case 11:
					month = "12月";
					break;
			}
		}else {
			switch (i) {
				case 0:
					month = "January";
					break;
				case 1:
					month = "February";
					break;
				case 2:
					month = "March";
					break;
				case 3:
					month = "April";
					break;
				case 4:
					month = "May";
					break;
				case 5:
					month = "June";
					break;
				case 6:
					month = "July";
					break;
				case 7:
					month = "August";
					break;
				case 8:
					month = "September";
					break;
				case 9:
					month = "October";
					break;
				case 10:
					month = "November";
					break;
				case 11:
					month = "December";
					break;
			}
		}
		return month;
	}


	/**
	 * Get the corresponding reference in activity_ppg2.xml from the xml file
     */
	ScrollView sv;//vertical scrolling view
	RelativeLayout rl_proposal;
	TextView tv_date,tv_va1,tv_va2;
	ImageView iv_dateMode, iv_va;
	ScoreBarImageView hrv_scoreIV;
	ScoreBarImageView fatigue_scorebarIV;
	TextView hrv_tv1,hrv_tv2,fatigue_tv1,fatigue_tv2,tv_proposal;
	RelativeLayout rl_va;
	/**
	 * Binds the views and sets them up: the calendar starts in week mode with Monday first, the
	 * score bars get their thresholds, and each clickable view routes to onClick.
	 */
	private void getViews() {
		sv = (ScrollView) findViewById(R.id.ppg2_sv);
		ib_share = (ImageButton) findViewById(R.id.ppg2_ib_share);
		ib_share.setOnClickListener(this);

		ll_hrvBlock = (LinearLayout) findViewById(R.id.ppg2_hrv_block);
		ll_fatigueBlock = (LinearLayout) findViewById(R.id.ppg2_fatigue_block);
		ll_vaBlock = (LinearLayout) findViewById(R.id.ppg2_va_block);

		ib_back = (ImageButton) findViewById(R.id.ppg2_tv_back);
		ib_back.setOnClickListener(this);

		iv_hrvQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_hrv_questionMark);
		iv_hrvQuestionMark.setOnClickListener(this);
		iv_fatigueQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_fatigue_questionMark);
		iv_fatigueQuestionMark.setOnClickListener(this);
		iv_vaQuestionMark = (ImageView) findViewById(R.id.ppg2_iv_va_questionMark);
		iv_vaQuestionMark.setOnClickListener(this);

		tv_va1 = (TextView) findViewById(R.id.ppg2_tv_va1);
		tv_va2 = (TextView) findViewById(R.id.ppg2_tv_va2);
		iv_va = (ImageView) findViewById(R.id.ppg2_iv_va);

		measurementDialog = MeasurementDialog.createDialog(this);


		mMaterialCalendarView=(MaterialCalendarView)findViewById(R.id.ppg2_calendarView);
		mMaterialCalendarView.setTopbarVisible(false);
		// Sets the title format, although the calendar's own top bar is hidden; tv_date shows the
		// month instead.
		mMaterialCalendarView.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy年MM月")));
		mMaterialCalendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
		// Week mode here matches the initial isWeekMode value of true.
		mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
		mMaterialCalendarView.setWeekDayTextAppearance(R.style.MyMaterialCalendarWeekdayTextAppearance);
		mMaterialCalendarView.setDateTextAppearance(R.style.MyMaterialCalendarDateTextAppearance);
		mMaterialCalendarView.setTileWidthDp(44);
		mMaterialCalendarView.setTileHeightDp(38);
		mMaterialCalendarView.setOnMonthChangedListener(this);
		mMaterialCalendarView.setWeekDayLabels(getResources().getStringArray(R.array.weekarray2));
		mMaterialCalendarView.setOnDateChangedListener(this);

		final TodayDecorator todayDecorator = new TodayDecorator(getApplicationContext());

		// Marks today and the days that have stored records; return_getHistoryHRV adds them again
		// after new history arrives.
		mMaterialCalendarView.addDecorators(todayDecorator, new HasPPGDataDecorator(getApplicationContext()));

		// date information below the calendar


		tv_date = (TextView) findViewById(R.id.ppg2_tv_date);
		Drawable drawable = getResources().getDrawable(R.mipmap.icon_dropdown);
		// setCompoundDrawables draws nothing without bounds; here they are half the icon's
		// intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
		tv_date.setCompoundDrawables(null, null, drawable, null);
		Calendar calendar = Calendar.getInstance();
		// Language code 1 shows year, 年, 1-based month and 月. Other codes use returnMonth; for
		// March 2024, returnMonth(2) gives "March 2024" in English.
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			tv_date.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
		} else {
			tv_date.setText( returnMonth(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
		}
		tv_date.setOnClickListener(this);

		iv_dateMode = (ImageView) findViewById(R.id.ppg2_iv_dateMode);
		iv_dateMode.setOnClickListener(this);

		ll_calender = (LinearLayout)findViewById(R.id.ppg2_ll_calendar);

		mB005Chart = (PPGHistoryChart) findViewById(R.id.ppg2_B005Chart);
		mB005Chart.setOnClickListener(this);

		hrv_scoreIV = (ScoreBarImageView) findViewById(R.id.ppg2_hrvSBIV);
		hrv_tv1 = (TextView) findViewById(R.id.ppg2_hrv_tv1);
		hrv_tv2 = (TextView) findViewById(R.id.ppg2_hrv_tv2);
		fatigue_tv1 = (TextView) findViewById(R.id.ppg2_fatigue_tv1);
		fatigue_tv2 = (TextView) findViewById(R.id.ppg2_fatigue_tv2);
		// Thresholds 26, 37 and 55 match the HRV bands in displayTextAndGraphic, on a scale from
		// 15 to 70.
		hrv_scoreIV.setMid(26);
		hrv_scoreIV.setBetter(37);
		hrv_scoreIV.setBest(55);
		hrv_scoreIV.setMinValue(15);
		hrv_scoreIV.setMaxValue(70);
		hrv_scoreIV.setScore((int) 15);

		fatigue_scorebarIV = (ScoreBarImageView) findViewById(R.id.ppg2_fatigueSBIV);
		// Fatigue thresholds run downward, 75, 50 and 25, because lower fatigue is the better band
		// in displayTextAndGraphic; the scale is 0 to 100.
		fatigue_scorebarIV.setMid(75);
		fatigue_scorebarIV.setBetter(50);
		fatigue_scorebarIV.setBest(25);

		fatigue_scorebarIV.setMinValue(0);
		fatigue_scorebarIV.setMaxValue(100);
		fatigue_scorebarIV.setLeftLittleValue(false);
		fatigue_scorebarIV.setScore((int) 0);

		rl_proposal = (RelativeLayout) findViewById(R.id.ppg2_rl_proposal);
		tv_proposal = (TextView) findViewById(R.id.ppg2_proposal);

		rl_va = (RelativeLayout) findViewById(R.id.ppg2_rl_va);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(measurementDialog!=null)
			measurementDialog.dismiss();
		if(mDialog!=null)
        {
            mDialog.dismiss();
        }
		if(mTipsDialog!=null)
			mTipsDialog.dismiss();
		network_thread.quit();
	}

	@Override
    protected void onStart() {
        // Runs on every start, so the calendar block is fitted after layout inflation and again
        // after returning from another screen.
        super.onStart();
        // Fit the calendar block to the height of its content
        setListViewHeightBasedOnChildren(ll_calender);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground; packets sent while it is paused
        // are not received.
        Tools.registerAppReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

/**
     *  change date
     * **/

	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		// Keeps tv_date on the month the calendar shows, in the same format as getViews uses.
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			tv_date.setText(date.getYear() + "年" + (date.getMonth() + 1) + "月");
		} else {
			tv_date.setText( returnMonth(date.getCalendar().get(Calendar.MONTH)) + " " + date.getYear());
		}
	}

	/**
     *  click event
     * **/
	public void onClick(View v) {
		// Switches the calendar between week and month mode, then refits its container, because
		// month mode is taller.
		if(v==iv_dateMode)
		{
			if(isWeekMode){
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
				isWeekMode=!isWeekMode;
			}
			else{
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
				isWeekMode=!isWeekMode;
			}
			// update ListView Height
			setListViewHeightBasedOnChildren(ll_calender);
		}else if(mB005Chart ==v){
			// Storage permission is requested first; the permission callback then resumes through
			// onClick(v_clickMe). With the permission, a measurement starts only if a device is
			// connected, otherwise a toast is shown.
			if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else{

				if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected())
					startActivityForResult(new Intent(this,MeasurementActivity.class),REQ_MEASURE);
				else
					Toast.makeText(PPG2Activity.this, getResources().getString(R.string.gps_str23), Toast.LENGTH_SHORT).show();
			}
		} else if (tv_date == v) {
			//text click the calendar will change the state
			if (isWeekMode) {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
				isWeekMode = !isWeekMode;
			} else {
				mMaterialCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
				isWeekMode = !isWeekMode;
			}
			// update ListView height
			setListViewHeightBasedOnChildren(ll_calender);
		} else if (v == v_clickMe) {
			// Same permission step as the chart click, but the measurement starts without checking
			// the device connection.
			if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else{
				startActivityForResult(new Intent(this,MeasurementActivity.class),REQ_MEASURE);
			}
		} else if (v == iv_hrvQuestionMark) {
			// Tip types 0, 1 and 2 go with the HRV, fatigue and vessel-age question marks.
			mTipsDialog.setTipsType(0);
			mTipsDialog.show();
		} else if (v == iv_fatigueQuestionMark) {
			mTipsDialog.setTipsType(1);
			mTipsDialog.show();
		} else if (v == iv_vaQuestionMark) {
			mTipsDialog.setTipsType(2);
			mTipsDialog.show();
		} else if (ib_back == v) {
			finish();
		} else if (ib_share == v) {

			// Renders the scroll view to an image file; a null path means no image, so nothing is
			// shared.
			String filePath = ScreenUtils.getBitmapByView(sv);
			if (filePath == null) {
				return;
			}
			// The file Uri is sent with ACTION_SEND through a chooser, typed as any image.
			Uri uri = Uri.fromFile(new File(filePath));
			Log.d("share", "uri:" + uri);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.shareTo)));

		}
	}

	private void return_vaUpload(HttpDataReturn mReturn) {
	};

	@Override
	public void shareSuccess() {
		// Makes the share button visible again once sharing has finished.
		ib_share.setVisibility(View.VISIBLE);
	}

	@Override
	public void shareCancel() {

	}

	/**
     *  Results of the measurement and the record picker
     * **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The measured record is shown before it is stored and uploaded. displayPPGData sets data
		// to it, and the TASK_ID_DATA_UPLOAD handler reads that field, so the upload carries this
		// record.
		if(requestCode==REQ_MEASURE&&resultCode==RESULT_OK)
		{
			PPGData ppgData=(PPGData) data.getSerializableExtra("data");
			displayPPGData(ppgData);
			DBHelper.getDbHelper(this).addPPGData(ppgData);
			if(Common.userInfo.getDeviceType().equals("1751")) {
				Message msg = new Message();
				msg.what = TASK_ID_DATA_UPLOAD;
				handler.sendMessage(msg);
			}
		}else if (requestCode==REQ_PPG_PICK&&resultCode==RESULT_OK) {
			// Resets the chart range; displayPPGData resets it again before reading the file.
			maxValue=1;
			minValue=0;
			// A result without an id gives 0 to the lookup.
			int id=data.getIntExtra("id",0);
			PPGData ppgData= DBHelper.getDbHelper(PPG2Activity.this).getPPGDataById(id);
			displayPPGData(ppgData);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes the blocks visible and fills them before the record becomes the current data. The
	 * waveform is read on a new thread while a dialog shows, and a 10-second watchdog closes the
	 * dialog if the read never reports back. The range is reset first because the reader compares
	 * each sample against it.
	 */
	private void displayPPGData(PPGData ppgData) {
		hideOrShowData(true);//HRV, hrv and hrv value on the view, as well as on the B005 original chart View can be displayed
		displayTextAndGraphic(ppgData);//The views on the display of data
		data=ppgData;
		if(mDialog==null) {
			mDialog = MyProgressBar.createDialog(this);
			mDialog.setTitle("");
		}
		mDialog.show();
		ui_handler.postDelayed(dialogWatchDog, 10 * 1000);
		maxValue=1;
		minValue=0;
		final Thread readingThread=new Thread(runnable_readFile);
		readingThread.start();
	}

	//HRV, Fatigue, Vascular Control On View and On Display of B005 Prime Table View
	private void hideOrShowData(boolean isVisible) {
		// Showing only makes the blocks visible; the chart gets its samples from the file reader.
		// Hiding also empties historyList and redraws, so the old waveform disappears.
		if(isVisible){
			ll_vaBlock.setVisibility(View.VISIBLE);
			ll_hrvBlock.setVisibility(View.VISIBLE);
			ll_fatigueBlock.setVisibility(View.VISIBLE);
			iv_va.setVisibility(View.VISIBLE);
			fatigue_scorebarIV.isShowIndex(true);
			hrv_scoreIV.isShowIndex(true);
			tv_proposal.setVisibility(View.VISIBLE);
			mB005Chart.setVisible(true);//飞线原图的显示
		}else{
			ll_vaBlock.setVisibility(View.GONE);
			ll_hrvBlock.setVisibility(View.GONE);
			ll_fatigueBlock.setVisibility(View.GONE);
			iv_va.setVisibility(View.GONE);
			fatigue_scorebarIV.isShowIndex(false);
			hrv_scoreIV.isShowIndex(false);
			tv_proposal.setVisibility(View.GONE);
			historyList.clear();						//清空历史数据
			mB005Chart.invalidate();					//滞空重绘
		}
	}

	//Thread used to read the raw waveform file of the displayed record
	Runnable runnable_readFile = new TimerTask(){
		@Override
		public void run(){
			// Three outcomes: no file path clears the chart, a path to a missing file only closes
			// the dialog, and a readable file is parsed line by line.
			if(data.getFile()!=null&&!data.getFile().equals(""))
			{
				File f=new File(data.getFile());
				if(!f.exists())
				{
					PPG2Activity.this.runOnUiThread(new TimerTask(){
						@Override
						public void run() {
							if(mDialog!=null&&!PPG2Activity.this.isDestroyed())
                            {
                                mDialog.dismiss();
                            }
							mDialog = null;
							//Dismiss all messages and callbacks
							ui_handler.removeCallbacksAndMessages(null);
						}
					});
					return;//Raw file is not present.
				}
				DataInputStream is=null;
				final ArrayList<Integer> readList=new ArrayList<Integer>(10000);
				try {// Read historical data in files when there are historical data files, and display them.
					// The old waveform is cleared on the UI thread, because historyList belongs to
					// the chart there.
					if(historyList.size()!=0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {//Need to empty or draw the last set of historical data
								historyList.clear();//Read data before the need to empty the historical data
								mB005Chart.invalidate();
							}
						});
					}
					is = new DataInputStream(new FileInputStream(f));
					// Each line must hold one integer. The end of the file is turned into an
					// EOFException so that the EOF catch does the drawing. Any other exception,
					// including a line that is not a number, is only logged, and nothing is drawn.
					while(true)
					{
						String line = is.readLine();
						if(line==null)
							throw new EOFException("");
						line=line.trim();
						int amplitude;
						amplitude = Integer.parseInt(line);
						// Samples from b005 records are negated, whatever case the type is written
						// in.
						if(data.getDeviceType().toLowerCase().equals("b005"))
							amplitude=-amplitude;
						//Put the maximum and minimum values here.
						if(amplitude> maxValue)
						{
							// The else-if means a sample that raises the maximum is not tested as
							// a minimum. Trace from max 1 and min 0: 5 sets max to 5; 3 sets min
							// to 3, since min was 0; 4 changes neither.
							maxValue=amplitude;
						} else if(amplitude<minValue||minValue==0)
						{
							minValue=amplitude;
						}
						readList.add(amplitude);
					}
				} catch (EOFException e) {
					//The whole file has been read: draw it
					PPG2Activity.this.runOnUiThread(new TimerTask(){
						@Override
						public void run() {
							// The filled list replaces historyList on the UI thread, where the
							// chart reads it.
							historyList=readList;
							PPG2Activity.this.return_readHistoryFile();
						}
					});
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}finally{
					if(is!=null)
					{
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Posted after the drawing task, so when the EOF path has run,
				// return_readHistoryFile has usually already closed the dialog and this finds
				// mDialog null.
				PPG2Activity.this.runOnUiThread(new TimerTask(){
					@Override
					public void run() {
						if(mDialog!=null&&!PPG2Activity.this.isDestroyed())
						{
							mDialog.dismiss();
						}
						mDialog = null;
					}
				});
			}else{
				// With no raw file path, the chart is given a null list and redrawn empty.
				PPG2Activity.this.runOnUiThread(new TimerTask(){
					@Override
					public void run() {
						//没有原始数据
						mB005Chart.setList(null);
						mB005Chart.invalidate();
						if(mDialog!=null&&!PPG2Activity.this.isDestroyed())
                        {
                            mDialog.dismiss();
                        }
						mDialog = null;
						//Dismiss all messages and callbacks
						ui_handler.removeCallbacksAndMessages(null);
					}
				});
			}
		}
	};


	/**
     *  Waits for the Watchdog function called after the screen
     * **/
	Runnable dialogWatchDog = new TimerTask() {
		@Override
		public void run() {
			// Clears pending work on both handlers: the UI watchdog and any upload messages the
			// worker has not started yet. It then closes the dialog.
			ui_handler.removeCallbacksAndMessages(null);
			handler.removeCallbacksAndMessages(null);
			if(mDialog!=null&&!PPG2Activity.this.isDestroyed())
            {
                mDialog.dismiss();
            }
			mDialog = null;
		}
	};

	/**
     *  The original file is read to draw a flying line plot
     * **/
	private void return_readHistoryFile() {
		// With samples present, the chart gets the range the reader found and its list, then is
		// widened to actualWidthRequired so that the whole waveform fits. The dialog is closed and
		// the watchdog cancelled in every case.
		if(historyList.size()!=0){
			mB005Chart.setMaxValue(maxValue);
			mB005Chart.setMinValue(minValue);
			mB005Chart.setList(historyList);
			PercentLinearLayout.LayoutParams vlp = (PercentLinearLayout.LayoutParams) mB005Chart.getLayoutParams();
			vlp.width = mB005Chart.actualWidthRequired;
			mB005Chart.setLayoutParams(vlp);
		}
		if(mDialog!=null&&!PPG2Activity.this.isDestroyed())
			mDialog.dismiss();
		mDialog = null;
		mB005Chart.invalidate();
		//Dismiss all messages and callbacks
		ui_handler.removeCallbacksAndMessages(null);
	};

	/**
     *  On the display of views on data
     * **/
	private void displayTextAndGraphic(PPGData ppgData) {
		//HRV
		hrv_tv1.setText(""+ ppgData.getHrv());
		// HRV bands: below 26, 26 to 36, 37 to 54, and 55 or more. For example 40 gives ppg_str3,
		// colour 3 and proposal str2. setText here resets the advice text, and the fatigue and
		// vessel-age steps then append to it.
		hrv_scoreIV.setScore(ppgData.getHrv());
		if (ppgData.getHrv() < 26) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str5));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str1));
			tv_proposal.append("\n");
		} else if (ppgData.getHrv() < 37) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str4));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str2_1));
			tv_proposal.append("\n");
		} else if (ppgData.getHrv() < 55) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str3));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str2));
			tv_proposal.append("\n");
		} else if (ppgData.getHrv() >= 55) {
			hrv_tv2.setText(getResources().getString(R.string.ppg_str2));
			hrv_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			hrv_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			tv_proposal.setText(getResources().getString(R.string.PPG2_proposal_str3));
			tv_proposal.append("\n");
		}

		//Fatigue Conditions
		fatigue_tv1.setText("" + ppgData.getFatigue());
		fatigue_scorebarIV.setScore(ppgData.getFatigue());
		// Fatigue bands: 0 to 24, 25 to 49, 50 to 74 and 75 to 100; the two middle bands append
		// the same advice string. A value outside 0 to 100 leaves the fatigue labels as they were.
		if (ppgData.getFatigue() >= 0 && ppgData.getFatigue() < 25) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str2));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str4));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
		} else if (ppgData.getFatigue() >= 25 && ppgData.getFatigue() < 50) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str3));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str5));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
		} else if (ppgData.getFatigue() >= 50 && ppgData.getFatigue() < 75) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str4));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str5));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
		} else if (ppgData.getFatigue() >= 75 && ppgData.getFatigue() <= 100) {
			fatigue_tv2.setText(getResources().getString(R.string.ppg_str5));
			tv_proposal.append(getResources().getString(R.string.PPG2_proposal_str6));
			fatigue_tv1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			fatigue_tv2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
		}

		ViewGroup.LayoutParams layoutParams = rl_proposal.getLayoutParams();
		// The advice box wraps its text height.
		layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
		 //0.No vessel age Test
		if(ppgData.getVa()==0){
			rl_va.setVisibility(View.GONE);
		}else if(ppgData.getVa()==1){

			tv_va1.setText("I");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor4));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level1));
			rl_va.setVisibility(View.VISIBLE);
		}else if(ppgData.getVa()==2){
			tv_va1.setText("II");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor3));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level2));
			rl_va.setVisibility(View.VISIBLE);
		}else if(ppgData.getVa()==3){
			tv_va1.setText("III");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level3));
			rl_va.setVisibility(View.VISIBLE);
		}else if(ppgData.getVa()==4){
			tv_va1.setText("IV");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor2));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level4));
			rl_va.setVisibility(View.VISIBLE);
		}else if(ppgData.getVa()==5){
			tv_va1.setText("V");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level5));
			rl_va.setVisibility(View.VISIBLE);
		}else if(ppgData.getVa()==6){
			tv_va1.setText("VI");
			tv_va1.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			tv_va2.setTextColor(getResources().getColor(R.color.ppg_socreBarColor1));
			iv_va.setBackground(getResources().getDrawable(R.mipmap.vessel_level6));
			rl_va.setVisibility(View.VISIBLE);
		}
		// The vessel-age advice is formatted with the Roman numeral now in tv_va1, for example
		// "III".
		if(ppgData.getVa()!=0)
			tv_proposal.append(String.format(getResources().getString(R.string.PPG2_proposal_str7),tv_va1.getText()));
		tv_proposal.setVisibility(View.VISIBLE);
	}

	/**
	 * True while a history request awaits its end marker. initializeVariables sets it, and the
	 * receiver clears it before calling return_getHistoryHRV.
	 */
	boolean isCommandEnd=true;

	/**
     *  Sets the group's height to the sum of its children's heights plus a margin
     * **/
	public void setListViewHeightBasedOnChildren(ViewGroup listView) {
		// measure(0, 0) passes an UNSPECIFIED spec, so each child reports its natural height. The
		// sum plus 60 pixels becomes the group's height; children of 100 and 300 give 460.
		int totalHeight = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			View listItem = listView.getChildAt(i);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+60;
		listView.setLayoutParams(params);
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
	{
		// Only a granted storage permission resumes the measurement, through the same path as the
		// click-me button; a denial does nothing.
		if(permissions.length>0&&grantResults.length>0&&permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
		{
			onClick(v_clickMe);
		}
	}

}
