/*
 * Wraps one BLE device, identified by MAC, around a bound BleService. Both constructors register a
 * receiver for the service's GATT broadcasts and bind the service, and once bound the service is
 * asked to set up the device if a MAC is already known. When a services-discovered broadcast
 * arrives for this MAC, the receiver stores the fff6 and fff7 characteristics, enables
 * notification on fff7 and only then reports connected. Reads and writes are forwarded to the
 * service, and exitAll undoes the registration and the binding.
 */
package com.zallelin.nologin.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zallelin.nologin.utils.MyLog;
import com.zallelin.nologin.utils.Tools;

import java.util.List;
import java.util.Queue;

public abstract class Bledevice {

	protected Context context=null;
	public int bleDeviceType;
	public String deviceName=null;
	public String deviceMac=null;
	protected BleService bleService=null;

	public BluetoothDevice device=null;

	/**
	 * Set by the services-discovered handler: shujuCharateristic from a UUID containing fff6,
	 * shishiCharateristic from one containing fff7. Both are null until then.
	 */
	public BluetoothGattCharacteristic shujuCharateristic, shishiCharateristic;
	private MyBroadcastReceiver gattUpdateRecevice;
	/**
	 * isConncted becomes true only when the fff7 characteristic is found, and false on a
	 * disconnect broadcast or in disconnectedDevice.
	 */
	private boolean isConncted,isAuto;
	Intent serviceIntent;
	public Bledevice(Context context){
		this.context=context;
		MyLog.i("init device");
		registerReceiver();

		// serviceIntent starts null, so the bind always happens here. Binding is asynchronous, and
		// bleService stays null until onServiceConnected runs.
		if(serviceIntent==null){
			serviceIntent=new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	public Bledevice(Context context,String macString){
		this.deviceMac=macString;
		this.context=context;
		registerReceiver();
		if(serviceIntent==null){
			serviceIntent=new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	public void initServiceIntent(){
		if(serviceIntent==null){
			serviceIntent=new Intent(context, BleService.class);
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public boolean isConnected(){
		return isConncted;
	}

	public void reConnected(){

		if(bleService==null)return;
		bleService.ReccnnectBluetoothDevice(deviceMac, context);
	}

	/**
	 * Before the service is bound the call is skipped silently, while a null characteristic is
	 * only logged.
	 */
	public void readValue(BluetoothGattCharacteristic characteristic){
		if(characteristic==null){
			MyLog.e("readValue characteristic is null");
		}else{
			if(bleService==null)return;
			bleService.readValue(device, characteristic);	
		}

	}




	public void writeValue(BluetoothGattCharacteristic characteristic){
		if(characteristic==null){
			MyLog.e("writeValue characteristic is null");
		}else{
			if(bleService==null)return;
			bleService.writeValue(device, characteristic);
		}

	}

	/**
	 * Hands a whole queue of payloads to the service for one characteristic; unlike the single
	 * write, no BluetoothDevice is passed.
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic,Queue<byte[]> queue){
		if(characteristic==null){
			MyLog.e("writeValue characteristic is null");
		}else{
			if(bleService==null)return;
			bleService.writeValue(characteristic,queue);
		}

	}





	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled){
		if(characteristic==null){
			MyLog.e("Notification characteristic is null");
		}else{
			MyLog.i("set Notification ");
			bleService.setCharacteristicNotification(device, characteristic,enabled);
		}  	
	}

	/**
	 * Clears the service's reconnect flag after disconnecting and marks this device disconnected;
	 * with no bound service nothing changes.
	 */
	public void disconnectedDevice(){
		if(bleService!=null){

			bleService.disconnect();
			bleService.setNeedReconnect(false);
			isConncted=false;
		}

	}

	/**
	 * Teardown unregisters the receiver, disconnects only while still marked connected, and then
	 * unbinds. unregisterReceiver throws unless the receiver is registered, which both
	 * constructors do.
	 */
	public void exitAll(){
		ungisterReceiver();
		if(bleService!=null&&isConncted){
			bleService.disconnect();
		}

		if(serviceConnection!=null){
			context.unbindService(serviceConnection);
		}

	}

	protected void discoverCharacteristicsFromService(){

	}


	protected IntentFilter bleIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.RSSI");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTING");
		return intentFilter;
	}

	public void registerReceiver(){

		gattUpdateRecevice=new MyBroadcastReceiver();
		Tools.registerAppReceiver(context, gattUpdateRecevice, bleIntentFilter());
	}

	public void ungisterReceiver(){
		context.unregisterReceiver(gattUpdateRecevice);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the service's current device address equals deviceMac, so an instance
			// set up for another MAC keeps the characteristics it already has.
			if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
				if(bleService==null)return;	
				String address=bleService.getDeviceAddress();
				if(address==null||!address.equals(deviceMac))return;


				// Pick the data (fff6) and notify (fff7) characteristics
				List<BluetoothGattService> supportedGattServices=bleService.getSupportedGattServices();
				if(supportedGattServices==null)return;
				for(BluetoothGattService bluetoothGattService:supportedGattServices){
					List<BluetoothGattCharacteristic> characteristics=bluetoothGattService.getCharacteristics();
					// Matching is by substring of the full UUID string, and else-if means a UUID
					// containing both fff6 and fff7 is taken as the data characteristic. Each
					// match overwrites the previous one, so the last match across all services
					// wins.
					for(BluetoothGattCharacteristic characteristic:characteristics){
						if(characteristic.getUuid().toString().contains("fff6")){

							shujuCharateristic=characteristic;

						}
						else if(characteristic.getUuid().toString().contains("fff7")){

							shishiCharateristic=characteristic;
							setCharacteristicNotification(shishiCharateristic, true);
							isConncted=true;
						}
					}

				}


			}
			else if("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())){
				isConncted=false;

			}
		}

	}


	private ServiceConnection serviceConnection=new ServiceConnection() {


		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService=null;  	  	 
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting to the local binder requires the service to run in this process. If a MAC
			// was given to the constructor, the device is set up right away.
			bleService=((BleService.LocalBinder)service).getService();
			if(deviceMac!=null)
				bleService.initBluetoothDevice(deviceMac,context);
		}
	};

}
