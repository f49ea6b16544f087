/*
 * Runs as a started service that requests location updates from a single provider and stops itself
 * on the first fix or when that provider is disabled. On an emulator it uses GPS. Otherwise it
 * uses GPS if enabled, then the network provider if enabled, and stops at once if neither is. Each
 * start command removes the previous listener before registering a new one, and onDestroy removes
 * the updates.
 */
package com.zallelin.nologin.gpstrack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class LocationService extends Service{
	String TAG = "LocationService";
	LocationManager mylocManager;
	LocationTracker mylocListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start the service, not bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check covers a service destroyed before any start command has set the manager.
		if (mylocManager != null) {
			mylocManager.removeUpdates(mylocListener);
		}
	}
	String myprovider;
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mylocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Drops the listener from an earlier start so that only one listener gets updates.
		if (mylocListener != null) {
			mylocManager.removeUpdates(mylocListener);
		}
		mylocListener = new LocationTracker();
		List<String> list = mylocManager.getAllProviders();
		// Stops at the first provider that has a cached location, and only logs it. No location is
		// kept.
		for (String provider : list) {
			if (mylocManager.getLastKnownLocation(provider) != null) {
				Log.d(TAG, "Updating with last known location");
				break;
			}
		}

		// A build fingerprint that contains "generic" is treated as an emulator, and GPS is
		// requested without checking whether it is enabled.
		if (Build.FINGERPRINT.contains("generic")) {
			Log.d(TAG, "App running on emulator");
			// A minimum time and distance of 0 ask for updates as often as the provider delivers
			// them.
			mylocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, mylocListener);
		} else if (mylocManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d(TAG, "GPS Provider available");
			mylocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, mylocListener);
		} else if (mylocManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.d(TAG, "NETWORK Provider available");
			mylocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					0, 0, mylocListener);
		} else {
			Log.w(TAG, "No provider found. Stopping service");
			// stopSelf leads to onDestroy, which removes any registered listener.
			stopSelf();
		}
		// Returns the default start mode of the Service base class.
		return super.onStartCommand(intent, flags, startId);

	}

	public class LocationTracker implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "Updating exact coordinates");
			Toast.makeText(getApplicationContext(), "Location changed", Toast.LENGTH_SHORT).show();
			// The first fix ends the service, and the listener is removed in onDestroy.
			stopSelf();

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Disabling the provider that was requested stops the service.
			stopSelf();

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
