/*
 * Runs a phone-and-password login screen. check validates the input and hides the keyboard, then
 * login posts the credentials with device and location details to "User/userLogin". The reply is
 * parsed off the UI thread, and an error code of 0 stores the returned member id, token, type, Hx
 * password, the entered password and the phone in AppsSessionCenter before loginDone runs.
 * loginDone initialises user data, broadcasts "RECEIVE_LOGIN_NOTIFICATION", then after 500 ms logs
 * into Hx and finishes with RESULT_OK. The other buttons open registration, password reset, the
 * about page or the dialer, and a registration that returns a phone number refills the phone
 * field.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.jpush.android.api.JPushInterface;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;

import java.util.HashMap;
import java.util.Map;

public class CCSessionLoginActivity extends AppsRootActivity
{
	private EditText phoneEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private Button registerButton;
	private Button aboutButton;
	private Button forgetButton;
	private Button callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_session_login);
		initBackListener(false);
		initView();
		initListener();
	}

	private void initView()
	{
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.phoneEditText);
		passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(
				this, R.id.passwordEditText);
		loginButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.loginButton);
		registerButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.registerButton);
		forgetButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.forgetButton);
		aboutButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.aboutButton);
		callButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.callButton);

		// Prefills the phone saved by setCurrentUser on the last successful login, so a returning
		// user normally only types the password.
		phoneEditText
				.setText(AppsSessionCenter.getCurrentUser(CCSessionLoginActivity.this));

	}

	private void initListener()
	{
		// One listener serves all five buttons and tells them apart by comparing the clicked view
		// with the fields, so initView must run before initListener or every comparison fails
		// against null.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 1s防抖
				AppsCommonUtil.disableViewForAWhile(v, 1000);

				if (v == loginButton)
				{
					check();
				}
				else if (v == registerButton)
				{
					Intent intent = new Intent(CCSessionLoginActivity.this,
							CCSessionRegisterStep1Activity.class);
					intent.putExtra("fromLogin", true);
					// Request code 100 is the value onActivityResult matches to read the phone
					// returned by registration, so both must change together.
					startActivityForResult(intent, 100);
				}
				else if (v == forgetButton)
				{
					Intent intent = new Intent(CCSessionLoginActivity.this,
							CCSessionForgetPasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.dialog_enter, 0);
				}
				else if (v == aboutButton)
				{
					String url = AppsApplication.getInstance(
							CCSessionLoginActivity.this).getAbout();
					Intent intent = new Intent(CCSessionLoginActivity.this,
							CCWebHtmlActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "关于我们");
					startActivity(intent);
				}

				else if (v == callButton)
				{
					// ACTION_DIAL only opens the dialer with the service number filled in; the
					// user still has to place the call.
					Uri uri = Uri.parse("tel:"
							+ AppsCommonUtil.getString(
									CCSessionLoginActivity.this,
									R.string.service_tel));
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			}
		};

		loginButton.setOnClickListener(onClickListener);
		registerButton.setOnClickListener(onClickListener);
		forgetButton.setOnClickListener(onClickListener);
		aboutButton.setOnClickListener(onClickListener);
		callButton.setOnClickListener(onClickListener);
	}

	/**
	 * 校验登录参数
	 **/
	public void check()
	{

		// 获取手机、密码
		String phone = phoneEditText.getText().toString().trim();
		// Both inputs are trimmed, so surrounding spaces never count toward the 6–12 password
		// length.
		String password = passwordEditText.getText().toString().trim();

		// 校验手机号码
		if (AppsCommonUtil.stringIsEmpty(phone))
		{
			AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入手机号码");
			return;
		}
		else if (!AppsCommonUtil.matchPhone(phone))
		{
			AppsToast.toast(this, Toast.LENGTH_SHORT, "手机格式不正确");
			return;
		}

		// Password checks run only once the phone has passed, and each failure toasts and returns,
		// so only the first problem is reported; for example "12345" has 5 characters and fails
		// matchLength(password, 6, 12).
		if (AppsCommonUtil.stringIsEmpty(password))
		{
			AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入密码");
			return;
		}

		else if (!AppsCommonUtil.matchLength(password, 6, 12))
		{
			AppsToast.toast(this, Toast.LENGTH_SHORT, "密码必须在6~12位");
			return;
		}

		// 隐藏键盘
		AppsCommonUtil.hideKeyboard(getApplicationContext(),
				phoneEditText.getWindowToken());
		AppsCommonUtil.hideKeyboard(getApplicationContext(),
				passwordEditText.getWindowToken());

		// 登录
		login(phone, password);
	}

	/**
	 * 登录
	 **/
	public void login(final String phone, final String password)
	{
		// Returns silently while the shared httpRequest is still loading, so repeated taps cannot
		// send a second login at the same time.
		if (httpRequest.isLoading())
			return;

		// This loading indicator is dismissed by stopLoading2 in both the finish callback and the
		// failure callback.
		showLoading2(this, "验证中...");

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("app", AppsDeviceUtil.getInstance().getPlatform());

		String latitude = (String) AppsLocalConfig.readConfig(
				getApplicationContext(), "UserLocationLatitude", "0.0",
				AppsLocalConfig.TYPE_STRING);
		String longitude = (String) AppsLocalConfig.readConfig(
				getApplicationContext(), "UserLocationLongitude", "0.0",
				AppsLocalConfig.TYPE_STRING);
		// These three values stay empty strings if reading Build throws, and they are still sent
		// as empty parameters.
		String systemName = "";
		String model = "";
		String system = "";
		try
		{
			Settings.Secure.getString(
					this.getContentResolver(), Settings.Secure.ANDROID_ID);
			model = android.os.Build.MODEL;
			systemName = android.os.Build.VERSION.RELEASE;
			system = android.os.Build.VERSION.SDK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		params.put("version",
				AppsCommonUtil.getString(this, R.string.app_version));
		params.put("token",
				AppsDeviceUtil.getInstance().getIMEI(CCSessionLoginActivity.this));
		params.put("platform", AppsDeviceUtil.getInstance().getPlatform());
		params.put("system", system);
		params.put("systemName", systemName);
		params.put("model", model);
		params.put("mobileId", JPushInterface.getRegistrationID(this));
		
		AppsLog.e("==mobildeId==", "|" + JPushInterface.getRegistrationID(this));

		// Coordinates are sent only when both parse to non-zero; for example latitude "31.2" with
		// the default longitude "0.0" sends neither, and text that objToDouble cannot parse falls
		// back to 0 and is dropped the same way.
		if (AppsCommonUtil.objToDouble(latitude, 0d) != 0.0
				&& AppsCommonUtil.objToDouble(longitude, 0d) != 0.0)
		{
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}
		

		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener()
		{
			// Parsing the JSON runs in the background callback, and AppsSynCallback.call hands its
			// return value to the foreground callback as data for the UI update.
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					final String action, final String json, String key)
			{
				// 在后台进行数据解析
				AppsSynCallback.BackgroundCallback bc = new AppsSynCallback.BackgroundCallback()
				{
					@Override
					public Object callback()
					{
						// A null result here sends the foreground callback to the generic "登录失败"
						// toast.
						return AppsArticle.toArticle(json);
					}
				};

				// 在前台进行界面更新
				AppsSynCallback.ForegroundCallback fc = new AppsSynCallback.ForegroundCallback()
				{
					@Override
					public void callback(Object data)
					{
						try
						{
							if (data != null)
							{
								AppsArticle article = (AppsArticle) data;
								int error = AppsCommonUtil
										.objToInt(article.getError());
								// Only an error value of 0 counts as success; any other value
								// shows the server's msg text instead.
								if (error == 0)
								{
									AppsArticle dataArticle = article
											.getData();
									String memberId = dataArticle.getUserId();
									String memberIdKey = dataArticle.getToken();
									String userType = dataArticle.getUserType();
									String hxpassword = dataArticle.getHxPassword();
									
									// 存储本地数据
									AppsSessionCenter
											.setCurrentMemberId(
													CCSessionLoginActivity.this
															.getApplicationContext(),
													memberId);
									AppsSessionCenter
											.setCurrentMemberIdKey(
													CCSessionLoginActivity.this
															.getApplicationContext(),
													memberIdKey);
									AppsSessionCenter
									.setCurrentMemberType(
											CCSessionLoginActivity.this
													.getApplicationContext(),
											userType);
									AppsSessionCenter
									.setCurrentMemberHxPassword(
											CCSessionLoginActivity.this
													.getApplicationContext(),
											hxpassword);
									
									
									// Saves the entered password with the remember flag set to
									// true, next to the phone stored just below.
									AppsSessionCenter
											.setRemember(
													CCSessionLoginActivity.this
															.getApplicationContext(),
													password, true);
									AppsSessionCenter
											.setCurrentUser(
													CCSessionLoginActivity.this
															.getApplicationContext(),
													phone);
									// The login flag is written last, after every session value,
									// so loginDone reads a complete session when it fetches the
									// member id and Hx password.
									AppsSessionCenter
											.setIsLogin(
													CCSessionLoginActivity.this
															.getApplicationContext(),
													"" + phone, true);

									loginDone();
								}
								else
								{
									AppsToast.toast(
											CCSessionLoginActivity.this,
											Toast.LENGTH_SHORT,
											article.getMsg());
								}
							}
							else
							{
								AppsToast.toast(CCSessionLoginActivity.this,
										Toast.LENGTH_SHORT, "登录失败");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// Placed outside the try block, so the loading indicator is dismissed even
						// when parsing or storing the session throws.
						stopLoading2();
					}
				};

				AppsSynCallback.call(bc, fc);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key)
			{
				// A failed request only dismisses the loader and asks the user to check the
				// network; no session data is written.
				stopLoading2();
				AppsToast.toast(CCSessionLoginActivity.this,
						Toast.LENGTH_SHORT, "登录失败，请检查网络");
			}
		}, "User/userLogin", params, "User/userLogin");
	}

	public void loginDone()
	{
		// 初始化用户数据
		AppsApplication.getInstance(this).initUserData(
				AppsSessionCenter.getCurrentMemberId(CCSessionLoginActivity.this),
				true,
				null);

		// The Hx login, the result and finish run 500 ms later on this Handler, while the
		// user-data setup above and the broadcast below happen immediately.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				// 登录环信
				AppsApplication
						.getInstance(CCSessionLoginActivity.this)
						.hxLogin(
								AppsSessionCenter
										.getCurrentMemberId(CCSessionLoginActivity.this),
								AppsSessionCenter
										.getCurrentMemberHxPassword(CCSessionLoginActivity.this));

				// Passes back the launching intent with RESULT_OK so that a screen that started
				// this one for a result learns that the login succeeded.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}, 500);
		// Sent before the delayed runnable fires, so receivers hear of the login about 500 ms
		// before this screen closes.
		Intent notificaIntent =new Intent();
		notificaIntent.setAction("RECEIVE_LOGIN_NOTIFICATION");   
        sendBroadcast(notificaIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only a successful result with request code 100 from registration is handled; every other
		// result is ignored.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 100)
			{
				String phone = "";
				if (data.getExtras() != null
						&& data.getExtras().get("phone") != null)
				{
					phone = data.getExtras().getString("phone");
				}

				// An empty phone, whether from missing extras or a missing "phone" key, closes
				// this screen; otherwise the new phone is filled in and the password cleared for a
				// fresh login.
				if (AppsCommonUtil.stringIsEmpty(phone))
				{
					finish();
				}
				else
				{
					phoneEditText.setText(phone);
					passwordEditText.setText("");
				}
			}
		}
	}

}
