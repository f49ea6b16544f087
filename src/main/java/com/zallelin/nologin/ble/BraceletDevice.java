/*
 * Concrete device that lets the MAC be chosen after construction and sends byte arrays to the fff6
 * data characteristic.
 */
package com.zallelin.nologin.ble;

import android.content.Context;

import java.util.Queue;

public class BraceletDevice extends Bledevice{

	public BraceletDevice(Context context, String macString) {
		super(context, macString);
	}

	public BraceletDevice(Context context) {
		super(context);
	}
	
	/**
	 * Uses the bound service at once; before the service is bound, it falls back to
	 * initServiceIntent.
	 */
	public void connected(String macString){
		this.deviceMac=macString;
		if(bleService!=null){
			bleService.initBluetoothDevice(deviceMac, context);
		}else{
			initServiceIntent();
		}
	}
	
	public void sendData(byte[] data){
		// Sends are dropped until both the characteristic and the connected flag are set.
		if(shujuCharateristic!=null&&isConnected()){
			shujuCharateristic.setValue(data);
			writeValue(shujuCharateristic);
		}
	}
	public void writeQueue(Queue<byte[]> queue){
		if(shujuCharateristic!=null&&isConnected()){
			writeValue(shujuCharateristic,queue);
		}
	}
	

}
