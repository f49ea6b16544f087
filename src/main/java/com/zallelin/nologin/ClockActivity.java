/*
 * Shows five device reminder slots from the local database, refreshes them from the connected
 * device, and pushes an edited slot back to it. onCreate registers a receiver, fills the list from
 * WeekDao and requests slot clockId, which starts at 0. Each reply whose first byte is 0x24 goes
 * to resloveValue, which updates one row and requests the next slot until five have arrived.
 * Tapping a row opens ClockSettingActivity, and a saved edit is reloaded and sent to the device.
 * finish writes the adapter rows back to the database.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.ClockAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.fragment.Frangmentb018;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;

public class ClockActivity extends BaseActivity{

	private MyTitleView titleView;
	/**
	 * sendPostion and sendclock hold the tapped row and its value from before editing, so
	 * onActivityResult can compare old against new.
	 */
	private int sendPostion;
	/**
	 * Index of the next slot to request from the device; only 0 to 4 are sent, and it wraps to 0
	 * after the fifth reply.
	 */
	private int clockId;
	private Clock sendclock;
	private String[] weeks;
	private ListView listView;
	private ClockAdapter clockAdapter;
	private WeekDao weekDao;
	private ArrayList<Clock> datas;
	private MyRecevier receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		weekDao = new WeekDao(this);
        registerFilter();
		initView();
		initData();
	}

	private void initData() {
		getClock(clockId);
	}

	private void initView() {
		titleView = (MyTitleView) this.findViewById(R.id.myTitleView_clock);
		listView = (ListView) this.findViewById(R.id.listView_clock);
		datas = weekDao.findAllClocks();
		clockAdapter = new ClockAdapter(this, datas);
		listView.setAdapter(clockAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClockActivity.this,
						ClockSettingActivity.class);
				sendclock = clockAdapter.getItem(position);
				sendPostion = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("clock", sendclock);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, which ClockSettingActivity sets only after it has saved the
		// clock.
		if (resultCode == -1) {
            datas=weekDao.findAllClocks();
            // Reads the edited row at the same position from the freshly loaded list, so this
            // depends on findAllClocks keeping its row order.
            Clock sendClock_now = datas.get(sendPostion);
			clockAdapter.updateClock(datas);
			 // If neither time nor day changed, nothing is sent to the device.
			 if(sendClock_now.getTime().equals(sendclock.getTime())&&sendClock_now.getDay().equals(sendclock.getDay())){
			 }else{
			if(HomeFragment.mDevice!=null){
				if(HomeFragment.mDevice.isConnected()){
					 // ClockSettingActivity always saves flag 1, so after a save a re-read
					 // starting at slot clockId runs 500 ms later, after the write below has gone
					 // out.
					 if(sendClock_now.getFlag()==1){
						 new Handler().postDelayed(new Runnable() {
		 					
							@Override
		 					public void run() {
		 						initData();
		 					}
		 				}, 500); 
					 }
					 HomeFragment.mDevice.sendData(SendData.clockData(sendClock_now, true));
				}
			 }
			 }
		}
	}
	 private void registerFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
			receiver = new MyRecevier();
			Tools.registerAppReceiver(this, receiver, filter);
		}
	    class MyRecevier extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
					byte[] data = intent
							.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
					// Only replies whose first byte is 0x24 are handled; all others are ignored.
					switch (data[0]) {
					case (byte) 0x24:
						resloveValue(data);
						break;
					}
				}
			}
		}
	 @Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(receiver);
	}
	/**
	 * Builds the Clock for slot clockId from one reply: data[2] nonzero sets flag 1, and data[3]
	 * and data[4] are joined with a colon into the time. data[5] to data[11] each stand for day
	 * index 0 to 6, and a value of 1 appends that index. For example, bytes 1,0,1,0,0,0,0 give day
	 * "02".
	 */
	public void resloveValue(byte[] data) {
		 Clock clock = new Clock();
		 clock.setId(clockId);
		 int flag=0;
		 String day="";
		 int temp=0;
		 if(data[2]==0){
			 flag=0;
		 }else{
			 flag=1;
		 }
		 String time=ResolveData.ByteToHexString(data[3])+":"+ResolveData.ByteToHexString(data[4]);
		 for(int i=0;i<7;i++){
			 temp=data[i+5];
			 if(temp==1){
				 day=day+i;
			 }
		 }
		 // 07:00 with no days set: use the default time of this slot, every day
		 if(time.equals("07:00")&&TextUtils.isEmpty(day)){
			 switch (clockId) {
			case 0:
				 time="08:30";
				 day="0123456";
				break;
			case 1:
				 time="13:00";
				 day="0123456";
				break;
			case 2:
				 time="15:00";
				 day="0123456";
				break;
			case 3:
				 time="21:00";
				 day="0123456";
				break;
			case 4:
				 time="23:00";
				 day="0123456";
				break;
			default:
				break;
			}
		 }
		 clock.setFlag(flag);
		 clock.setTime(time);
		 clock.setDay(day);
		 // Example: the reply for slot 4 makes clockId 5, so the chain stops and resets to 0; for
		 // any lower slot the next one is requested.
		 clockId++;
		 clockAdapter.update(clock);
		 if(clockId>=5){
			 clockId=0;
		 }else{
		 getClock(clockId);
		 }
	}
	public  void getClock(int index){
		// Request packet of 16 bytes with the command byte, the slot index, and zeros up to the
		// checksum; for index 2 the checksum is 0x24 + 2 = 0x26.
		byte[] sendData=new byte[16];
		sendData[0]=(byte) 0x24;
		sendData[1]=(byte) index;
		// last byte is the checksum of the packet
		sendData[15]=(byte) (sendData[0]+sendData[1]);
		// The Frangmentb018 device is preferred; if neither device exists nothing is sent, so no
		// reply arrives and the chain in resloveValue stops.
		if(Frangmentb018.mDevice!=null){
			Frangmentb018.mDevice.sendData(sendData);
		}else if(HomeFragment.mDevice!=null){
			HomeFragment.mDevice.sendData(sendData);
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Saves the first five rows, including values read from the device, and needs the adapter
		// to hold at least five items.
		for (int i = 0; i <5; i++) {
			weekDao.updateClock(clockAdapter.getItem(i));
		}
	}
}
