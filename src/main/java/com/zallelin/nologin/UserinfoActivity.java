/*
 * Settings screen fragment that keeps wearable-device options (distance unit, 12/24-hour clock,
 * wrist raise and hand, Google Fit, QQ) in step between SharedPreferences, the radio and switch
 * widgets and the device connection held in HomeFragment.mDevice. onCreateView registers a
 * broadcast receiver before it builds the views, so the unit query sent at the end of initView can
 * be answered; each unit reply then triggers a time-mode query. User changes are saved to
 * preferences and sent to the device. Device replies arriving in MyRecevier update preferences and
 * widgets, and the isRecevier flag stops the radio listeners from sending those values back.
 * onResume refreshes the title bar, head image and visible buttons from preferences and the stored
 * device type.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.GoogleFitUtils;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ShareTools;
import com.zallelin.nologin.utils.Tools;

/**
 * Handles clicks for the fragment's buttons and the logout action of the title bar's right button;
 * the QQ share callbacks are left empty.
 */
public class UserinfoActivity extends Fragment implements View.OnClickListener,
		ShareTools.ShareListener, MyTitleView.TitleRightOnclikListener {

	View rootView;
	Button btn_photo;
	private ShareTools shareTools;
	private MyTitleView titleView;
	private ShSwitchView qqSwitch, wechatSwitch;
	Button btn_displaySetting;
	private Button bt_toRemind;
	private String DEVICE_NAME = "device_name";
	private String qq = "QQ";
	/**
	 * Preference key for the bound device's address; onResume reads it into deviceAddress.
	 */
	private String DEVICE_MAC = "address";
	private String TOKEN = "token";// qq的token
	private String OPENID = "openid";// qq的openid
	private String sit = "sit";
	/**
	 * Key of the stored login state; rightOnclick writes 0 there, and the title bar shows whatever
	 * value is stored.
	 */
	private String loginType = "login_type";

	private String DEVICE_TYPE = "device_type";

	private int DEVICE_B018 = 5;

	private AlarmManager alarmManager;

	RadioGroup rg_distance, rg_TimeMode;

	private SharePrefenceUtils spUtils;

	/**
	 * Distance unit as stored under DISTANCE_UNITMODE: 0 selects kilometres, any other value
	 * selects miles.
	 */
	int unitMode;

	private String deviceAddress;

	private int DeviceType;

	/**
	 * 0 for the right hand and 1 for the left, set by the hand radios and by device replies.
	 */
	private int handType;

	private MyRecevier receiver;
	/**
	 * Wrist-raise state as 1 (on) or 0 (off), combined with handType whenever a hand command is
	 * built.
	 */
	int enable = 0;
	ShSwitchView shSwitchView, shv_googleFit;
	private RadioGroup radioGroup_hand;
	private RadioButton rbRight, rbLeft;

	/**
	 * Clock mode stored under DISTANCE_TIME_MODE: 0 selects the 12-hour button, any other value
	 * the 24-hour one.
	 */
	int timeMode;

	private Button bt_bondDevice;

	/**
	 * Set just before a restart or factory-reset command is sent.
	 */
	protected boolean isRest;
	
	/**
	 * True while a radio is being checked because of a device reply; the unit and time listeners
	 * clear it and return without sending, so a value read from the device isn't written back to
	 * it.
	 */
	boolean isRecevier;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_userinfo, null);
		shareTools = new ShareTools(getActivity());
		shareTools.setShareListener(this);
		alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		spUtils = new SharePrefenceUtils(getActivity(),
				SharePrefenceUtils.SP_NAME);
		// Registered before initView because initView ends by asking the device for its distance
		// unit, and the reply is only handled if the receiver is already listening.
		registerFilter();
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in registerFilter from onCreateView.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Restores the radios from the fields when the fragment is shown again; RadioGroup.check
		// on the button already checked fires no listener, so nothing is sent when the fields
		// match the current choice.
		if (!hidden) {
			rg_distance.check(unitMode == 0 ? R.id.rb_unit_km
					: R.id.rb_unit_mile);
			rg_TimeMode.check(timeMode == 0 ? R.id.rb_timeMode_12
					: R.id.rb_timeMode_24);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (HomeFragment.mDevice != null) {
			// The wrist-raise status is requested only over a live connection; the reply is
			// handled in MyRecevier.
			if (HomeFragment.mDevice.isConnected()) {
				/** 手腕亮屏 **/
				setValue(SendData.getHandLightStatus());
			}
		}

		// Language code 7 hides the raise-to-wake row.
		if (MyApplication.mLanguageUtils.getLanguage() == 7) {
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(
					View.GONE);
		}
		
		// These checks lower-case the stored type first, so "B005" and "b005" both hide the
		// raise-to-wake and hand rows; the "1810" check in initView is case-sensitive.
		if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")){
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
			rootView.findViewById(R.id.ota_rl_handSwtich).setVisibility(View.GONE);
			
		}
		
		if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")||Common.userInfo.getDeviceType().toLowerCase().equals("1668-06")){
			btn_displaySetting.setVisibility(View.GONE);
		}

		deviceAddress = spUtils.getSpString(DEVICE_MAC);
		DeviceType = spUtils.getSpInteger(DEVICE_TYPE);
		// The reminder button is made visible on every resume, whatever the device type.
		bt_toRemind.setVisibility(View.VISIBLE);

		/** 更改标题栏显示（根据登录状态显示） **/
		changeTitleViewDisplay();
		// Falls back to the bundled head drawable when no saved head image exists; changeHeadView
		// repeats the same steps.
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.zallelin_head);
		}
		MyCicleView drawable = new MyCicleView(bitmap);
		titleView.setHeadView(drawable);
	}

	private void changeTitleViewDisplay() {
		int login = spUtils.getSpInteger(loginType);
		titleView.showLoginStatus(login);
	}

	private void initView(View view) {
		/** Google Fit **/
		shv_googleFit = (ShSwitchView) view.findViewById(R.id.shSwitchView_googleFit);
		// The switch starts from the saved Google Fit flag.
		shv_googleFit.setOn(spUtils.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT));
		shv_googleFit.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Turning on saves the flag first. Only when connectGoogle returns true is every
				// stored record for the saved device MAC sent to Google Fit at once; a false
				// result leaves the flag true and the switch on.
				if (isOn) {
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, true);
					boolean connectResult = GoogleFitUtils.connectGoogle(getActivity());
					if (connectResult) {
						String deviceMac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
						GoogleFitUtils.insertSportData(DbDao.getDBdao(getContext()).queryAllData(deviceMac),
								getActivity());
					}
				} else {
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, false);
				}
			}
		});

		btn_displaySetting = (Button) view.findViewById(R.id.button_displaySetting);
		btn_displaySetting.setOnClickListener(this);
		if (Common.userInfo.getDeviceType().equals("1810")) {
			btn_displaySetting.setVisibility(View.GONE);
		}
		btn_photo = (Button) view.findViewById(R.id.button_photo);
		btn_photo.setOnClickListener(this);
		rg_distance = (RadioGroup) view.findViewById(R.id.rg_distance);
		rg_TimeMode = (RadioGroup) view.findViewById(R.id.rg_timeMode);

		unitMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
		timeMode = spUtils.getSpInteger("DISTANCE_TIME_MODE");
		// These checks run before the listeners are attached, so the initial selection sends
		// nothing to the device.
		rg_distance.check(unitMode == 0 ? R.id.rb_unit_km : R.id.rb_unit_mile);
		rg_TimeMode.check(timeMode == 0 ? R.id.rb_timeMode_12
				: R.id.rb_timeMode_24);
		rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				unitMode = checkedId == R.id.rb_unit_km ? 0 : 1;
				spUtils.setSpInteger("DISTANCE_UNITMODE",
						unitMode);
				
				// When MyRecevier set the flag, the change came from the device. The value is
				// still saved but not sent back, and the flag is cleared so the next user tap is
				// sent normally.
				if(isRecevier){
					isRecevier = false;
					return;
				}
				
				if (HomeFragment.mDevice != null) {
					HomeFragment.mDevice.sendData(SendData
							.setDistanceUnit(unitMode));
				}

			}
		});
		/** 手腕亮屏 **/
		shSwitchView = (ShSwitchView) view.findViewById(R.id.switchView_hand_light);
		// The wrist-raise switch defaults to off when nothing is saved.
		shSwitchView.setOn(spUtils.getSpBoolean(SharePrefenceUtils.SP_WRIST_ON, false));
		shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOpen) {
				// The switch sends the current handType with its new state, and the hand radios
				// send the current enable with a fixed hand, so each command carries both
				// settings.
				enable = isOpen ? 1 : 0;
				spUtils.setSpBoolean(SharePrefenceUtils.SP_WRIST_ON, isOpen);
				setValue(SendData.setHandStatus(isOpen, handType));
			}
		});
		radioGroup_hand = (RadioGroup) view.findViewById(R.id.rg_hand);
		rbRight = (RadioButton) view.findViewById(R.id.rb_hand_right);
		rbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the button that becomes checked sends, so changing hands produces one
				// command rather than a second one for the button being unchecked.
				if (isChecked) {
					/** right **/
					handType = 0;
					byte[] data = SendData.setHandStatus(enable == 1, 0);
					setValue(data);
				}
			}
		});
		rbLeft = (RadioButton) view.findViewById(R.id.rb_hand_left);
		rbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					/** left **/
					handType = 1;
					byte[] data = SendData.setHandStatus(enable == 1, 1);
					setValue(data);
				}
			}
		});
		/** 恢复出厂,重启 **/
		view.findViewById(R.id.bt_about_restart).setOnClickListener(this);
		view.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
		view.findViewById(R.id.bt_about_debugMode).setOnClickListener(this);

		rg_TimeMode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup checkedId, int ID) {
						timeMode = ID == R.id.rb_timeMode_12 ? 0 : 1;
						spUtils.setSpInteger("DISTANCE_TIME_MODE",
								timeMode);
						// Same device-reply guard as in the distance listener.
						if(isRecevier){
							isRecevier = false;
							return;
						}
						if (HomeFragment.mDevice != null) {
							HomeFragment.mDevice.sendData(SendData
									.setTimeMode(timeMode));
						}
					}
				});

		// Starts the query chain: MyRecevier answers the unit reply by calling getTimeMode.
		getDistanceUnit();

		view.findViewById(R.id.button_usersetting_device_info)
				.setOnClickListener(this);
		view.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
		bt_toRemind = (Button) view.findViewById(R.id.button_userinfo_sport);
		bt_toRemind.setOnClickListener(this);

		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_usersetting);
		titleView.setbackground(R.drawable.userinfo_title);
		titleView.rl_topBar.setBackgroundColor(Color.TRANSPARENT);
		// Refers to the same view as the device-info button registered above.
		bt_bondDevice = (Button) view.findViewById(R.id.button_usersetting_device_info);

		Drawable leftdrawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(leftdrawable);
		titleView.setRightListener(this);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

			@Override
			public void leftOnclick() {
				((SlidingMenu) getActivity().findViewById(R.id.slidingmenu))
						.toggle();
			}
		});
		titleView.setHeadViewVisable();
		// With no saved head image the default image is shown and the logo is left as it is; with
		// a saved image the logo is hidden.
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
			MyCicleView drawable = new MyCicleView(bitmap);
			titleView.iv_head.setImageDrawable(drawable);
			titleView.iv_head.setVisibility(View.VISIBLE);
		} else {
			MyCicleView drawable = new MyCicleView(bitmap);
			titleView.iv_logo.setVisibility(View.GONE);
			titleView.iv_head.setVisibility(View.VISIBLE);
			titleView.iv_head.setImageDrawable(drawable);
		}

		String username = spUtils.getSpString(SharePrefenceUtils.SP_USERNAME);
		if (TextUtils.isEmpty(username)) {
			titleView.tv_username.setText(R.string.edit_username);
		} else {
			titleView.tv_username.setText(username);
		}
		titleView.tv_username.setVisibility(View.VISIBLE);

		boolean isQQ = spUtils.getSpBoolean(qq);
		spUtils.getSpBoolean(sit);

		// The token is read once here, and the switch listener uses this captured value, so a
		// login finished later is not seen until initView runs again.
		final String token = spUtils.getSpString(TOKEN);

		qqSwitch = (ShSwitchView) view.findViewById(R.id.shSwitchView_qq);
		qqSwitch.setOn(isQQ);
		qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOpen) {
				// Without a token the switch asks for a login instead of saving. Cancelling the
				// dialog turns the switch back off, while OK leaves it on and starts the QQ login.
				if (token == null) {
					toLoginByQQ();
				} else {
					spUtils.setSpBoolean(qq, isOpen);
				}
			}
		});
	}

	private void getDistanceUnit() {
		// Unlike setValue, these queries need only a device object, not a live connection.
		if (HomeFragment.mDevice != null) {
			HomeFragment.mDevice.sendData(SendData.getDistanceUnit());
		}
	}

	private void getTimeMode() {
		if (HomeFragment.mDevice != null) {
			HomeFragment.mDevice.sendData(SendData.getTimeMode());
		}
	}

	protected void toLoginByQQ() {
		AlertDialog diag = new AlertDialog.Builder(getActivity()).setMessage(
				"是否登录QQ").setTitle("暂未绑定QQ").setIconAttribute(
				android.R.attr.alertDialogIcon).setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								shareTools.qqLogin();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								qqSwitch.setOn(false);
							}
						}).create();
		diag.show();
	}

	protected void setAlarm(boolean on) {
		// The PendingIntent uses request code 0 and no flags, so a call with on set to false
		// builds an intent that matches the scheduled one, and cancel removes that alarm.
		Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
		intent.addCategory("android.intent.category.jstylelife");
		PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0,
				intent, 0);
		if (on) {
			// Repeats hourly from the time returned by DateUtil.getAlarmTime, using a wake-up
			// alarm.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, DateUtil
					.getAlarmTime(getActivity()), AlarmManager.INTERVAL_HOUR,
					sender);
		} else {
			alarmManager.cancel(sender);
		}
	}

	public void changeHeadView() {
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.zallelin_head);
		}
		MyCicleView drawable = new MyCicleView(bitmap);
		titleView.setHeadView(drawable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_userinfo_set:
			Intent i = new Intent(getActivity(), SetUserInfoActivity.class);
			i.putExtra("isShow", true);
			startActivity(i);
			break;
		case R.id.button_userinfo_sport:
			startActivity(new Intent(getActivity(), RemindActivity.class));
			break;
		case R.id.button_usersetting_device_info:
			// A non-empty stored MAC counts as a bound device, and the device chooser opens with
			// the saved brand name; otherwise brand selection starts.
			boolean isbond = !TextUtils.isEmpty(spUtils
					.getSpString(SharePrefenceUtils.DEVICE_MAC));
			if (isbond) {
				String brandName = spUtils
						.getSpString(SharePrefenceUtils.DEVICE_NAME);
				Intent chooseDevice = new Intent(getActivity(),
						ChoseDeviceActivity.class);
				chooseDevice.putExtra("isShow", true);
				chooseDevice.putExtra("next", "next");
				chooseDevice.putExtra("brandName", brandName);
				startActivity(chooseDevice);
			} else {
				startActivity(new Intent(getContext(),
						DeviceBrandChooseActivity.class));
			}
			break;
		case R.id.button_photo:
			// Builds a 16-byte command with only the first two bytes and the last byte set and the
			// rest zero. The photo screen opens whether or not a device exists.
			byte[] by = new byte[16];
			if (HomeFragment.mDevice != null) {
				by[0] = (byte) 0x90;
				by[1] = (byte) 0x01;
				by[15] = (byte) 0x91;
				HomeFragment.mDevice.sendData(by);
			}
			Intent inent = new Intent(getContext(), Photo2Activity.class);
			startActivity(inent);
			break;
		case R.id.button_displaySetting:
			Intent intent = new Intent(getActivity(), ScreenSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_about_restart:
			if (HomeFragment.mDevice != null) {
				if (HomeFragment.mDevice.isConnected()) {
					isRest = true;
					HomeFragment.mDevice.sendData(SendData.reStart());
				}
			}
			break;
		case R.id.bt_about_resetFactory:
			showRestDialog();
			break;
		case R.id.bt_about_debugMode:
			startActivity(new Intent(getContext(), DebugModeActivity.class));
			break;
		}
	}

	private void showRestDialog() {
		AlertDialog diag = new AlertDialog.Builder(getActivity())
				.setMessage(getActivity().getString(R.string.Restore_factory_tips))
				.setTitle(getActivity().getString(R.string.Restore_factory)).setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Nothing is deleted or sent unless a device is connected. When one is,
						// the sport records for the saved MAC and the tables cleared by the
						// DBHelper delete calls are removed before the reset command goes out.
						if (HomeFragment.mDevice != null) {
							if (HomeFragment.mDevice.isConnected()) {
								isRest = true;
								/** 删除数据库中本用户运动数据 **/
								String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
								DbDao.getDBdao(getContext()).deleteData(mac);
								new SportDetailDao(getContext()).deleteData(mac);

								DBHelper dbHelper = DBHelper.getDbHelper(getContext());
								dbHelper.deleteGpsTracks();
								dbHelper.deleteGpsTrackDetails();
								dbHelper.deleteHrAndBp();

								dbHelper.deletePPGDatas();

								HomeFragment.mDevice.sendData(SendData.resetFactoryMode());
							}

						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		diag.show();
	}

	@Override
	public void ShareSuccess(String name, String photo) {
	}

	@Override
	public void ShareFailed() {
	}

	@Override
	public void rightOnclick() {
		// Logout: stores login state 0, removes the fragment, starts the login screen and finishes
		// the host activity.
		spUtils.setSpInteger(loginType, 0);
		((MainFragmentActivity) getActivity()).removeFrangment();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	/**
	 * 跳转时使用滑动动画
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every startActivity call from this fragment, including those in onClick, gets the slide
		// transition.
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	private void registerFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		// Unregisters an earlier receiver before creating a new one, so repeated calls leave a
		// single registration.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new MyRecevier();
		Tools.registerAppReceiver(getActivity(), receiver, intentFilter);
	}

	private void setValue(byte[] data) {
		// Commands go out only over a live connection; otherwise they are dropped without retry.
		if (HomeFragment.mDevice != null) {
			if (HomeFragment.mDevice.isConnected()) {
				HomeFragment.mDevice.sendData(data);
			}
		}
	}

	class MyRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] data = intent
						.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// Replies shorter than two bytes are ignored because every branch reads data[1].
				if (data == null || data.length < 2) {
					return;
				}
				// Example: the device reports 1 while unitMode is 0. The flag is set, check(mile)
				// fires the listener, and the listener saves 1, sees the flag, clears it and
				// returns without sending. If the device reports 0 and unitMode is 0, check fires
				// nothing, so the flag is cleared here and the next user tap is not swallowed.
				if (data[0] == 79) {
					isRecevier = true;
					spUtils.setSpInteger("DISTANCE_UNITMODE",
							data[1]);
					if(unitMode==data[1]){
						isRecevier = false;
					}
					rg_distance.check(data[1] == 0 ? R.id.rb_unit_km
							: R.id.rb_unit_mile);
					// Each unit reply is followed by a time-mode query, so the two settings are
					// read in turn.
					getTimeMode();
				} else if (data[0] == 56) {
					isRecevier = true;
					spUtils.setSpInteger("DISTANCE_TIME_MODE",
							data[1]);
					if(timeMode==data[1]){
						isRecevier = false;
					}
					rg_TimeMode.check(data[1] == 0 ? R.id.rb_timeMode_12
							: R.id.rb_timeMode_24);
				} else if (data[0] == 59 && data.length > 2) {
					enable = ResolveData.getLowValue(data[1]);
					handType = ResolveData.getLowValue(data[2]);
					shSwitchView.setOn(enable == 1 ? true : false);
					if (handType == 0) {
						rbRight.setChecked(true);
					} else {
						rbLeft.setChecked(true);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4097) {
			// For request code 4097 with RESULT_OK and a successful connect, the sign-in result is
			// checked, the account is subscribed with GoogleFitUtils.fitnessOptions, and stored
			// records are uploaded. An ApiException ends this without changing the switch or the
			// flag.
			if (resultCode == Activity.RESULT_OK && GoogleFitUtils.connectGoogle(getActivity())) {
				try {
					if (zzh.getSignInResultFromIntent(data).isSuccess()) {
						GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data)
								.getResult(ApiException.class);
						GoogleFitUtils.subscribe(googleSignInAccount, GoogleFitUtils.fitnessOptions, getActivity());
						String deviceMac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
						GoogleFitUtils.insertSportData(DbDao.getDBdao(getContext()).queryAllData(deviceMac),
								getActivity());
					}
				} catch (ApiException e) {
				}
			} else {
				// Any other result code, or a false connectGoogle, turns both the switch and the
				// saved flag off.
				Toast.makeText(getContext(), "Authorization failed", Toast.LENGTH_SHORT).show();
				shv_googleFit.setOn(false, true);
				spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, false);
			}
		}
	}
}
