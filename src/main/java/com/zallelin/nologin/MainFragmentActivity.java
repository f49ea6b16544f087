/*
 * Runs the app's main screen: a sliding menu swaps pages inside one frame layout, and the activity
 * also owns the bracelet connection flow and relays incoming SMS and call state to a connected
 * bracelet. The connection state is shared through the static HomeFragment.mDevice. A connect
 * attempt shows progressDialog and arms a 20 s Timer. An "onDescriptorWrite" broadcast disarms
 * that timer and dismisses the dialog, and otherwise the timeout tears the device down. The field
 * type selects the page and previous_fragment holds the page on screen. onCreate must run before
 * outsideConnectBLE, because startScan is what fetches mBluetoothAdapter.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set true only when the user accepts resuming an unfinished firmware update in onStart.
	 */
	public static boolean isContinueUpdate =false;
	 private ScrollView menu;
	 private MyCicleView headView;
	 private SlidingMenu slidingMenu;
	 private UserinfoActivity userActivity;
	 private HistoryActivity historyActivity;
	 private SportPlanActivity sportPlanActivity;
	 private HeartFragment heartFragment;
	 private ImageView iv_head;
	 private Button bt_home,bt_plan,bt_history,bt_setting,bt_about,bt_heart;
	 /**
	  * Static, so other classes can reach the manager; initView assigns it before any page
	  * transaction.
	  */
	 public static FragmentManager fragmentManager;
	 public HomeFragment homeFragment;
	 private TextView tv_name,tv_display;
	 private AlertDialog dialog; 
	 private BluetoothAdapter mBluetoothAdapter;  
	 private BluetoothManager mBluetoothManager;
	 private BraceletDevice device;
	 /**
	  * Preference key flipped to true on the first onCreate and never set back to false here.
	  */
	 private String isFirst="isFirstNew";
	 private ProgressDialog progressDialog;
	 private String spUserName="userinfo_name";
	 /**
	  * Preference key holding the bound bracelet's model code, compared with the DEVICE_* codes
	  * below.
	  */
	 private String DEVICE_TYPE="device_type";
	 private int DEVICE_J064=0;
	 private int DEVICE_J055=1;
	 private int DEVICE_J080=3;
	 private int DEVICE_J087=4;
	 private int DEVICE_B018=5;
	 private int DEVICE_B005=2;
	 private Frangmentj087 frangmentj087;
	 /**
	  * Armed by startConntDialog. A null value means no timeout is pending, or that success or
	  * destroy already cancelled it.
	  */
	 private Timer timer;
	 private TimerTask task;
	 /**
	  * Page selector: 0 home, 1 plan, 2 history, 3 user settings, 4 firmware update, 5 heart
	  * (separate activity), 6 GPS track.
	  */
	 private int type;
	 private Button bt_gpsTrack;
	 /**
	  * The page last committed into home_framelayout; startTransaction compares against it to skip
	  * re-showing the same page.
	  */
	 Fragment previous_fragment;
	 public static int width;
	 DisplayReceiver displayReceiver;
	 private SharePrefenceUtils spUtil;
	 private OtaActivity ota;
	 private GpsTrackFragment gpsTrackFragment;
	 /**
	  * Runs connect on the main thread through handler. On API 23–30 it first asks for the scan
	  * permissions, on 31 and up for the newer set, and below 23 it connects directly. A denied
	  * permission ends the attempt silently.
	  */
	 public void outsideConnectBLE() {
		 Log.e("test", "MainFragmentActivity-outsideConnectBLE");
		 if (android.os.Build.VERSION.SDK_INT < 31 && android.os.Build.VERSION.SDK_INT >= 23) {
			 PermissionsUtils.Permission_Scan(MainFragmentActivity.this, new PermissionsUtils.PermissionsUtilsListener() {
				 @Override
				 public void onSuccess() {
					 handler.post(new Runnable() {
						 
						 @Override
						 public void run() {
							 connect();
							 
						 }
					 });
				 }

				 @Override
				 public void onfail() {

				 }
			 });
		 }else if (android.os.Build.VERSION.SDK_INT>=31) {
			 PermissionsUtils.Permission_ScanNew(MainFragmentActivity.this, new PermissionsUtils.PermissionsUtilsListener() {

				 @Override
				 public void onSuccess() {
					 handler.post(new Runnable() {
						 @Override
						 public void run() {
							 connect();

						 }
					 });
				 }

				 @Override
				 public void onfail() {

				 }
			 });
		}
		 else 
		 {
			 handler.post(new Runnable() {
				 
				 @Override
				 public void run() {
					 connect();
					 
				 }
			 });
		}
		
		
		
	
	 }

	/**
	 * Acts as a toggle: a connected device gets disconnected, and otherwise a new attempt starts,
	 * but only if Bluetooth is on and a MAC is stored. With Bluetooth off, the enable dialog takes
	 * over. The two outer branches differ only in the connected check.
	 */
	private void connect() {
		if (HomeFragment.mDevice!=null) {
    		if (HomeFragment.mDevice.isConnected()) {
            	HomeFragment.mDevice.disconnectedDevice();
    		}else {
    			if (mBluetoothAdapter.isEnabled()) {
    				String address=spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
        			// Only null counts as "no bracelet bound"; a stored empty string still goes on
        			// to enableConnect.
        			if (address==null) {
        				showToast(getString(R.string.No_binding_bracelet));
        				return;
        			}
        			enableConnect();
    			}else {
    				enableBluetooth();
    			}
    		}
    	}else {
    		if (mBluetoothAdapter.isEnabled()) {
    			String address=spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
    			if (address==null) {
    				showToast(getString(R.string.No_binding_bracelet));
    				return;
    			}
        		enableConnect();
			}else {
				enableBluetooth();
			}
    	}
	}
	/**
	 * Arms a 20 s connection timeout. If the connecting dialog is still up when it fires, the
	 * attempt counts as failed: the dialog is dropped and, while timer is still set, the device is
	 * disconnected, released and HomeFragment.mDevice cleared.
	 */
	private void startConntDialog() {
			// The task cancels this local timer rather than the field, so it stops its own Timer
			// thread even if timer is later replaced or cleared.
			final Timer connectTimer = new Timer();
			// The field copy is what the onDescriptorWrite branch and onDestroy cancel, and that
			// is how a successful connect disarms the timeout.
			timer = connectTimer;  
	        task=new TimerTask(){  
	            public void run() {  
	            	connectTimer.cancel();
	    			// TimerTask runs on the Timer's own thread, so the dialog, toasts and device
	    			// teardown are posted to the UI thread.
	    			MainFragmentActivity.this.runOnUiThread(new Runnable() {
			        	@Override
			        	public void run() {
		    		// If the connection already succeeded, onDescriptorWrite has nulled
		    		// progressDialog, so a timeout that was already queued does nothing.
		    		if(progressDialog!=null && progressDialog.isShowing()){
		    			 if(!isDestroyed())
		    			progressDialog.dismiss();
		    			progressDialog=null;
				        		if (timer!=null) {
		    		    			showToast(getString(R.string.connected_failed));
		    		    			if (HomeFragment.mDevice!=null) {
		    		    				HomeFragment.mDevice.disconnectedDevice();
		    		    				HomeFragment.mDevice.exitAll();
										HomeFragment.mDevice=null;
									}
		    		    		}else {
		    		    			showToast(getString(R.string.disonnected));
								}
		    		}
			        	}
			        });
	            }  
	        };  
	        // Fires once after 20000 ms (20 s).
	        timer.schedule(task, 20000);  
	       
		
	}
	
    /**
     * A new BraceletDevice is built from the stored MAC on every attempt, replacing (and
     * releasing) any unconnected one, and the timeout is armed after the dialog is shown.
     */
    public void enableConnect() {
    	if (HomeFragment.mDevice!=null) {
    		if (HomeFragment.mDevice.isConnected()) {
            	// A connected device only gets disconnected here; no new attempt or dialog
            	// follows.
            	HomeFragment.mDevice.disconnectedDevice();
			}
            else 
            {
            	// progressDialog is nulled after each success or timeout, so it is rebuilt here
            	// when needed and reused otherwise.
            	if (progressDialog==null) 
             	{
        			progressDialog=new ProgressDialog(this);
    				progressDialog.setMessage(getResources().getString(R.string.connectting));
    				progressDialog.setCancelable(false);
    			}
            	progressDialog.show();
            	// The old unconnected device is released before its reference is overwritten.
            	HomeFragment.mDevice.exitAll();
            	HomeFragment.mDevice = new BraceletDevice(getApplicationContext(), spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
                startConntDialog();
	 		}
		}
    	else 
    	{
    		if (progressDialog==null) 
         	{
    			progressDialog=new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.connectting));
				progressDialog.setCancelable(false);
			}
    		progressDialog.show();
			HomeFragment.mDevice = new BraceletDevice(getApplicationContext(), spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
            startConntDialog();
		}
	}
    
    private void enableBluetooth() {
    	// The dialog is built once and reused on later calls, so its buttons keep the behaviour
    	// set up here.
    	if (dialog == null) {
    		dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.turn_bluetooth_title)).setMessage(getString(R.string.turn_bluetooth_txt))
    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// enable() returns before the adapter is on. The sleep then blocks the
    						// UI thread for 2 s before the attempt.
    						mBluetoothAdapter.enable();
                        	try{
                        		Thread.sleep(2000);
                        	}catch(Exception e){}
                        	
							final String address=spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
							// With no stored MAC the adapter is still enabled, but no connection
							// is tried and no message is shown.
							if (address==null) {
								return;
							}
                            // Unlike enableConnect, an existing unconnected device is reused
                            // through connected(address) instead of being rebuilt. An already
                            // connected device is left as it is.
                            if (HomeFragment.mDevice!=null) {
            					if (HomeFragment.mDevice.isConnected()){
            						
            					}
            					else 
            					{
            						if (progressDialog==null) 
                                 	{
                            			progressDialog=new ProgressDialog(MainFragmentActivity.this);
                        				progressDialog.setMessage(getResources().getString(R.string.connectting));
                        				progressDialog.setCancelable(false);
                        			}
                        			progressDialog.show();
            						HomeFragment.mDevice.connected(address);
    								 startConntDialog();
                 				 }
        					}else {
                            	if (progressDialog==null) 
                             	{
                        			progressDialog=new ProgressDialog(MainFragmentActivity.this);
                    				progressDialog.setMessage(getResources().getString(R.string.connectting));
                    				progressDialog.setCancelable(false);
                    			}
                            	progressDialog.show();
                            	HomeFragment.mDevice = new BraceletDevice(getApplicationContext(), address);
                                startConntDialog();
                			}
    					}
    				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						Toast.makeText(getApplicationContext(), getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
    					}
    				}).create();
    		dialog.setCancelable(false);
    	}
    	dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closing every tracked activity first and then adding this one leaves this as the only
        // activity AppManager tracks.
        AppManager.getInstance().killAllActivity();
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_slide);
        spUtil=new SharePrefenceUtils(this,SharePrefenceUtils.SP_NAME);
        // getSpBoolean returning false marks the first launch; the flag is then stored as true.
        if (!spUtil.getSpBoolean(isFirst)) {
        	spUtil.setSpBoolean(isFirst, true);
		}
        displayReceiver = new DisplayReceiver();
        // The same filter object receives all four actions before registration. The receiver is
        // unregistered in onDestroy.
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("onDescriptorWrite");
        filter.addAction("android.intent.action.PHONE_STATE");
        Tools.registerAppReceiver(this, displayReceiver, filter);
        // Messages come from the phone's SMS service, so this filter stays open to its sender.
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(displayReceiver, smsFilter, "android.permission.BROADCAST_SMS", null);
		// initView runs with type still 0, so the home page is committed before startScan fetches
		// the Bluetooth adapter.
		initView();
		 
		startScan();

    }
    /**
     * Does no scanning: it fetches the adapter that connect and enableBluetooth read, and
     * prebuilds the connecting dialog.
     */
    private void startScan() {
		mBluetoothManager=(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter=mBluetoothManager.getAdapter();
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setCancelable(false);
	}
    
    /**广播意图过滤监听注册*/
    IntentFilter filter = new IntentFilter();
    /**
     * Registered twice in onCreate, once per filter, so a single instance handles the BLE,
     * descriptor, call-state and SMS actions.
     */
    class DisplayReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
    			
        		byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
        		if (value==null) {
        			return;
        		}
        	} else if(action.equals("onDescriptorWrite")) {
        	
        		// A descriptor write counts as the end of a successful connect: cancelling and
        		// nulling timer keeps the timeout from reporting failure.
        		if (timer!=null) {
        			timer.cancel();
        			timer=null;
				}
        		if (progressDialog!=null) {
        			// The dismiss is skipped on a destroyed activity, but the reference is still
        			// dropped.
        			if (!isDestroyed())
        			progressDialog.dismiss();
        			progressDialog=null;
				}
        	}
        		else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
        			// The SMS switch is re-read from preferences on each broadcast, so a change
        			// made elsewhere takes effect at the next message.
        			HomeFragment.isSmsClock=spUtil.getSpBoolean(HomeFragment.SP_SMS);
					//接收短信
					Bundle bundle=intent.getExtras();
					Object[] pdus = (Object[])bundle.get("pdus");
					// Each PDU is decoded and forwarded on its own, so a message that arrives in
					// several PDUs reaches the bracelet in several parts.
					for (Object pdu : pdus) {
						byte[] pdusmssage=(byte[])pdu;
						SmsMessage sms=SmsMessage.createFromPdu(pdusmssage);
						String number=sms.getDisplayOriginatingAddress();
						String body=sms.getDisplayMessageBody();
						// Forwarding needs all three: a device object, a live connection and the
						// SMS switch on. Otherwise the message is dropped.
						if (HomeFragment.mDevice!=null) 
						{
							if (HomeFragment.mDevice.isConnected()) 
							{ 
								if (HomeFragment.isSmsClock) 
								{
									SendData.smsAlarm(0,number, body,MainFragmentActivity.this);
								}
							}
						}
					}
				}
        		else if (action.equals("android.intent.action.PHONE_STATE")) {
					//来电广播
					int state=HomeFragment.tm.getCallState();
					// getStringExtra returns null when the broadcast carries no number, and that
					// null is passed on to phoneAlarm as it is.
					String incomingNumber = intent.getStringExtra("incoming_number");
        			// Like the SMS branch, the call switch is re-read from preferences each time;
        			// the state comes from HomeFragment.tm, not from the intent.
        			HomeFragment.isPhoneClock=spUtil.getSpBoolean(HomeFragment.SP_PHONE);
					if (HomeFragment.mDevice!=null) 
					{
						if (HomeFragment.mDevice.isConnected()) 
						{ 
							if (HomeFragment.isPhoneClock) 
							{
								SendData.phoneAlarm(0,state, incomingNumber,MainFragmentActivity.this);
							}
						}
					}
        		}
    	}
    };
    
    
    @Override
    protected void onStart() {
    	super.onStart();
		// The preference defaults to true, so the prompt appears only after something has stored
		// false for it.
		if (spUtil.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS,true)==false) {
				new android.app.AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Find_New_firmware_version2)) 
				.setTitle(getResources().getString(R.string.Firmware_Update))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {		
								MainFragmentActivity.isContinueUpdate=true;
								type=4;
								// onClick acts only while the sliding menu is open, so the
								// explicit transaction below is what opens the update page when
								// the menu is closed.
								MainFragmentActivity.this.onClick(bt_about);
								FragmentTransaction transaction=fragmentManager.beginTransaction();
								// If onClick already showed the update page, startTransaction
								// finds previous_fragment == ota and returns without committing.
								startTransaction(transaction);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
							}
				})
			

			.create()
			.show();
		}	
	
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    }
	
    
    private void initView() {
    	tv_display=(TextView) findViewById(R.id.tv_display);
    	fragmentManager=getSupportFragmentManager();
    	FragmentTransaction transaction=fragmentManager.beginTransaction();
    	// type is still its default 0 here, so this builds the device-specific home page and sets
    	// lastFragment.
    	startTransaction(transaction);
		bt_home=(Button) findViewById(R.id.button_menu_home);
		bt_home.setOnClickListener(this);
		bt_plan=(Button) findViewById(R.id.button_menu_plan);
		bt_plan.setOnClickListener(this);
		bt_history=(Button) findViewById(R.id.button_menu_track);
		bt_history.setOnClickListener(this);
		bt_setting=(Button) findViewById(R.id.button_menu_usersetting);
		bt_setting.setOnClickListener(this);
		bt_about=(Button) findViewById(R.id.button_menu_ota);
		bt_about.setOnClickListener(this);
		bt_gpsTrack=(Button) findViewById(R.id.button_menu_GPS);
		bt_gpsTrack.setOnClickListener(this);
		bt_heart=(Button) findViewById(R.id.button_menu_heart);
		bt_heart.setOnClickListener(this);
		bt_plan=(Button) findViewById(R.id.button_menu_plan);
		slidingMenu=(SlidingMenu) findViewById(R.id.slidingmenu);
		tv_name=(TextView) findViewById(R.id.textView_menu_name);
		String name=spUtil.getSpString(spUserName);
		tv_name.setText(name);
		menu=(ScrollView) findViewById(R.id.include);
		iv_head=(ImageView) findViewById(R.id.imageView_menu_head);
		// On API 19 and up, a hidden spacer the height of the status bar is sized at the top of
		// the menu.
		if (Build.VERSION.SDK_INT >= 19) {
			TextView view; 
			int statusHeight = ScreenUtils.getStatusHeight(this);
			view = (TextView)menu.findViewById(R.id.status_view_menu);
			view.setHeight(statusHeight);
			view.setVisibility(View.INVISIBLE);
		}

    }
    
    /**
     * Falls back to the bundled head image when none is saved, and to DEFUALT_USER_NAME when the
     * stored name is empty. The fallback name replaces the raw name that initView set.
     */
    private void setHeadView() {
    	Bitmap findHeadBitmap = ImageUtils.findHeadBitmap(getApplicationContext());
    	if (findHeadBitmap==null) {
			findHeadBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		headView=new MyCicleView(findHeadBitmap);
		iv_head.setImageDrawable(headView);
		String name=spUtil.getSpString(spUserName);
		if (TextUtils.isEmpty(name)) {
			name=DeviceConstant.DEFUALT_USER_NAME;
		}
		tv_name.setText(name);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Run on every resume, so avatar, name, heart entry and home page follow changes made on
		// other screens or in other activities.
		setHeadView();
		showHeartMenu();
		removeLastFrangment();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void showHeartMenu() {
		// The heart menu entry is shown only for device code 5 (DEVICE_B018).
		if (spUtil.getSpInteger(DEVICE_TYPE)==DEVICE_B018) {
			bt_heart.setVisibility(View.VISIBLE);
		}else {
			bt_heart.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every resume. It does nothing while the stored device type matches the page last
	 * built by showHomeFrangment, and it only tears down the J087 page, putting the home page
	 * back when home is the current page. It then uses
	 * commitAllowingStateLoss, so losing this removal on a state save is accepted.
	 */
	private void removeLastFrangment() {
		// This local type is the stored device code. this.type below is the page selector.
		int type = spUtil.getSpInteger(DEVICE_TYPE);
		if (type==lastFragment) {
			return;
		}
		// Example: the last home page was built for J087 (4) and J064 (0) is now bound. Then 0 !=
		// 4, so frangmentj087 is removed. If home is the current page, showHomeFrangment sees
		// previous_fragment != homeFragment, adds HomeFragment and sets lastFragment to 0.
		if (lastFragment == DEVICE_J087) {
			FragmentTransaction transaction=fragmentManager.beginTransaction();
			if (lastFragment == DEVICE_J064 || lastFragment == DEVICE_J080|| lastFragment == DEVICE_J055) {
				if (homeFragment!=null) {
					transaction.remove(homeFragment);
					homeFragment=null;
				}
			}

			else if (lastFragment == DEVICE_J087)
				if (frangmentj087!=null) {
					transaction.remove(frangmentj087);
					frangmentj087=null;
				}
			if (this.type == 0) {
				showHomeFrangment(transaction);
			}
			transaction.commitAllowingStateLoss();
		}
	
	}

	@Override
	public void onClick(View v) {
		// Taps while the menu is closed are ignored. An unknown id leaves type unchanged, and that
		// page is shown again.
		if(slidingMenu.isOpen){
			switch (v.getId()) {
			case R.id.button_menu_home:
				type=0;
				break;
			case R.id.button_menu_GPS:
				type=6;
				break;
			case R.id.button_menu_plan:
				type=1;
				break;
			case R.id.button_menu_track:
				type=2;
				break;
		
			case R.id.button_menu_usersetting:
				type=3;
				break;
			case R.id.button_menu_ota:
				type=4;
				break;
				case R.id.button_menu_heart:
				type=5;
				break;
			
			default:
				break;
			}
			showSelector();
	    	FragmentTransaction transaction=fragmentManager.beginTransaction();
	    	startTransaction(transaction);
        	// The menu is known to be open here, so toggle closes it after the page switch.
        	slidingMenu.toggle();
		}	
	}
	private void showSelector() {
		bt_about.setBackgroundColor(Color.TRANSPARENT);
		bt_heart.setBackgroundColor(Color.TRANSPARENT);
	    bt_history.setBackgroundColor(Color.TRANSPARENT);
	    bt_home.setBackgroundColor(Color.TRANSPARENT);
	    bt_plan.setBackgroundColor(Color.TRANSPARENT);
		bt_setting.setBackgroundColor(Color.TRANSPARENT);
		bt_gpsTrack.setBackgroundColor(Color.TRANSPARENT);



		// All seven entries are cleared above so that only the entry matching type keeps the
		// highlight; any other type value leaves none highlighted.
		switch (type) {
		case 0:
			bt_home.setBackgroundResource(R.drawable.menu_selector);
			break;
			case 1:
			bt_plan.setBackgroundResource(R.drawable.menu_selector);
			break;
			case 2:
			bt_history.setBackgroundResource(R.drawable.menu_selector);
			break;
			case 3:
			bt_setting.setBackgroundResource(R.drawable.menu_selector);
			break;
			case 4:
			bt_about.setBackgroundResource(R.drawable.menu_selector);
			break;
			case 5:
				bt_heart.setBackgroundResource(R.drawable.menu_selector);
				break;
				case 6:
					bt_gpsTrack.setBackgroundResource(R.drawable.menu_selector);
					break;
		}
	}
		
	
	
	/**
	 * Removes only the home page. homeFragment and previous_fragment keep their values, so a later
	 * showHomeFrangment that finds previous_fragment == homeFragment returns without adding it.
	 */
	public void removeFrangment() {
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		if (homeFragment!=null) {
			transaction.remove(homeFragment);
		}
		transaction.commit();
	}
	private void startTransaction(FragmentTransaction transaction) {
		// Each page is created lazily and kept for reuse. Selecting the page already on screen
		// returns before commit, which drops the transaction unapplied.
		switch (type) {
		case 0:
			showHomeFrangment(transaction);
			break;
		case 1:
			if (sportPlanActivity==null) {
				sportPlanActivity=new SportPlanActivity();
			}
			if (previous_fragment == sportPlanActivity) {
				return;
			}
			transaction.replace(R.id.home_framelayout, sportPlanActivity);
			transaction.show(sportPlanActivity);
			previous_fragment = sportPlanActivity;
			break;
		case 2:
			if (historyActivity==null) {
				historyActivity=new HistoryActivity();
				// A new history page is added and then replaced into the same container within one
				// transaction.
				transaction.add(R.id.home_framelayout, historyActivity);
			}
			if (previous_fragment == historyActivity) {
				return;
			}
			transaction.replace(R.id.home_framelayout, historyActivity);
			previous_fragment = historyActivity;
			break;

		case 3:
			if (userActivity==null) {
				userActivity=new UserinfoActivity();
			}
			if (previous_fragment == userActivity) {
				return;
			}
			transaction.replace(R.id.home_framelayout, userActivity);
			transaction.show(userActivity);
			previous_fragment = userActivity;
			break;
		case 4:
			if (ota==null) {
				ota=new OtaActivity();
			}
			if (previous_fragment == ota) {
				return;
			}
			transaction.replace(R.id.home_framelayout, ota);
			transaction.show(ota);
			previous_fragment = ota;
			break;
			case 6:
				if (gpsTrackFragment==null) {
					gpsTrackFragment=new GpsTrackFragment();
				}
				if (previous_fragment == gpsTrackFragment) {
					return;
				}
				transaction.replace(R.id.home_framelayout, gpsTrackFragment);
				transaction.show(gpsTrackFragment);
				previous_fragment = gpsTrackFragment;
				break;
			case 5:
				// The heart page opens as its own activity. type stays 5 and previous_fragment is
				// unchanged, and the commit below carries an empty transaction.
				startActivity(new Intent(this, HeartFragment.class));
				break;
	
		default:
			break;
		}
		transaction.commit();
	}
	/**
	 * Device code the current home page was built for. The initial 1 is overwritten by initView's
	 * first showHomeFrangment.
	 */
	private int lastFragment=1;
	
	/**
	 * Device code 4 (J087) gets Frangmentj087, and every other code gets HomeFragment.
	 */
	private void showHomeFrangment(FragmentTransaction transaction) {
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType==DEVICE_J087) {
			if (frangmentj087==null) {
				frangmentj087=new Frangmentj087();
			}
			if (previous_fragment == frangmentj087) {
				return;
			}
			transaction.replace(R.id.home_framelayout, frangmentj087);
			transaction.show(frangmentj087);
			previous_fragment = frangmentj087;
			
		}else {
			if (homeFragment==null) {
				homeFragment=new HomeFragment();
			}
			if (previous_fragment == homeFragment) {
				return;
			}
			transaction.replace(R.id.home_framelayout, homeFragment);
			transaction.show(homeFragment);
			previous_fragment = homeFragment;
			
		}
		// Reached only when a page was actually swapped in; the early returns leave lastFragment
		// unchanged.
		lastFragment=deviceType;
	}
	/**
	 * Hides each page object created so far, whether or not it is attached.
	 */
	private void hideFragment(FragmentTransaction transaction) {
        if (homeFragment!=null) {
			transaction.hide(homeFragment);
		}
        if (sportPlanActivity!=null) {
			transaction.hide(sportPlanActivity);
		}
        if (historyActivity!=null) {
			transaction.hide(historyActivity);
		}
        if (userActivity!=null) {
			transaction.hide(userActivity);
		}
        if (ota!=null) {
			transaction.hide(ota);
		}
        if (frangmentj087!=null) {
			transaction.hide(frangmentj087);
		}
		if (gpsTrackFragment!=null) {
			transaction.hide(gpsTrackFragment);
		}
   

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4097 is passed on, and it goes to userActivity, which exists only
		// after the user-settings page has been opened.
		if (requestCode==4097) {
			userActivity.onActivityResult(requestCode, resultCode, data);
		}
	}
	private long downMills;
	boolean isExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first returns to the home page from any other page. On home, the first press, or
		// any press more than 2 s after the last toast, only shows a toast and arms onBackPressed.
		// A second press within 2 s goes to the default handling, which exits there.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			FragmentTransaction transaction=fragmentManager.beginTransaction();
				if (type!=0) {
					type=0;
					startTransaction(transaction);
					return true;
				}
				isExit=true;
				// Example: a press at t with downMills older than 2000 ms shows the toast and sets
				// downMills = t. A press at t+1500 skips this block, and super.onKeyDown leads to
				// onBackPressed, which finds isBackPressed true.
				if (System.currentTimeMillis()-downMills>2000) {
					downMills=System.currentTimeMillis();
					isBackPressed=true;
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(this, getString(R.string.press_again), 0).show();
					return true;
				}
		}
	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending 20 s timeout from posting dialog and device work after
		// the activity is gone.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		// One call unregisters the receiver from every filter it was registered with through this
		// context.
		unregisterReceiver(displayReceiver);
	}
	boolean isBackPressed=false;
	Handler handler=new Handler();
	
	@Override
	public void onBackPressed() {
		// Reached directly, the first call only shows a toast and arms exit for 3 s. The reset
		// runnable then clears the flag.
		if (!isBackPressed) {
			isBackPressed=true;
			Toast.makeText(this, R.string.press_again,Toast.LENGTH_SHORT).show();
			handler.postDelayed(new  Runnable(){
		        @Override
		        public void run(){
		        	isBackPressed=false;
		        }}, 3000);
		}else {
			// Clears every pending callback on handler, including the flag reset and any queued
			// connect runnable, before closing all tracked activities.
			handler.removeCallbacksAndMessages(null);
			AppManager.getInstance().killAllActivity();
		}
	}
    
	
}
