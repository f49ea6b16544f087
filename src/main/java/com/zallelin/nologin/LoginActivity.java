/*
 * Runs the sign-in and sign-up screen, which handles phone or email accounts, verification codes,
 * remembered credentials and third-party logins through ShareTools. Requests go as Messages to the
 * network handler of MyApplication.handlerThread, each with one of two MyRunnable callbacks in
 * obj. Those callbacks read request_code and http_return from a Bundle and send a result string to
 * the main-thread handler. handleMessage dismisses the progress dialog and passes the string and
 * its what flag to showResult, where 0 marks a registration-side reply and 1 a login reply. A
 * successful registration feeds straight into login, and a successful login saves preferences and
 * opens the next screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ShareTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ShareTools.ShareListener {
	private static final String TAG = "LoginActivity";
	EditTextWithDelete et_loginAccount,et_loginPwd;
	EditText et_registerAccount,et_registerCode,et_registerPwd;
	Button btn_loginCountryCode, btn_registerCountryCode;
	Button btn_loginNext,btn_loginSkip;
	Button btn_registerNext, btn_registerSkip;
	Button btn_registerGetCode;
	CheckBox checkBox;
	ImageView iv_registerSwitch,iv_loginSwitch;
	RelativeLayout rl_logIn,rl_signUp;//登录注册；
	RadioButton rb_logIn,rb_signUp;
	private TipsDialog thirdLoginDialog;
	private CountDownTimer downTimer;
	private ShareTools shareTools;
	/**
	 * These are keys into the SharePrefenceUtils store: the saved account and password, the user
	 * id stored after login, the remember-password flag, the flag checked before routing after
	 * login, and which kind of login succeeded (1 for account login, 2 for third party).
	 */
	private String Password = "password";
	private String Account = "account";
	private String userId="user_id";
	private String remindPwd = "remindPwd";
	private String isFirst="isFirstNew";
	private String loginType= "login_type";

	private SharePrefenceUtils spUtils;
	private ProgressDialog progressDialog;
	private Button bt_getCountryCode;  //获取国家码
	/**
	 * These are the values of loginWay and registerWay. Phone mode prefixes the account with the
	 * converted country code and sends it under "phone"; email mode sends the bare text under
	 * "userEmail".
	 */
	public static final int LOGIN_WAY_PHONE = 0;
	public static final int LOGIN_WAY_EMAIL = 1;
	int loginWay = LOGIN_WAY_PHONE;// 登录方式（手机、邮箱）
	int registerWay = LOGIN_WAY_PHONE;// 注册方式 （手机、邮箱）
	LinearLayout ll_loginPrompt,ll_registerPrompt;// 登录注册模块的底部提示条；

	// 主线程的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no Looper argument, so it is bound to the thread that
			// created the activity, the main thread. obj is always a result string; what is 1 for
			// login replies and stays 0 for replies from register_network_handle.
			String s = (String) msg.obj;
			int flag = msg.what;

			// A reply can arrive after finish(), so the dialog is only dismissed while the
			// activity is alive; showResult still runs either way.
			if (!LoginActivity.this.isDestroyed()) {
				progressDialog.dismiss();
			}
			showResult(s, flag);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The preferences and ShareTools must exist before initView, which reads saved
		// credentials. Registering this activity as the listener routes third-party results to
		// ShareSuccess and ShareFailed.
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		shareTools = new ShareTools(this);
		shareTools.setShareListener(this);
		initView();
	}

	private void initView() {
		// 登录模块：
		et_loginAccount = (EditTextWithDelete) findViewById(R.id.editText_login_account);
		et_loginAccount.setTypeface(MyApplication.typeface_trade);
		et_loginAccount.requestFocus();
		btn_loginNext = (Button) findViewById(R.id.button_login_next);  // 登录
		btn_loginNext.setOnClickListener(this);
		btn_loginSkip = (Button) findViewById(R.id.button_login_skip); // 跳过
		btn_loginSkip.setOnClickListener(this);
		iv_loginSwitch = (ImageView) findViewById(R.id.iv_loginSwitch);   //邮箱 和 电话登录切换
		iv_loginSwitch.setOnClickListener(this);
		btn_loginCountryCode = (Button) findViewById(R.id.bt_login_getCountryCode);

		// 注册界面 模块：
		et_registerAccount = (EditText) findViewById(R.id.editText_register_account);
		et_registerCode = (EditText) findViewById(R.id.editText_register_Vcode);
		et_registerPwd = (EditText) findViewById(R.id.editText_register_pwd);
		btn_registerNext = (Button) findViewById(R.id.button_register_next);  // 注册
		btn_registerNext.setOnClickListener(this);
		btn_registerSkip = (Button) findViewById(R.id.button_register_skip); // 跳过
		btn_registerSkip.setOnClickListener(this);
		btn_registerGetCode = (Button) findViewById(R.id.button_register_getCode); // 验证码
		btn_registerGetCode.setOnClickListener(this);
		btn_registerCountryCode = (Button) findViewById(R.id.bt_register_getCountryCode); //国际码
		iv_registerSwitch = (ImageView) findViewById(R.id.iv_registerSwitch); // 邮箱和电话切换
		iv_registerSwitch.setOnClickListener(this);

		//登录
		et_loginPwd = (EditTextWithDelete) findViewById(R.id.editText_login_pwd);
		et_loginPwd.setTypeface(MyApplication.typeface_trade);
		// 底部提示条
		ll_loginPrompt = (LinearLayout) findViewById(R.id.login_ll_loginPrompt);
		ll_registerPrompt = (LinearLayout) findViewById(R.id.login_ll_regiterPrompt);

		rl_logIn = (RelativeLayout) findViewById(R.id.layout_login);// 登录模块
		rl_signUp = (RelativeLayout) findViewById(R.id.layout_register); //注册模块
		RadioGroup rg_loginTab = (RadioGroup) findViewById(R.id.login_rg);
		rg_loginTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab switch shows one form and its prompt bar and hides the other pair, so
				// exactly one of the two forms is visible after each change.
				if(checkedId == R.id.rb_logIn){
					rl_logIn.setVisibility(View.VISIBLE);
					rl_signUp.setVisibility(View.GONE);
					ll_loginPrompt.setVisibility(View.VISIBLE);
					ll_registerPrompt.setVisibility(View.GONE);
				}else if(checkedId == R.id.rb_signUp){
					rl_signUp.setVisibility(View.VISIBLE);
					rl_logIn.setVisibility(View.GONE);
					ll_registerPrompt.setVisibility(View.VISIBLE);
					ll_loginPrompt.setVisibility(View.GONE);
				}
			}
		});
		rb_logIn = (RadioButton) findViewById(R.id.rb_logIn);
		rb_logIn.setTypeface(MyApplication.typeface_tradeBold);
		rb_signUp = (RadioButton) findViewById(R.id.rb_signUp);
		rb_signUp.setTypeface(MyApplication.typeface_tradeBold);

		// The dialog cannot be cancelled, so it stays up until handleMessage or the 12-second
		// fallback posted in login() dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.logining));

		// The saved account and password are put into the fields only when remindPwd is true, and
		// the checkbox starts in that same state.
		String account = spUtils.getSpString(Account);
		String pwd = spUtils.getSpString(Password);
		boolean state = spUtils.getSpBoolean(remindPwd);

		RelativeLayout rl_ed_pwd = (RelativeLayout) findViewById(R.id.rl_ed_pwd);
		RelativeLayout rl_ed_account = (RelativeLayout) findViewById(R.id.rl_ed_account);
		TextView tv_login_phone = (TextView) findViewById(R.id.tv_login_phone);
		bt_getCountryCode = (Button) findViewById(R.id.bt_getCountryCode);

		// 判断语言
		if (MyApplication.mLanguageUtils.getLanguage() != 1) {
			// Any language value other than 1 relabels the phone caption with the email string.
			tv_login_phone.setText(getString(R.string.email));
		}

		if (state) {
			et_loginAccount.setText(account);
			et_loginPwd.setText(pwd);
		}
		checkBox = (CheckBox) findViewById(R.id.checkBox_login);
		checkBox.setChecked(state);

		View bt_register, bt_login, bt_findpwd;
		bt_register = findViewById(R.id.button_toregister);
		bt_register.setOnClickListener(this);
		bt_login = findViewById(R.id.button_login_next);
		bt_login.setOnClickListener(this);
		bt_findpwd = findViewById(R.id.button_forgetpwd);
		bt_findpwd.setOnClickListener(this);
	}

	/**
	 * Maps a server result string to user feedback. The string "1" with flag 0 is a successful
	 * registration, and "1" with any other flag is a successful login. Other listed codes show a
	 * toast, and codes not listed here give no feedback beyond the dismissed dialog.
	 */
	protected void showResult(String s, int flag) {
		if (s.equals("1")) {// 成功
			if (flag == 0) {// 注册成功

				Toast.makeText(LoginActivity.this, getResources().getString(R.string.sign_up_complete), Toast.LENGTH_SHORT).show();
				// 同时执行登录操作
				loginWay = registerWay;
				et_loginAccount.setText(et_registerAccount.getText().toString().trim());
				et_loginPwd.setText(et_registerPwd.getText().toString().trim());
				login((registerWay == LOGIN_WAY_PHONE ? btn_registerCountryCode.getText().toString().replace("+", "00") + "-" : "")
						+ et_registerAccount.getText().toString().trim(), et_registerPwd.getText().toString().trim());

			} else { // 登录操作
				getResources().getString(R.string.login_complete);

				// The account is always saved. The password is saved only when the box is ticked;
				// otherwise an empty string replaces any password stored earlier.
				String account = et_loginAccount.getText().toString()
						.trim();
				String pwd = et_loginPwd.getText().toString().trim();
				boolean state = checkBox.isChecked();
				spUtils.setSpString(Account, account);
				spUtils.setSpString(Password, state ? pwd : "");
				spUtils.setSpBoolean(remindPwd, state);

				// When the isFirstNew flag is false the user goes to SetUserInfoActivity first;
				// otherwise straight to MainFragmentActivity.
				if(!spUtils.getSpBoolean(isFirst)){
					Intent    intent = new Intent(this, SetUserInfoActivity.class);
					startActivity(intent);
				}else {
					Intent    intent = new Intent(this, MainFragmentActivity.class);
					startActivity(intent);
				}
                // Records account login as type 1, as opposed to type 2 set in ShareSuccess,
                // before this screen closes.
                spUtils.setSpInteger(loginType,1);
				finish();
			}
		} else if (s.equals("2")) { // 注册或登录失败
			// The same code "2" reads as a sign-up failure for flag 0 and as a login failure for
			// flag 1.
			String message = flag == 0 ?getResources().getString(R.string.sign_up_fail):getResources().getString(R.string.login_fail);

			Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
		}else if(s.equals("5")){//参数错误
			Toast.makeText(LoginActivity.this,getResources().getString(R.string.wrong_parameter),Toast.LENGTH_SHORT).show();
		} else if(s.equals("10")){ //注册时用户已经存在
			Toast.makeText(this, getResources().getString(R.string.phone_exists), Toast.LENGTH_SHORT).show();
		} else if (s.equals("error")) {
			Toast.makeText(this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
		}else if(s.equals("1013")){ //账号或密码错误
			Toast.makeText(this, getResources().getString(R.string.account_or_psd_wrong), Toast.LENGTH_SHORT).show();
		} else if (s.equals("1015")) { // 邮箱已被注册
			Toast.makeText(this,getResources().getString(R.string.email_exists), Toast.LENGTH_SHORT).show();
		}else if (s.equals("error")) {
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
		} else if(s.equals("1368")){
			Toast.makeText(this, getResources().getString(R.string.wrong_verification_code), Toast.LENGTH_SHORT).show();
		}
	}

	private void findPwd() {

		Intent intent = new Intent(this, ForgetpwdActivity.class);
		startActivity(intent);
	}

	/**
	 * The dialog and its click listeners are built on the first call only, and later calls just
	 * show the same instance again.
	 */
	private void showThirdLoginDialog() {
		if (thirdLoginDialog == null) {
			thirdLoginDialog = TipsDialog.creatBottomDialog(this, R.layout.dialog_thirdlogin);

			View qq = thirdLoginDialog.findViewById(R.id.imageButton_login_qq);
			View weibo = thirdLoginDialog.findViewById(R.id.imageButton_login_weibo);
			View twitter = thirdLoginDialog.findViewById(R.id.imageButton_login_twitter);
			View facebook = thirdLoginDialog.findViewById(R.id.imageButton_login_facebook);
			View wechat = thirdLoginDialog.findViewById(R.id.imageButton_login_wechat);
			View exit = thirdLoginDialog.findViewById(R.id.iv_thirdlogin_exit);
			View googlePlus = thirdLoginDialog.findViewById(R.id.imageButton_login_googlePlus);

			qq.setOnClickListener(this);
			weibo.setOnClickListener(this);
			twitter.setOnClickListener(this);
			facebook.setOnClickListener(this);
			wechat.setOnClickListener(this);
			exit.setOnClickListener(this);
			googlePlus.setOnClickListener(this);
		}
		thirdLoginDialog.show();
	}

	/**
	 * Copies a remote image to ImageUtils.socliaFilePath on a new background thread so the
	 * download never blocks the UI. It creates the head directory if missing, uses a 5-second
	 * connect timeout, and copies in 1024-byte chunks. Exceptions are only printed, and a partly
	 * written file stays on disk.
	 */
	private void downLoadHeadImage(final String headUrl) {
		new Thread() {
			public void run() {
				URLConnection connection = null;
				InputStream stream = null;
				OutputStream stream2 = null;
				try {
					URL url = new URL(headUrl);
					connection = url.openConnection();
					connection.setConnectTimeout(5000);
					stream = connection.getInputStream();
					int len = 0;
					byte[] b = new byte[1024];

					File file = new File(ImageUtils.headPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					File image = new File(ImageUtils.socliaFilePath);
					if (!image.exists()) {
						image.createNewFile();
					}

					stream2 = new FileOutputStream(image.getAbsolutePath());
					while ((len = stream.read(b)) != -1) {
						stream2.write(b, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The output stream is closed before the input stream. Both calls accept null,
					// which covers a failure before either stream was opened.
					closeQuietly(stream2);
					closeQuietly(stream);
					// Only HTTP connections have disconnect(), so other URL schemes just leave the
					// connection object.
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				}
			};
		}.start();
	}

	/**
	 * Closes the stream if it is non-null and prints, rather than throws, any IOException, so
	 * cleanup in a finally block cannot mask the original exception.
	 */
	private void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ShareFailed() {
	}

	private void loginByGooglePlus() {

		shareTools.googlePlusLogin();
	}

	private void loginByQQ() {

		shareTools.qqLogin();
	}

	private void loginByWeibo() {

		shareTools.sinaLogin();
	}

	// 微信登录
	private void loginByWechat() {
		shareTools.wechatLogin();
	}

	// 第三方登录申请成功后
	@Override
	public void ShareSuccess(String userName, String userUrl) {
		// A callback that arrives while the activity is finishing is ignored, so no second
		// activity is started.
		if (isFinishing()) {
			return;
		}
		// The avatar download runs in the background and does not hold up the routing below.
		if (!TextUtils.isEmpty(userUrl)) {
			downLoadHeadImage(userUrl);
		}
		if (!TextUtils.isEmpty(userName)) {
			spUtils.setSpString(spUserName, userName);
		}

		Message msg = new Message();
		Bundle data = new Bundle();
		// This calls network_handle.Run directly on the current thread, with only request_code 5
		// and no http_return. network_handle skips its null check for code 5 and goes straight to
		// the routing step.
		data.putInt("request_code", 5);
		network_handle.Run(data);
        // Marks third-party login as type 2. This activity closes right after, without waiting for
        // the avatar download.
        spUtils.setSpInteger(loginType,2);
		finish();
	}

	private String spUserName = "userinfo_name";

	@Override
	protected void onResume() {
		super.onResume();
		// The code is re-read on every resume, so a value stored under "countryCode" while another
		// screen was open appears here. It defaults to "+86". Only the login button is updated.
		String code = spUtils.getSpString("countryCode");
		if (TextUtils.isEmpty(code)) {
			code = "+86";
		}
		btn_loginCountryCode.setText(code);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_forgetpwd:
			findPwd();
			break;
		case R.id.button_login_next:
			login();
			break;
		// Both skip buttons open the main screen without calling finish(), so this activity stays
		// on the back stack.
		case R.id.button_login_skip:
			intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.button_register_skip:
			intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_getCountryCode:
			getCountryCode();
			break;
		case R.id.button_register_getCode: // 获取验证码
			getSmsCode();
			break;
		case R.id.button_register_next:
			register();
			break;
		case R.id.iv_registerSwitch:  // 登录 注册判读 （电话/邮箱）
			// Each tap flips between phone and email mode, swapping the hint and the switch icon.
			// The country-code button is shown only in phone mode.
			if(registerWay == LOGIN_WAY_PHONE){
				registerWay = LOGIN_WAY_EMAIL;
				et_registerAccount.setHint(R.string.email);
				btn_registerCountryCode.setVisibility(View.GONE);
				iv_registerSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_phone_login));
			}else if(registerWay == LOGIN_WAY_EMAIL){
				registerWay = LOGIN_WAY_PHONE;
				et_registerAccount.setHint(R.string.phone_number);
				btn_registerCountryCode.setVisibility(View.VISIBLE);
				iv_registerSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_email_login));
			}
			break;
		case R.id.iv_loginSwitch:
			if(loginWay == LoginActivity.LOGIN_WAY_PHONE){
				loginWay = LoginActivity.LOGIN_WAY_EMAIL;
				et_loginAccount.setHint(R.string.email);
				btn_loginCountryCode.setVisibility(View.GONE);
				iv_loginSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_phone_login));
			}else if(loginWay == LoginActivity.LOGIN_WAY_EMAIL){
				loginWay = LoginActivity.LOGIN_WAY_PHONE;
				et_loginAccount.setHint(R.string.phone_number);
				btn_loginCountryCode.setVisibility(View.VISIBLE);
				iv_loginSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.icon_email_login));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the login form, with a country code of "+86" converted to "0086". It requires a
	 * non-empty account and password, then shows the spinner. The Runnable posted for 12 seconds
	 * dismisses the dialog even if no reply ever arrives; it runs on handler without going through
	 * handleMessage.
	 */
	private void login() {
		String countryCode = btn_loginCountryCode.getText().toString();
		countryCode = countryCode.replace("+", "00");
		String phone = et_loginAccount.getText().toString().trim();
		String pwd = et_loginPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {

			Toast.makeText(LoginActivity.this, getResources().getString(R.string.account_or_pwd_cant_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!LoginActivity.this.isDestroyed()) {
					progressDialog.dismiss();
				}
			}
		}, 12 * 1000);

		// Phone mode joins code and number with a hyphen, for example "0086-13800000000"; email
		// mode sends the trimmed text unchanged.
		if (loginWay == LOGIN_WAY_PHONE) {
			login(countryCode + "-" + phone, pwd);
		} else {
			login(phone, pwd);
		}
	}

	private void register() {
		String countryCode = btn_registerCountryCode.getText().toString();
		countryCode = countryCode.replace("+", "00");
		String phone = et_registerAccount.getText().toString().trim();
		String verificationCode = et_registerCode.getText().toString().trim();//  验证码
		String pwd = et_registerPwd.getText().toString().trim();

		// Only the password format is checked before sending. The dialog is then dismissed by
		// handleMessage when the registration reply arrives.
		if(!pwdFormat(pwd)){
			Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();

		if(registerWay == LOGIN_WAY_PHONE){
			registerBySmsCode(countryCode +"-"+ phone, pwd, verificationCode);
		}else{
			registerBySmsCode(phone, pwd, verificationCode);
		}
	}

	/**
	 * Queues a registration request with what 2, matching case 2 in register_network_handle. The
	 * account goes under "phone" or "userEmail" according to registerWay, alongside "userpwd" and
	 * "smsCode".
	 */
	public void registerBySmsCode(String phoneNUm, String pwd,String smsCode){
		Message message = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.what=2;
		message.obj = register_network_handle;
		message.setData(new Bundle());
		if(registerWay == LOGIN_WAY_PHONE){
			message.getData().putString("phone", phoneNUm);
		}else{
			message.getData().putString("userEmail", phoneNUm);
		}
		message.getData().putString("userpwd", pwd);
		message.getData().putString("smsCode", smsCode);
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
	}

	private void getSmsCode(){
		String countryCode = btn_registerCountryCode.getText().toString();
		String phone = et_registerAccount.getText().toString();
		countryCode = countryCode.replace("+", "00");
		// The raw, untrimmed text is checked for emptiness. The countdown starts before the
		// request is queued, so the button is locked even if the request later fails.
		if (TextUtils.isEmpty(phone) ) {
			Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();

		} else { // 发送验证码；
			startDownTimer();
			if(registerWay == LOGIN_WAY_PHONE){
				getSmsCode(countryCode +"-"+ phone,"0");
			}else{
				getSmsCode(phone,"0");
			}
		}
	}
	/**
	 * Starts a 60-second countdown with one tick per second, disabling the code button meanwhile.
	 * For example, a tick with 45000 ms left shows 45 followed by the seconds string. A second
	 * call while a timer exists returns at once.
	 */
	protected void startDownTimer() {
		if (downTimer != null) {
			return;
		}
		downTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn_registerGetCode.setText((millisUntilFinished / 1000)
						+ getResources().getString(R.string.second));
			}

			@Override
			public void onFinish() {
				btn_registerGetCode.setText(getResources().getString(R.string.Get_verification_code));
				btn_registerGetCode.setEnabled(true);
				// Clearing the field lets the next request create a fresh timer.
				downTimer = null;
			}
		};
		btn_registerGetCode.setEnabled(false);
		downTimer.start();
	}

	/**
	 * Queues a verification-code request: what 1 with "phone", or what 6 with "userEmail",
	 * matching cases 1 and 6 in register_network_handle. Language 1 sends reqType "cn_zc" and
	 * every other language sends "en_zc".
	 */
	public void getSmsCode(String phone, String packType) {

		Message message = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
		message.setData(new Bundle());
		message.obj = register_network_handle;
		if(registerWay == LOGIN_WAY_PHONE){
			message.getData().putString("phone", phone);
			message.what=1;
		}else{
			message.getData().putString("userEmail", phone);
			message.what=6;
		}
		if (MyApplication.mLanguageUtils.getLanguage() == 1) {
			message.getData().putString("reqType",  "cn_zc");
		} else {
			message.getData().putString("reqType", "en_zc");
		}
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);

	}

	private void getCountryCode(){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; a non-empty "account" extra prefills the
		// login account field.
		if(resultCode == RESULT_OK && requestCode == 0){
			String account = data.getStringExtra("account");
			if(!TextUtils.isEmpty(account)){
				et_loginAccount.setText(account);
			}

		}
	}

	private boolean pwdFormat(String pwd){
       // The first character must be a letter or digit, followed by 5 to 16 word characters
       // (letters, digits, underscore), for 6 to 17 in all. For example, "a12345" passes, "abc12"
       // is too short, and "_abcde" fails on its first character.
       String regPwd = "^[a-zA-Z0-9]\\w{5,16}$";
		Pattern pwdPattern = Pattern.compile(regPwd);
		Matcher matcher = pwdPattern.matcher(pwd);
		return matcher.matches();
	}

	/**
	 * Queues a login with what 3, matching case 3 in network_handle. The phone or userEmail key
	 * follows loginWay at send time, which showResult sets from registerWay when login follows a
	 * registration.
	 */
	public void login(String phone, String pwd) {
		Message message = new Message();
		message.setData(new Bundle());
		message.what=3;
		if (loginWay == LOGIN_WAY_PHONE) {
			message.getData().putString("phone", phone);
		}else{
			message.getData().putString("userEmail", phone);
		}
		message.getData().putString("userpwd", pwd);
		message.obj = network_handle;
		MyApplication.handlerThread.getNetworkHandler().sendMessage(message);
	}
	/**
	 * Handles replies to the verification-code and registration requests. It sends result strings
	 * with what left at 0, so showResult treats them as registration-side.
	 */
	ZallelinHandlerThread.MyRunnable register_network_handle = new ZallelinHandlerThread.MyRunnable() {

		@Override
		public void Run(Bundle data) {
			int request_code = data.getInt("request_code");
			HttpReturn httpreturn = (HttpReturn) data.getSerializable("http_return");
			// With no HttpReturn, the string "error" is sent so the user sees the timeout toast.
			if (httpreturn == null) {
				Message msg = handler.obtainMessage();
				msg.obj = "error";
				handler.sendMessage(msg);
				return;
			}
            switch (request_code) {
                // A code of 1 means the code was sent, and nothing is shown. Any other code is
                // forwarded to showResult.
                case 1: {//手机验证码
                    int msgCode = httpreturn.getMsgCode();
                    if (msgCode == 1) {
                        break;
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = msgCode + "";
                        handler.sendMessage(msg);
                    }

                    break;
                }
                // The registration code is always forwarded, and a "1" makes showResult log in
                // with the same credentials.
                case 2: {  //  注册;
                    int msgCode2 = httpreturn.getMsgCode();
                    Message msg = handler.obtainMessage();
                    msg.obj = msgCode2 + "";
                    handler.sendMessage(msg);

                    break;
                }case 6:{
					// The email-code reply follows the same rule as case 1: it is silent on
					// success and forwards any other code.
					int msgCode = httpreturn.getMsgCode();
					if (msgCode == 1) {
						break;
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = msgCode + "";
						handler.sendMessage(msg);
					}

					break;
				}
            }

        }

	};

	/**
	 * Handles login replies (case 3) and the third-party routing step (case 5). Case 5 is reached
	 * only through the direct call in ShareSuccess.
	 */
	ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {

			@Override
			public void Run(Bundle data) {
				int request_code = data.getInt("request_code");
				HttpReturn httpreturn = (HttpReturn)data.getSerializable("http_return");
				// Code 5 arrives without an HttpReturn, so it is exempt from the "error" reply.
				if(httpreturn==null && request_code!=5){
					Message msg = handler.obtainMessage();
					msg.obj = "error";
					handler.sendMessage(msg);
					return;
				}
				switch (request_code) {
				case 3://登陆
					// On code 1 the data string is stored as the user id. The code is then
					// forwarded with what 1 in every case, so showResult handles success and
					// failure.
					int msgCode = httpreturn.getMsgCode();
					if(msgCode==1){
						saveUserInfo(httpreturn.getData());
					}
					Message msg1 = handler.obtainMessage();
					msg1.obj = msgCode+"";
					msg1.what=1;
					handler.sendMessage(msg1);
					break;
				case 5://第三方登录
					// This uses the same isFirstNew routing as account login, but the loginType is
					// written by ShareSuccess, not here.
					boolean isFirstNew = spUtils.getSpBoolean(isFirst);
					if(!isFirstNew){
						Intent intent = new Intent(LoginActivity.this,SetUserInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(LoginActivity.this,MainFragmentActivity.class);
						startActivity(intent);
					}

					break;
				}
			}
		};

	
	/**
	 * Stores the data string returned by login, unchanged, under the user_id preference key.
	 */
	protected void saveUserInfo(String data) {
		spUtils.setSpString(userId, data);
	}


}
