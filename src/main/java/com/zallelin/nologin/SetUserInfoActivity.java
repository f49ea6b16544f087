/*
 * Shows and edits the user's gender, birthday, height, weight, name and head image, keeping the
 * working values in the current* fields. initData loads them from SharePrefenceUtils with
 * defaults. initView binds them to a checkbox, a date label and two ruler views, metric or pounds
 * and tenths of a foot depending on DISTANCE_UNITMODE, whose listeners write edits back into the
 * fields. On start the activity asks the connected HomeFragment.mDevice for its profile;
 * UserInfoReceiver stores a 0x42 reply in preferences and reruns initData and initView. The
 * title's right button sends the profile to the device and then opens MainFragmentActivity or
 * finishes, and finish saves the fields to preferences.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.customview.DecimalScaleRulerView;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.customview.WheelDialog;
import com.zallelin.nologin.entity.UserInfo;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.Calendar;

/**
 * Serves as click listener for its own views and dialog buttons, and as the title bar's
 * right-button listener.
 */
public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

	private static final String TAG = "SetUserInfoActivity";

	private MyCicleView cicleView;
	private ImageView iv_head;
	private Bitmap bm;
	private int dialogType;
	private TipsDialog headDialog;
	private Uri headUri;
	private Uri caremaUri;

	private TextView bt_age;
	private WheelDialog ageDialog;
	/**
	 * Birthday text such as 1991-01-01; code below treats a string longer than 8 characters as a
	 * full date and splits it on '-'.
	 */
	private String currentAge;
	private TipsDialog dateDialog;

	/**
	 * Mirrors the gender checkbox; setUserInfo sends true as gender "2" and false as "1".
	 */
	private boolean currentGender;
	private Button gender_men, gender_women;
	private TipsDialog genderDialog;

	private DecimalScaleRulerView heightScaleRulerView;
	private WheelDialog heightDialog;
	/**
	 * Held in whole centimetres even when the ruler shows feet, because the imperial listener
	 * converts back before storing.
	 */
	private int currentHeight;

	private DecimalScaleRulerView weightScaleRulerView;
	private WheelDialog weightDialog;
	/**
	 * Held in whole kilograms even when the ruler shows pounds.
	 */
	private int currentWeight;

	private int currentStep;

	private Button  bt_next;
	private EditText et_userinfo_name;
	private CheckBox checkBoxGender;
	/**
	 * Chooses the title's right text: Save when true, Next Step otherwise.
	 */
	private boolean isShow;
	private int deviceType;

	private int DEVICE_J064=0;
	private int DEVICE_J055=1;
	private int DEVICE_J080=3;
	private int DEVICE_J087=4;
	private int     DEVICE_B018=5;
	private int    DEVICE_B005=2;
	private SharePrefenceUtils spUtils;
	private UserInfoReceiver userInfoReceiver;
	private DatePicker datePicker;
	/**
	 * When 2, the name field cannot take focus and taps on the head image are ignored.
	 */
	private int logintype;
	private String username;
	UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    AppManager.getInstance().addActivity(this);
	    setContentView(R.layout.activity_settinguserinfo);
		// Registered before getBaseInfo sends its request, so the device's reply has a receiver
		// waiting.
		registerFilter();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}

	    // Must exist before initData and initView, which both read preferences through it.
	    spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
	    isShow=getIntent().getBooleanExtra("isShow",false);
	    initData();

	    // Depends on the values initData has just put into the current* fields.
	    initView();
		getBaseInfo();
	}

	/**
	 * The device answers asynchronously through UserInfoReceiver; nothing is sent when no device
	 * is connected.
	 */
	private void getBaseInfo() {
		if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()){
			HomeFragment.mDevice.sendData(SendData.getPersonalInformation());
		}
	}


	private void registerFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		userInfoReceiver=new UserInfoReceiver();
		Tools.registerAppReceiver(this, userInfoReceiver, filter);
	}

	/**
	 * Also rerun by UserInfoReceiver after each profile reply, so it must only refresh fields and
	 * never register anything.
	 */
	private void initData() {
		currentGender=spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER);
		String age = spUtils.getSpString(SharePrefenceUtils.SP_AGE);
		String height = spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT);
		String weight = spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT);
		String step = spUtils.getSpString(SharePrefenceUtils.SP_STEP);
		logintype=spUtils.getSpInteger(SharePrefenceUtils.LOGIN_TYPE);
		username=spUtils.getSpString(SharePrefenceUtils.SP_USERNAME);
		if(TextUtils.isEmpty(weight)){
			weight="50KG";
		}

		if(TextUtils.isEmpty(height)){
			height="170CM";
		}
		if(TextUtils.isEmpty(age)){
			age="1991-01-01";
		}
		TextUtils.isEmpty(step);
		currentAge=age;
		// getUserInt drops the two-character unit suffix: "170CM" gives 170, and the "170cm" that
		// finish writes parses the same way.
		currentHeight = getUserInt(height, 2);
		currentWeight = getUserInt(weight, 2);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver created in registerFilter.
		unregisterReceiver(userInfoReceiver);
	};


	/**
	 * Rerun by UserInfoReceiver too, so it rebinds every view and listener from the current fields
	 * each time.
	 */
	private void initView() {
		tv_height = (TextView) findViewById(R.id.setUserInfo_tv_height);
		tv_weight = (TextView) findViewById(R.id.setUserInfo_tv_weight);
		checkBoxGender= (CheckBox) findViewById(R.id.checkbox_gender);
		checkBoxGender.setChecked(currentGender);
		checkBoxGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				currentGender=isChecked;
			}
		});
		weightScaleRulerView = (DecimalScaleRulerView) findViewById(R.id.weight_scale);
		// 0 selects metric rulers; any other value selects pounds and tenths of a foot.
		int  SP_Inch= spUtils.getSpInteger("DISTANCE_UNITMODE");
		if (SP_Inch==0) {
			// The six ruler sizes are given as differences of dp values, namely 10, 32, 24, 14, 9
			// and 12 dp.
			weightScaleRulerView.setParam(ScreenUtils.dip2px(this, 160-150), ScreenUtils.dip2px(this, 160-128),ScreenUtils.dip2px(this, 168-144), ScreenUtils.dip2px(this, 144-130), ScreenUtils.dip2px(this, 144-135), ScreenUtils.dip2px(this, 144-132));
			// Weight ruler spans 20 to 220 kg in steps of 1, starting at the stored weight.
			weightScaleRulerView.initViewParam(currentWeight,20, 220, 1);
			weightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

				@Override
				public void onValueChange(float value) {
					currentWeight = (int) value;

				}
			});
			heightScaleRulerView = (DecimalScaleRulerView) findViewById(R.id.height_scale);
			heightScaleRulerView.setParam(ScreenUtils.dip2px(this, 160-150), ScreenUtils.dip2px(this, 160-128),ScreenUtils.dip2px(this, 168-144), ScreenUtils.dip2px(this, 144-130), ScreenUtils.dip2px(this, 144-135), ScreenUtils.dip2px(this, 144-132));
			// Height ruler spans 100 to 255 cm.
			heightScaleRulerView.initViewParam(currentHeight,100, 255, 1);
			heightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

				@Override
				public void onValueChange(float value) {
					currentHeight = (int) value;
		
				}
			});
		}else{
			tv_height.setText(R.string.Height2);
			tv_weight.setText(R.string.Weight2);
			weightScaleRulerView.setParam(ScreenUtils.dip2px(this, 160-150), ScreenUtils.dip2px(this, 160-128),ScreenUtils.dip2px(this, 168-144), ScreenUtils.dip2px(this, 144-130), ScreenUtils.dip2px(this, 144-135), ScreenUtils.dip2px(this, 144-132));
			// Kilograms to pounds, rounded: 50 kg × 2.2046 = 110.23, shown as 110; the pound ruler
			// spans 20 to 500.
			float newValue=Math.round(currentWeight*2.2046f);
			weightScaleRulerView.initViewParam(newValue,20, 500, 1);
			weightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

				@Override
				public void onValueChange(float value) {
					// Converts pounds back to whole kilograms, rounding. For example, 110 lb ×
					// 0.4535 = 49.885, stored as 50.
					currentWeight = Math.round(0.4535f*value);

				}
			});
			heightScaleRulerView = (DecimalScaleRulerView) findViewById(R.id.height_scale);
			heightScaleRulerView.setParam(ScreenUtils.dip2px(this, 160-150), ScreenUtils.dip2px(this, 160-128),ScreenUtils.dip2px(this, 168-144), ScreenUtils.dip2px(this, 144-130), ScreenUtils.dip2px(this, 144-135), ScreenUtils.dip2px(this, 144-132));
			// Centimetres to tenths of a foot: 170 × 0.328 = 55.76 rounds to 56, drawn as "5.6";
			// the ruler's 30 to 80 covers 3.0 to 8.0 ft.
			float newHeight=Math.round(currentHeight*0.328);
			heightScaleRulerView.setDrawValueText(newHeight/10+"");
			heightScaleRulerView.initViewParam((float)newHeight,30, 80, 1);
			heightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

				@Override
				public void onValueChange(float value) {
					heightScaleRulerView.setDrawValueText(value/10+"");
					// Back to centimetres, truncated: 56 gives 5.6 × 30.48 = 170.688, stored as
					// 170, so 170 cm survives the round trip.
					currentHeight = (int) (30.48f*(value/10));

				}
			});
		}


		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_setuserinfo);
		titleView.setRightListener(this);
		if(isShow){
			titleView.setRightText(getResources().getString(R.string.Save));
		} else{
			titleView.setRightText(getResources().getString(R.string.Next_Step));
		}

		iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);
		
		bt_age = (TextView) findViewById(R.id.tv_userinfo_birthday);
		bt_age.setOnClickListener(this);
		// Calendar months are 0-based, hence the +1 when formatting.
		Calendar monthAndDay = Util.analyzeDateString2(currentAge);
		// Language 7 shows the date as day-month-year; every other language shows year-month-day.
		if(MyApplication.mLanguageUtils.getLanguage()==7){
			bt_age.setText(Util.concateZero(monthAndDay.get(Calendar.DAY_OF_MONTH))+"-"+Util.concateZero(monthAndDay.get(Calendar.MONTH)+1)+"-"+monthAndDay.get(Calendar.YEAR));
		}else{
			bt_age.setText(monthAndDay.get(Calendar.YEAR) + "-" + Util.concateZero(monthAndDay.get(Calendar.MONTH)+1) + "-" + Util.concateZero(monthAndDay.get(Calendar.DAY_OF_MONTH)));
		}
		
		et_userinfo_name = (EditText) findViewById(R.id.editText_userinfo_name);
		et_userinfo_name.setText(username);
		if(logintype==2){
			et_userinfo_name.setFocusable(false);
		}
		// A failure while loading the head image is only logged, leaving the image view without a
		// drawable.
		try {
			setHead();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * Strips the last bit characters and parses the rest; null or strings no longer than bit give
	 * 0, and a non-numeric remainder throws NumberFormatException.
	 */
	private int getUserInt(String str, int bit) {
		int temp = 0;
		if (str != null && str.length() > bit) {
			temp = Integer.valueOf(str.substring(0, str.length() - bit));
		}
		return temp;
	}

	/**
	 * Prefers the head bitmap saved by ImageUtils and falls back to the bundled default, then
	 * wraps it in a MyCicleView drawable.
	 */
	private void setHead() {
		bm = ImageUtils.findHeadBitmap(getApplicationContext());
		if(bm == null) {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		cicleView = new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);
	}
	
	@SuppressWarnings("deprecation")
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 5001:// 当选择拍照时调用  
				// Crops to twice the view's current pixel size; the camera source is the caremaUri
				// saved when the camera button was tapped.
				ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, caremaUri, ImageUtils.tempUri);
				break;
			case 5002://从相册中选取图片  
				ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, data.getData(), ImageUtils.tempUri);
				break;
			case 5003://裁剪完成
				// Crop completion reloads the head through setHead rather than reading the result
				// Intent.
				setHead();
				
				break;
		}
	}

	private String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	    String res = null;
	    if(cursor.moveToFirst()){;
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    res = cursor.getString(column_index); }
	    cursor.close(); 
	    return res;     
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_userinfo_head:
			if(logintype==2) return;
			dialogType = 4;
			// The dialog is built once; its buttons come back to this click handler.
			if (headDialog == null) {
				headDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
				headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
				headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
				headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
			}
			headDialog.show();
			break;
		case R.id.button_dialog_1:
			ImageUtils.openLocalImage(this);
			// Guards dismissal so a dialog is not dismissed after the activity is destroyed.
			if(!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_2:
			// Kept in a field because onActivityResult needs it for the crop in case 5001.
			caremaUri = ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(this, caremaUri);
			if(!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_3:
			if(!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.tv_userinfo_birthday:
			showMyDialog();
			break;
		case R.id.button_userinfo_cancel:
			if(!isDestroyed()) {
				dateDialog.dismiss();
			}
			break;
		case R.id.button_userinfo_confim:
			// The date dialog is closed first, then displayBirthday reads the picker, which keeps
			// its value after dismissal.
			if(!isDestroyed()) {
				dateDialog.dismiss();
			}
			displayBirthday();
			break;
			default:
				break;
		}
		
	}

	/**
	 * Reads the picker, whose month is 0-based, builds a yyyy-MM-dd string and shows it in the
	 * same language-dependent order as initView.
	 */
	private void displayBirthday() {
		int year = datePicker.getYear();
		int month = datePicker.getMonth() + 1;
		int dayOfMonth = datePicker.getDayOfMonth();
		String dateTime = year + "-" + DateUtil.getFormateTime(month) + "-" + DateUtil.getFormateTime(dayOfMonth);
		// When DateUtil.isAfterDay reports true the choice is dropped, and currentAge and the
		// label stay unchanged.
		if(DateUtil.isAfterDay(dateTime)) return;
		currentAge = dateTime;
		Calendar monthAndDay = Util.analyzeDateString2(currentAge);
		if(MyApplication.mLanguageUtils.getLanguage()==7){
			bt_age.setText(Util.concateZero(monthAndDay.get(Calendar.DAY_OF_MONTH))+"-"+Util.concateZero(monthAndDay.get(Calendar.MONTH)+1)+"-"+monthAndDay.get(Calendar.YEAR));
		}else{
			bt_age.setText(monthAndDay.get(Calendar.YEAR) + "-" + Util.concateZero(monthAndDay.get(Calendar.MONTH)+1) + "-" + Util.concateZero(monthAndDay.get(Calendar.DAY_OF_MONTH)));
		}
	}

	TextView tv_height;
	TextView tv_weight;

	/**
	 * Builds a UserInfo from the current fields and sends the packed profile to the device when
	 * one is connected.
	 */
	private void setUserInfo() {
		deviceType=spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);
		userInfo=new UserInfo();
		boolean gender = currentGender;
		int age = 20;
		// "1991-01-01" passes the length test and its year part gives the age; shorter strings
		// keep the default age of 20.
		if(currentAge.length()>8&&!TextUtils.isEmpty(currentAge)){
			age =DateUtil.getBetweenYear(currentAge.split("-")[0]);
		}

		int height = currentHeight;
		int weight = currentWeight;
		if (gender == true) {
			userInfo.setGender("2");

		} else {
			userInfo.setGender("1");
		}
		userInfo.setBirthday(currentAge);
		userInfo.setHeight(height+"");
		userInfo.setWeight(weight+"");
		userInfo.setUserId(spUtils.getSpString("user_id"));
		// Value derived from height with a floor of 40: 170 cm gives (170 − 155.911) / 0.262 ≈
		// 53.8, while 160 cm gives about 15.6 and is raised to 40.
		float fat=(height-155.911f)/0.262f;
		if(fat<40){
			fat=40;
		}
		byte[] personalData = SendData.setPersonalInformation(gender, age, height, weight,fat);
		if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()){
			HomeFragment.mDevice.sendData(personalData);
		}
		
	}

	/**
	 * Builds the date dialog once and wires its buttons to onClick; each showing presets the
	 * picker from currentAge.
	 */
	private void showMyDialog() {
		if(dateDialog == null) {
			dateDialog = TipsDialog.creatDateDialog(this, R.layout.dialog_userinfo_birthday);
			datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker_userinfo);
			dateDialog.findViewById(R.id.button_userinfo_cancel).setOnClickListener(this);
			dateDialog.findViewById(R.id.button_userinfo_confim).setOnClickListener(this);
		}
		String age = currentAge;
		if(age.length() > 8) {
			String[] split = age.split("-");
			// "1991-01-01" sets year 1991, month index 0 and day 1, since the picker's months are
			// 0-based.
			datePicker.updateDate(Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
		}
		dateDialog.show();
	}

	
	private void setDrawable(Button button, Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		button.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Every call to finish saves the fields, using two-character "cm" and "kg" suffixes that
	 * initData's getUserInt strips again.
	 */
	public void finish() {
		super.finish();
		spUtils.setSpBoolean(SharePrefenceUtils.SP_GENDER, currentGender);
		spUtils.setSpString(SharePrefenceUtils.SP_AGE, currentAge);
		spUtils.setSpString(SharePrefenceUtils.SP_HEIGHT, currentHeight + "cm");
		spUtils.setSpString(SharePrefenceUtils.SP_WEIGHT, currentWeight + "kg");
	}

	@Override
	public void rightOnclick() {
		setUserInfo();
		SharePrefenceUtils spUtils = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
		String macAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
		if(!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)){
			startActivity(new Intent(this,MainFragmentActivity.class));
		}else{
			finish();
		}

	}

	/**
	 * Handles the device's profile reply requested in getBaseInfo.
	 */
	class UserInfoReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// device2app  data
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				final byte[] txValue = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// Replies that are null or shorter than 6 bytes are ignored, since bytes 0 to 5
				// are read below.
				if(txValue==null || txValue.length < 6) return;
				// Byte 0 of 0x42 marks a profile reply; byte 1 equal to 1 means gender true.
				if (txValue[0] == (byte) 0x42) {
					boolean sex = (txValue[1]) == 0x01 ? true : false;
					int age = ResolveData.getLowValue(txValue[2]);
					int height = ResolveData.getLowValue(txValue[3]);
					int weight = ResolveData.getLowValue(txValue[4]);
					int step = ResolveData.getLowValue(txValue[5]);
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GENDER, sex);
					if(spUtils.getSpInteger("DISTANCE_UNITMODE")==1){
						tv_height.setText(R.string.Height2);
						tv_weight.setText(R.string.Weight2);

					}
					// Gender, height and weight go into preferences so the following initData
					// picks them up; currentAge keeps coming from the stored birthday.
					spUtils.setSpString(SharePrefenceUtils.SP_HEIGHT, height + "cm");
					spUtils.setSpString(SharePrefenceUtils.SP_WEIGHT, weight + "kg");
					// Rerunning both refreshes the checkbox, rulers and labels with the device's
					// values.
					initData();
					initView();

				}
			}
		}
	}

}
