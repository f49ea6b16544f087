/*
 * Registers an account in two steps: request a verification code, then submit the account,
 * password and code. Language 1 uses a phone number with a country-code prefix; any other language
 * uses an email address. Each request is a Message to the shared network handler, with
 * network_handle as obj. network_handle passes result codes through handler to the main thread.
 * There showResult either stores the country code and returns the account with RESULT_OK, or maps
 * the code to an error toast.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,EditTextWithDelete.onMyFocusChangeListener {
	private static final String TAG = "RegisterActivity";

	/**
	 * Static, so once onCreate switches it to en_zc it stays that way for later instances in the
	 * same process.
	 */
	private static String KEY_smstype="zc";


	private Button bt_getSmsCode;

	private CountDownTimer downTimer;

	private EditTextWithDelete et_registe_email;

	private EditTextWithDelete et_registe_phone;

	private EditTextWithDelete et_registe_pwd;
	private SharePrefenceUtils spUtils;
	private RelativeLayout relativeLayout_account;
	private RelativeLayout relativeLayout_smsCode;

	private RelativeLayout relativeLayout_pwd;
	private RelativeLayout relativeLayout_confimPwd;
	
	Button bt_getCounrtyCode;

	private ProgressDialog progressDialog;
	
	boolean isLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		String language= getResources().getConfiguration().locale.getLanguage();
		if(!language.equals("zh")){
			KEY_smstype="en_zc";
		}
		// Decides in onClick whether leaving this screen first opens LoginActivity.
		isLogin=getIntent().getBooleanExtra("isLogin", false);
		spUtils=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		initView();
	}

	private void initView() {
		bt_getCounrtyCode=(Button)findViewById(R.id.bt_getCountryCode);
		bt_getCounrtyCode.setOnClickListener(this);
		progressDialog=new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Signing));
		TextView tv_phone=(TextView)findViewById(R.id.register_tv_phone);
		et_registe_email=(EditTextWithDelete) findViewById(R.id.editText_register_email);
		et_registe_phone=(EditTextWithDelete) findViewById(R.id.editText_register_phone);
		et_registe_pwd=(EditTextWithDelete) findViewById(R.id.editText_register_pwd);
		findViewById(R.id.button_toregister).setOnClickListener(this);
		findViewById(R.id.tv_returnlogin).setOnClickListener(this);
		bt_getSmsCode=(Button) findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);
		relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_register_ed_account);
		relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_register_ed_smscode);
		relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_register_ed_pwd);
		relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_register_ed_confim_pwd);

		// For any language other than 1, the phone field is relabelled as an email field, matching
		// the userEmail key used for those requests.
		if(MyApplication.mLanguageUtils.getLanguage()!=1){
			tv_phone.setText(R.string.email);
			et_registe_phone.setHint(R.string.email);
		}

		et_registe_email.setFocusChangeListener(this);
		et_registe_phone.setFocusChangeListener(this);
		et_registe_pwd.setFocusChangeListener(this);
		 et_registe_phone.requestFocus();
	}
	
	/**
	 * Created on the main thread with the activity, so showResult always runs there even though
	 * results arrive from the network thread. The isDestroyed check avoids dismissing a dialog
	 * whose window is already gone.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String response=(String) msg.obj;
			if(!isDestroyed()){
				progressDialog.dismiss();
			}
			showResult(response);
		};
	};
	
	
	ZallelinHandlerThread.MyRunnable network_handle=new ZallelinHandlerThread.MyRunnable() {
		
		@Override
		public void Run(Bundle data) {
			// request_code picks the case: 1 for a phone-code request, 2 for registration, 6 for
			// an email-code request. A null result is reported as "error", which showResult shows
			// as a connection timeout.
			int request_code=data.getInt("request_code");
			HttpReturn httpReturn=(HttpReturn) data.getSerializable("http_return");
			if(httpReturn==null){
				android.os.Message msg= handler.obtainMessage();
				msg.obj="error";
				handler.sendMessage(msg);
				return;
			}
			switch(request_code){
			case 1://获取验证码
				// A successful code request posts nothing, so the user sees only the running
				// countdown. Any other code is forwarded and shown as a toast.
				if(httpReturn.getMsgCode()==1){
					
				}else{
					android.os.Message msg= handler.obtainMessage();
					msg.obj=""+httpReturn.getMsgCode();
					handler.sendMessage(msg);
				}
				break;
			case 2://通过验证码注册
				// Registration always forwards its code, because showResult must dismiss the
				// progress dialog and decide between finishing and an error toast.
				android.os.Message msg= handler.obtainMessage();
				msg.obj=""+httpReturn.getMsgCode();
				handler.sendMessage(msg);
				break;
			case 6://获取邮箱验证码
				
				if(httpReturn.getMsgCode()==1){
							
				}else{
					android.os.Message emailMsg= handler.obtainMessage();
					emailMsg.obj=""+httpReturn.getMsgCode();
					handler.sendMessage(emailMsg);
				}
				break;
			}
			
		}

	};

	private void register() {// 手机验证码注册
		phone = et_registe_phone.getText().toString().trim();
		// A leading plus becomes 00, so "+44" is sent as "0044" and, with phone 12345, the account
		// becomes "0044-12345".
		String countryCode= bt_getCounrtyCode.getText().toString().replace("+", "00");
		// The text in et_registe_email is used as the verification code, not as an address.
		String smsCode = et_registe_email.getText().toString().trim();

		String pwd = et_registe_pwd.getText().toString().trim();

		// The password is trimmed before the check, and the progress dialog is shown only after it
		// passes.
		if (!pwdFormat(pwd)) {
			Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();

		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			registerBySmsCode(countryCode+"-"+phone, pwd, smsCode);
		} else {
			registerBySmsCode(phone, pwd, smsCode);
		}
	}

	
	public void registerBySmsCode(String userEmail,String pwd,String smsCode){//通过验证码注册
		
		Message message=MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.what=2;
		message.obj=network_handle;
		message.setData(new Bundle());
		// The same argument is stored under phone or userEmail depending on the language, and what
		// is 2 in both cases.
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			message.getData().putString("phone", userEmail);
		}else {
			message.getData().putString("userEmail", userEmail);
		}
		message.getData().putString("userpwd", pwd);
		message.getData().putString("smsCode", smsCode);
		// The message is sent to the network handler, so it runs on that handler's thread.
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
	}
	
	private String phone;

	protected void showResult(String result) {

		// On success the displayed country code is saved and the trimmed account from register is
		// returned in the result intent. The phone field is read when register runs.
		if (result.equals("1")) {
			String countryCode=bt_getCounrtyCode.getText().toString();
			spUtils.setSpString("countryCode",countryCode);
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sign_up_complete), Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();
			intent.putExtra("account", phone);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// 1015 means the account exists and is shown as a phone or an email message by
			// language. A code not listed here produces a toast with empty text.
			Toast.makeText(this, result.equals("2") ? getResources().getString(R.string.sign_up_fail)
					: result.equals("1369") ? getResources().getString(R.string.Authentication_code_expired)
							: result.equals("1015") && MyApplication.mLanguageUtils.getLanguage() == 1 ? getResources().getString(R.string.phone_exists)
									: result.equals("1015") ? getResources().getString(R.string.email_exists)
											: result.equals("error") ? getResources().getString(R.string.connection_timeout) : result.equals("1368")? getResources().getString(R.string.wrong_verification_code):"", Toast.LENGTH_SHORT).show();
		}

	}

	private boolean emailFormat(String email) {
		// Accepts letters, digits, underscore, hyphen and dots before @. The domain is either a
		// bracketed three-number prefix or dotted labels, ending in 2–4 letters or 1–3 digits.
		String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pt = Pattern.compile(pattern);
		Matcher m = pt.matcher(email);
		boolean removeFlage = m.matches();
		return removeFlage;
	}

	private boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting 13x, 15x except 154, or 180 and 185–189, for example
		// 13812345678.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private boolean pwdFormat(String pwd) {

		// The first character must be a letter or digit, followed by 5 to 16 word characters, so
		// lengths 6 to 17 pass. "abc123" matches; "_abc12" and "abc12" do not.
		String passwordPattern = "^[a-zA-Z0-9]\\w{5,16}$";
		Pattern pt = Pattern.compile(passwordPattern);
		Matcher m = pt.matcher(pwd);
		boolean removeFlage = m.matches();
		return removeFlage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_to_getSmsCode:
			getSmsCode();

			break;
		case R.id.button_toregister:
			register();
			break;
		case R.id.tv_returnlogin:
			// When the screen was not opened from login, the login screen is started before this
			// one finishes, so the user is not left without one.
			if(!isLogin){
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				
			}
			finish();
			break;
		case R.id.bt_getCountryCode:
			getCountryCode();
			break;
		default:
			break;
		}

	}

	private void getSmsCode() {
 		// Only empty text is rejected; the account is not trimmed here, unlike in register.
 		String account = et_registe_phone.getText().toString();
		String countryCode=bt_getCounrtyCode.getText().toString().replace("+", "00");

		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before the request is sent and is not cancelled if the request
		// fails.
		startDownTimer();
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			getSmsCode(countryCode+"-"+account, KEY_smstype);
		} else {
			getSmsCode(account,  KEY_smstype);
		}

	}
	
	/**
	 * reqType and what are chosen by language: cn_zc with what 1 for language 1, en_zc with what 6
	 * otherwise. Those what values return as the request codes handled in network_handle.
	 */
	public void getSmsCode(String userEmail,String smsType){
		Message message=MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.setData(new Bundle());
		message.obj=network_handle;
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			message.getData().putString("phone", userEmail);
			message.getData().putString("reqType", "cn_zc");
			message.what=1;
		}else {
			message.getData().putString("userEmail", userEmail);
			message.getData().putString("reqType", "en_zc");
			message.what=6;
		}
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
		
	}

	protected void startDownTimer() {
		// While a countdown is running, another call neither restarts it nor re-enables the
		// button.
		if(downTimer!=null) return;
		downTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, so 42500 ms left displays 42 followed by the seconds
				// string.
				bt_getSmsCode.setText((millisUntilFinished / 1000) + getResources().getString(R.string.second));

			}

			@Override
			public void onFinish() {
				bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
				bt_getSmsCode.setEnabled(true);
				// Clearing the timer lets the next getSmsCode start a new countdown.
				downTimer=null;
			}
		};
		bt_getSmsCode.setEnabled(false);
		downTimer.start();
	}

	private void getCountryCode(){

	}

	/**
	 * Highlights the layout while its input field has focus.
	 */
	private void setFocusBackGround(RelativeLayout layout, boolean hasFocus) {
		if (hasFocus) {

			layout.setBackgroundResource(R.drawable.menu_selector);
		} else {
			layout.setBackgroundColor(0x00000000);
		}
	}

	@Override
	public void onFocusChange(boolean b, View view) {
		// Maps each focused field to the layout around it; et_registe_email highlights the code
		// row, because that field holds the verification code.
		switch (view.getId()) {
		case R.id.editText_register_confimpwd:
			// confim pwd
			setFocusBackGround(relativeLayout_confimPwd, b);
			break;
		case R.id.editText_register_email:
			setFocusBackGround(relativeLayout_smsCode, b);

			break;
		case R.id.editText_register_phone:

			setFocusBackGround(relativeLayout_account, b);
			break;
		case R.id.editText_register_pwd:
			setFocusBackGround(relativeLayout_pwd, b);
			break;
		}

	}

}
