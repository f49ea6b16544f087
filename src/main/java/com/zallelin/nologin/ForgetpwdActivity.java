/*
 * Handles password recovery by phone or email. The user asks for a verification code and then
 * submits it with a new password. Each request is sent as a Message to the application's shared
 * network handler, with network_handle attached as the callback. network_handle forwards the
 * server's result code to the main-thread handler, which dismisses the progress dialog and shows a
 * matching toast. registerWay is shared by all the request builders and decides between the phone
 * and email keys and message codes. A 60 second countdown disables the code button between
 * requests.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ZallelinHandlerThread;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetpwdActivity extends BaseActivity implements View.OnClickListener {
	
	/*
	 * View
	 */
	private Button btn_registerNext,btn_registerBack,btn_getCode,btn_CountryCode;//前往登录与返回，获取验证码与获取手机区号
	private EditText et_account,et_newPwd,et_code;
	private RelativeLayout relativeLayout_account,relativeLayout_pwd,relativeLayout_smsCode,relativeLayout_confimPwd;//手机号码、密码、验证码和重复密码
	
	private ProgressDialog progressDialog;
	/**
	 * onCreate overwrites this static value with "en_zh" for any non-Chinese locale. Because the
	 * field is static, the value stays for later instances of this activity.
	 */
	private static String KEY_smstype = "cn_zh";
	private static String KEY_smstype_en = "en_zh";
	
	ImageView iv_registerSwitch;
	
	private CountDownTimer downTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		if (!this.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
			KEY_smstype = "en_zh";
		}
		initView();
	}

	//获取焦点
	private void setFocusBackGround(RelativeLayout relativeLayout,boolean isFocus){
		if (isFocus) {
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);
		}else{
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
	}
	
	//初始化所有组件
	private void initView() {
		et_account = (EditText) findViewById(R.id.editText_register_account);
		et_newPwd = (EditText) findViewById(R.id.editText_register_pwd);
		et_code = (EditText) findViewById(R.id.editText_register_Vcode);
		
		btn_registerNext = (Button) findViewById(R.id.button_register_next);
		btn_registerNext.setOnClickListener(this);
		
		btn_registerBack = (Button) findViewById(R.id.button_register_skip);
		btn_registerBack.setOnClickListener(this);
		
		btn_getCode = (Button) findViewById(R.id.button_register_getCode);
		btn_getCode.setOnClickListener(this);
		
		btn_CountryCode = (Button) findViewById(R.id.bt_register_getCountryCode);
		btn_CountryCode.setOnClickListener(this);
		
		iv_registerSwitch = (ImageView) findViewById(R.id.iv_registerSwitch);
		iv_registerSwitch.setOnClickListener(this);
		progressDialog = new ProgressDialog(ForgetpwdActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Find_Passwording));
	}

	//密码格式
	private boolean pwdFormat(String pwd){
		// The pattern requires a letter or digit followed by 5 to 16 word characters, so 6 to 17
		// characters in total. "abc123" matches; "_abc12" does not.
		String regex = "^[a-zA-Z0-9]\\w{5,16}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}
	
	//获取国家代码
	private void getCountryCode(){
		
	}
	
	//AppServer接口--找回密码--找回密码
	protected void findPwd() {
		// The leading "+" becomes "00", and for phone recovery the result is joined to the number
		// with a dash. For example, "+44" and "12345" give "0044-12345".
		String countryCodeStr = btn_CountryCode.getText().toString().replace("+", "00");
		String accountStr = et_account.getText().toString().trim();
		String codeStr = et_code.getText().toString().trim();
		String pwdStr = et_newPwd.getText().toString();
		// All three fields must be non-empty. The account and code are trimmed, but the password
		// is sent exactly as typed.
		if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(codeStr) && !TextUtils.isEmpty(pwdStr) ) {
			if (registerWay == 0) {//手机注册
				String newPhoneStr = accountStr;
				accountStr = "";
				accountStr = countryCodeStr+"-"+newPhoneStr;
				forgetPwdBySmsCode(accountStr, pwdStr,codeStr);
			}else{
				forgetPwdBySmsCode(accountStr, pwdStr,codeStr);
			}
			// The dialog stays up until handler receives a result, which happens for every reply
			// to request 4 and whenever info is null.
			progressDialog.show();
			
		}else {
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there. The isDestroyed check only guards the dialog; showResult still runs afterwards.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!isDestroyed()){
				progressDialog.dismiss();
			}
			String value = (String) msg.obj;
			showResult(value);
		}
	};
	/**
	 * "1" means success and closes the screen. Each known error code maps to a string. Any other
	 * code leaves msg as "", so an empty toast is shown.
	 */
	protected void showResult(String value) {
		if (value.equals("1")) {
			Toast.makeText(this, getResources().getString(R.string.find_pwd_successful), Toast.LENGTH_SHORT).show();
			finish();
		}else {
			String msg = "";
			if (value.equals("2")) {
				msg = getResources().getString(R.string.find_pwd_failed);
			}else if(value.equals("1369")){
				msg = getResources().getString(R.string.Authentication_code_expired);
			}else if(value.equals("1012")){
				msg = getResources().getString(R.string.user_does_not_exist);
			}else if(value.equals("error")){
				msg = getResources().getString(R.string.connection_timeout);
			}else if(value.equals("1368")){
				msg = getResources().getString(R.string.wrong_verification_code);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	int registerWay = 0;//注册方式
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_register_next://找回密码
			findPwd();
			break;
		case R.id.button_register_getCode://获取验证码
			getSmsCode();
			break;
		case R.id.button_register_skip://返回登录界面
			finish();
			break;
		// The image toggles registerWay between phone (0) and email (1). This changes the hint and
		// the country-code button, and it also changes which keys and message codes the later
		// requests use.
		case R.id.iv_registerSwitch:
			if (registerWay == 0) {
				registerWay = 1;
				et_account.setHint(R.string.email);
				btn_CountryCode.setVisibility(View.GONE);
				iv_registerSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_phone_login));
			}else{
				registerWay = 0;
				et_account.setHint(R.string.phone_number);
				iv_registerSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_email_login));
				btn_CountryCode.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	//获取Sms验证码
	private void getSmsCode() {
		String countryCodeStr = btn_CountryCode.getText().toString().replace("+", "00");
		String accountStr = et_account.getText().toString();
		if (TextUtils.isEmpty(accountStr)) {
			Toast.makeText(this,
					getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT)
					.show();
		}else {
			startDownTimer();
			if (registerWay == 0) {//手机注册
				String newPhoneStr = accountStr;
				accountStr = "";
				accountStr = countryCodeStr+"-"+newPhoneStr;
				getSmsCode(accountStr,KEY_smstype);
			}else{
				getSmsCode(accountStr,KEY_smstype_en);
			}
		}
	}

	/**
	 * obj carries network_handle as the reply callback, and what selects the request: 1 for a
	 * phone code, 6 for an email code. reqType comes from the application's language setting: 1
	 * gives "zh", and anything else gives "en_zh".
	 */
	public void getSmsCode(String phoneOrEmail,String Language) {
		Message message = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.setData(new Bundle());
		message.obj = network_handle;
		if(registerWay == 0){
			message.getData().putString("phone", phoneOrEmail);
			message.what = 1;
		}else{
			message.getData().putString("userEmail", phoneOrEmail);
			message.what = 6;
		}
		if(MyApplication.mLanguageUtils.getLanguage()==1){
			message.getData().putString("reqType", "zh");
		}else{
			message.getData().putString("reqType", "en_zh");
		}
		// Sending the message queues the request on the network thread.
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
	}

	/**
	 * Always request 4. The third argument is the verification code and is sent under "smsCode";
	 * the account goes under "phone" or "userEmail" depending on registerWay.
	 */
	public void forgetPwdBySmsCode(String phoneStr,String pwdStr,String compayVoiceNumber) {
		Message message = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.setData(new Bundle());
		message.obj = network_handle;
		message.what = 4;
		if(registerWay == 0){
			message.getData().putString("phone", phoneStr);
		}else{
			message.getData().putString("userEmail", phoneStr);
		}
		message.getData().putString("smsCode", compayVoiceNumber);
		message.getData().putString("userpwd", pwdStr);
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
	}
	
	/**
	 * Results are passed back through handler instead of touching views here. A missing
	 * "http_return" is reported as "error", which shows the timeout message. For code requests 1
	 * and 6, a msgCode of 1 sends nothing, so only failures reach the screen. Request 4 always
	 * forwards its code.
	 */
	ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {
		/**
		 * 处理服务器返回的结果
		 */
		@Override
		public void Run(Bundle bundle) {
			HttpReturn info = (HttpReturn) bundle.getSerializable("http_return");
			int requsetCode = bundle.getInt("request_code");
			if (info == null) {
				Message message = handler.obtainMessage();
				message.obj = "error";
				handler.sendMessage(message);
				return;
			}
			switch (requsetCode) {
			case 1:
				if (info.getMsgCode()==1) {
				}else {
					Message message = handler.obtainMessage();
					message.obj = info.getMsgCode()+"";
					handler.sendMessage(message);
				}
				break;
			case 6:
				if (info.getMsgCode()==1) {
				}else {
					Message message = handler.obtainMessage();
					message.obj = info.getMsgCode()+"";
					handler.sendMessage(message);
				}
				break;
				case 4:
					Message message = handler.obtainMessage();
					message.obj = info.getMsgCode()+"";
					handler.sendMessage(message);
				break;
			default:
				break;
			}
		}
	};
	
	//开始计时
	protected void startDownTimer() {
		if (downTimer!=null) {
			return;
		}
		downTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_getCode.setText(millisUntilFinished / 1000
						+ getResources().getString(R.string.second));
			}

			@Override
			public void onFinish() {
				btn_getCode.setText(getResources().getString(R.string.Get_verification_code));
				btn_getCode.setEnabled(true);
				downTimer = null;
			}

		};
		btn_getCode.setEnabled(false);
		downTimer.start();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so that it stops updating the button after the activity is
		// destroyed.
		if (downTimer != null) {
			downTimer.cancel();
			downTimer = null;
		}
		super.onDestroy();
	}
}
