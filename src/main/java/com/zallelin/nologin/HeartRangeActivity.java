/*
 * Edits heart-rate settings (a resting rate, a maximum and five ascending zone thresholds) and
 * keeps them in step with a connected device and with shared preferences. Values load from
 * preferences into text views on create, then a read request for the resting rate goes out. Each
 * reply caught by the broadcast receiver updates the views and sends the next request, so get and
 * set commands chain by reply tag. The wheel dialogs share wheelType and minBpm: a reset walks
 * wheelType from 2 to 6 through five pickers, then pushes all values to the device starting with
 * the resting rate.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.WheelDialog;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;

public class HeartRangeActivity extends BaseActivity implements View.OnClickListener,WheelDialog.WheelConfimListener{
	private TextView tv_jingtai;
	private TextView tv_max;
	private TextView tv_ranzhi;
	private TextView tv_youyang;
	private TextView tv_wending;
	private TextView tv_wuyang;
	private TextView tv_jilie;
	private WheelDialog wheelDialog;
	/**
	 * Selects which value the open wheel dialog edits: 0 resting, 1 maximum, 2 to 6 the five zones
	 * in order. It also picks the dialog title.
	 */
	private int wheelType;
	private ArrayList<String> wheelList = new ArrayList<String>();
	private BroastRecevice receiver;
	/**
	 * These are only switch keys for initData, which maps each to a SendData request.
	 */
	private final int GETJINGTAI = 0;
	private final int SETJINGTAI = 1;
	private final int GETMAX = 2;
	private final int SETMAX = 3;
	private final int GETRANGE = 4;
	private final int SETRANGE = 5;
	/**
	 * The set commands in initData send these fields, not the views, and they stay unset until
	 * ResetRange or saveHeartRangeData copies the views into them.
	 */
	private Integer jingtai;
	private Integer max;
	private int[] range;
	private SharePrefenceUtils sharePrefenceUtils;
	/**
	 * Preference keys for the seven stored values; initView reads them and saveHeartRangeData
	 * writes them.
	 */
	private String JINGTAI="JINGTAI";
	private String MAX="MAX";
	private String RANZHI="RANZHI";
	private String YOUYANG="YOUYANG";
	private String WENDING="WENDING";
	private String WUYANG="WUYANG";
	private String JILIE="JILIE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_range);
		// Registered before initView so the receiver is in place for the reply to the request sent
		// at the end of initView.
		registerFilter();
		initView();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new BroastRecevice();
		Tools.registerAppReceiver(this, receiver, filter);
	}
	/**
	 * Only the resting rate is written here; the receiver continues the chain, sending max on a
	 * 108 reply and the zones on a 104 reply whose third byte is zero.
	 */
	public void ResetRange(){
		jingtai=Integer.valueOf(tv_jingtai.getText().toString());
		max=Integer.valueOf(tv_max.getText().toString());
		range=new int[5];
		range[0]=Integer.valueOf(tv_ranzhi.getText().toString());
		range[1]=Integer.valueOf(tv_youyang.getText().toString());
		range[2]=Integer.valueOf(tv_wending.getText().toString());
		range[3]=Integer.valueOf(tv_wuyang.getText().toString());
		range[4]=Integer.valueOf(tv_jilie.getText().toString());
		initData(SETJINGTAI);
	}
	/**
	 * Every view must hold an integer or Integer.valueOf throws NumberFormatException; what is
	 * stored here is what initView shows next time.
	 */
	public void saveHeartRangeData(){
		jingtai=Integer.valueOf(tv_jingtai.getText().toString());
		max=Integer.valueOf(tv_max.getText().toString());
		range=new int[5];
		range[0]=Integer.valueOf( tv_ranzhi.getText().toString());
		range[1]=Integer.valueOf( tv_youyang.getText().toString());
		range[2]=Integer.valueOf( tv_wending.getText().toString());
		range[3]=Integer.valueOf( tv_wuyang.getText().toString());
		range[4]=Integer.valueOf( tv_jilie.getText().toString());
		
		sharePrefenceUtils.setSpInteger(JINGTAI, jingtai);
		sharePrefenceUtils.setSpInteger(MAX, max);
		sharePrefenceUtils.setSpInteger(RANZHI, range[0]);
		sharePrefenceUtils.setSpInteger(YOUYANG, range[1]);
		sharePrefenceUtils.setSpInteger(WENDING, range[2]);
		sharePrefenceUtils.setSpInteger(WUYANG, range[3]);
		sharePrefenceUtils.setSpInteger(JILIE, range[4]);
		
	}
	private void initView() {
		findViewById(R.id.ll_reshen).setOnClickListener(this);
		findViewById(R.id.ll_ranzhi).setOnClickListener(this);
		findViewById(R.id.ll_youyang).setOnClickListener(this);
		findViewById(R.id.ll_wuyang).setOnClickListener(this);
		findViewById(R.id.ll_jilie).setOnClickListener(this);
		findViewById(R.id.heart_range_iv_off).setOnClickListener(this);
		findViewById(R.id.button_heart_range_reset).setOnClickListener(this);
		sharePrefenceUtils=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		// A stored 0 counts as unset and is replaced by a default (resting 70, max 180, zones 50,
		// 60, 70, 80, 90), so a real 0 can never be kept.
		int JINGTAI_VALUE=sharePrefenceUtils.getSpInteger(JINGTAI);
		JINGTAI_VALUE=JINGTAI_VALUE==0?70:JINGTAI_VALUE;
		int MAX_VALUE=sharePrefenceUtils.getSpInteger(MAX);
		MAX_VALUE=MAX_VALUE==0?180:MAX_VALUE;
		int RANZHI_VALUE=sharePrefenceUtils.getSpInteger(RANZHI);
		RANZHI_VALUE=RANZHI_VALUE==0?50:RANZHI_VALUE;
		int YOUYANG_VALUE=sharePrefenceUtils.getSpInteger(YOUYANG);
		YOUYANG_VALUE=YOUYANG_VALUE==0?60:YOUYANG_VALUE;
		int WENDING_VALUE=sharePrefenceUtils.getSpInteger(WENDING);
		WENDING_VALUE=WENDING_VALUE==0?70:WENDING_VALUE;
		int WUYANG_VALUE=sharePrefenceUtils.getSpInteger(WUYANG);
		WUYANG_VALUE=WUYANG_VALUE==0?80:WUYANG_VALUE;
		int JILIE_VALUE=sharePrefenceUtils.getSpInteger(JILIE);
		JILIE_VALUE=JILIE_VALUE==0?90:JILIE_VALUE;
		tv_jingtai = (TextView) findViewById(R.id.textView_jingtai);
		tv_jingtai.setOnClickListener(this);
		tv_jingtai.setText(JINGTAI_VALUE+"");
		tv_max = (TextView) findViewById(R.id.textView_MAX);
		tv_max.setOnClickListener(this);
		tv_max.setText(MAX_VALUE+"");
		tv_ranzhi = (TextView) findViewById(R.id.editText_heart2_right);
		tv_ranzhi.setText(RANZHI_VALUE+"");
		tv_youyang = (TextView) findViewById(R.id.editText_heart3_right);
		tv_youyang.setText(YOUYANG_VALUE+"");
		tv_wending = (TextView) findViewById(R.id.editText_heart4_right);
		tv_wending.setText(WENDING_VALUE+"");
		tv_wuyang = (TextView) findViewById(R.id.editText_heart5_right);
		tv_wuyang.setText(WUYANG_VALUE+"");
		tv_jilie = (TextView) findViewById(R.id.editText_heart6_right);
		tv_jilie.setText(JILIE_VALUE+"");
		// Starts the read chain: after the resting-rate reply the receiver asks for max, then for
		// the zones.
		initData(GETJINGTAI);
	}

	private void initData(int what) {
		// The zero buffer is sent only when what matches no case; every listed case replaces it.
		byte[] buffer = new byte[16];
		switch (what) {
		case GETJINGTAI:
			buffer = SendData.getJingTaiHeart();
			break;
		case SETJINGTAI:
			buffer = SendData.setJingTaiHeart(jingtai);
			break;
		case GETMAX:
			buffer = SendData.getMaxHeart();
			break;
		case SETMAX:
			buffer = SendData.setMaxHeart(max);
			break;
		case GETRANGE:
			buffer = SendData.getHeartRange();
			break;
		case SETRANGE:
			buffer = SendData.setHeartRange(range);
			break;
		}
		// With no device the command is dropped silently, and no reply will arrive to advance the
		// chain.
		if(HomeFragment.mDevice!=null){
			HomeFragment.mDevice.sendData (buffer);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.heart_range_iv_off:
			finish();
			break;
		case R.id.button_heart_range_reset:
			// A reset begins at the first zone; setUserData then advances wheelType up to 6.
			wheelType = 2;
			showResetDialog();
			break;
		case R.id.textView_jingtai:
			wheelType = 0;
			showWheelDialog();
			break;
		case R.id.textView_MAX:
			wheelType = 1;
			showWheelDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Floor for the next zone picker, whose list starts at minBpm + 1. It is raised to each chosen
	 * zone and reset to 19 when the sequence ends or a dialog is cancelled, so the first list
	 * starts at 20.
	 */
	private int minBpm = 19;

	/**
	 * Zone values are picked one dialog at a time. Each list starts one above the previous pick
	 * and stops low enough to leave a value for each later zone, so the zones strictly rise.
	 * Example: warm-up 50 makes the next list 51..217. The first list is 20..216.
	 */
	private void showResetDialog() {
		wheelList = new ArrayList<String>();
		for (int i = minBpm + 1; i < 221 - (6 - wheelType); i++) {
			wheelList.add(i + "");
		}
		show(getTitleString(), 0, "bpm");
	}

	/**
	 * An out-of-range wheelType yields an empty title.
	 */
	private String getTitleString() {

		String title = "";
		switch (wheelType) {
		case 0:
			title = getResources().getString(R.string.Static_HR);
			break;
		case 1:
			title = getResources().getString(R.string.Max_HR);
			break;
		case 2:
			title = getResources().getString(R.string.Warm_Up);
			break;
		
		case 3:
			title = getResources().getString(R.string.Fat_Burn);
			break;
		case 4:
			title = getResources().getString(R.string.Aerobic);
			break;
		case 5:
			title = getResources().getString(R.string.Anaerobic);
			break;
		case 6:
			title = getResources().getString(R.string.Hard);
			break;

		}
		return title;
	}

	/**
	 * Each list is bounded by the other value so the pair stays ordered, and the index points at
	 * the current value. Resting 70 with max 180 gives 20..179 at index 50; max 180 with resting
	 * 70 gives 71..220 at index 109, which is "180".
	 */
	private void showWheelDialog() {
		int rangzhi = Integer.valueOf(tv_ranzhi.getText().toString());
		int youyang = Integer.valueOf(tv_youyang.getText().toString());
		int jingtai = Integer.valueOf(tv_jingtai.getText().toString());
		int wending = Integer.valueOf(tv_wending.getText().toString());
		int wuyang = Integer.valueOf(tv_wuyang.getText().toString());
		int max = Integer.valueOf(tv_max.getText().toString());
		int jilie = Integer.valueOf(tv_jilie.getText().toString());
		int currentIndex = 0;
		wheelList = new ArrayList<String>();

		String title = getTitleString();
		switch (wheelType) {
		case 0:// static heart rate
			currentIndex = jingtai - 20;
			for (int i = 20; i < max; i++) {
				wheelList.add(i + "");
			}
			show(title, currentIndex, "bpm");
			break;
		case 1:// max heart rate

			currentIndex = max - (jingtai + 1);
			for (int i = jingtai + 1; i < 221; i++) {
				wheelList.add(i + "");
			}
			show(title, currentIndex, "bpm");

			break;
		
		}
	}

	/**
	 * A new dialog is built on each call from the current wheelList; its callbacks return to
	 * setUserData and cancel.
	 */
	private void show(String title, int index, String unit) {
		wheelDialog = new WheelDialog(this, wheelList, unit, index);
		wheelDialog.setOnWheelListener(this);
		wheelDialog.show(title);
	}
	/**
	 * Resting and max picks only change the views; they reach the device or preferences later,
	 * through ResetRange or saveHeartRangeData.
	 */
	private void changeWheelDialogData(int index){
		String data = wheelList.get(index);
		switch (wheelType) {
		case 0:
			tv_jingtai.setText(data);
			break;
		case 1:
			tv_max.setText(data);
			break;
		}
	}
	
	@Override
	public void setUserData(String data, int index) {
		switch (wheelType) {
		case 0:
			changeWheelDialogData(index);
			break;
		case 1:
			changeWheelDialogData(index);
			break;
		default:
			// wheelType 2..6 fills slots 0..4.
			heartRange[wheelType-2] = Integer.valueOf(wheelList.get(index));
			wheelType++;
			// While zones remain, the pick becomes the floor of the next list. After the fifth
			// pick the floor is restored, the views are updated, and ResetRange sends everything,
			// including the resting and max values currently shown.
			if (wheelType <= 6) {
				minBpm = Integer.valueOf(wheelList.get(index));
				showResetDialog();
			} else {
				minBpm = 19;
				displayRange();
				ResetRange();
			}
			break;
		}
}
    
    
    /**
     * Collects zone picks during a reset; if a dialog is cancelled midway, the views keep their
     * old zones because displayRange runs only after the fifth pick.
     */
    private int [] heartRange=new int [5];
	private void displayRange() {
		tv_ranzhi.setText(heartRange[0] + "");
		tv_youyang.setText(heartRange[1] + "");
		tv_wending.setText(heartRange[2] + "");
		tv_wuyang.setText(heartRange[3] + "");
		tv_jilie.setText(heartRange[4] + "");
	}

	@Override
	public void cancel() {
		// Only minBpm needs restoring, since the next reset tap sets wheelType back to 2.
		minBpm = 19;
	}
	
	class BroastRecevice extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			byte[]datas = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// Missing or empty payloads are ignored; each branch below also checks the length
				// before reading its bytes.
				if (datas == null || datas.length == 0) {
					return;
				}
				// Tag 108 reads no bytes and just moves the chain on to sending max.
				if(datas[0]==108){
					initData(SETMAX);
				}else if(datas[0] == 109 && datas.length > 1){
					int jintai = ResolveData.getLowValue(datas[1]);
					tv_jingtai.setText(jintai+"");
					initData(GETMAX);
				}else if(datas[0] == 104 && datas.length > 2){
					int setmax = ResolveData.getLowValue(datas[2]);
					// A nonzero third byte is shown as max and the zones are requested next; zero
					// moves the write chain on to sending the zones.
					if(setmax!=0){
						tv_max.setText(setmax + "");
						initData(GETRANGE);
					}else{
						initData(SETRANGE);
					}
					
				}else if(datas[0]==100 && datas.length > 6){
					int ranzhi = ResolveData.getLowValue(datas[2]);
					// A nonzero third byte shows the five zones read back, and zero reports a
					// finished write. Either way the values now in the views are persisted.
					if(ranzhi!=0){
						int youyang = ResolveData.getLowValue(datas[3]);
						int wending = ResolveData.getLowValue(datas[4]);
						int wuyang = ResolveData.getLowValue(datas[5]);
						int jilie = ResolveData.getLowValue(datas[6]);
						tv_ranzhi.setText(ranzhi+"");
						tv_youyang.setText(youyang+"");
						tv_wending.setText(wending+"");
						tv_wuyang.setText(wuyang+"");
						tv_jilie.setText(jilie+"");	
					}else{
						Toast.makeText(HeartRangeActivity.this, getResources().getString(R.string.Set_success), Toast.LENGTH_SHORT).show();
					}
					saveHeartRangeData();
					
				}
			}
		}
		
	}

}
