/*
 * Runs a password-reset form in a fullscreen, bottom-anchored window that leaves with a dialog
 * exit animation. A valid phone number enables the code button, which posts the number to
 * "User/userGetPassCode" through its own request object. On success it starts a 60-second
 * countdown on that button. The reset button validates the fields, then posts phone, code, real
 * name and ID card to "User/userGetPass" through the inherited request object; success stops the
 * countdown and shows the server message. Both replies are parsed into an AppsArticle in a
 * background callback, and error 0 means success.
 */
package com.qualador.shell.qualador.activity.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

public class CCSessionForgetPasswordActivity extends AppsRootActivity {

	private EditText phoneEditText;
	private EditText trueNameEditText;
	private EditText idCardEditText;
	private EditText codeEditText;
	private Button codeButton;
	private Button forgetButton;
	private static int screenHeight;

	/**
	 * Kept apart from the inherited httpRequest so a pending code request and a pending reset each
	 * have their own isLoading guard and don't block each other.
	 */
	private AppsHttpRequest codeHttpRequest;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_session_forget_password);
		
		codeHttpRequest = new AppsHttpRequest(this);
		// 添加返回功能
		initBackListener(false);
		// 初始化组件
		initView();
		// 添加监听
        initListener();
    }
	
	private void initView() {
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Full width plus BOTTOM gravity pins the window to the bottom edge, matching the dialog
		// exit animation used in finish().
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(lp);

		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
		trueNameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.trueNameEditText);
		idCardEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.idCardEditText);
		codeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.codeEditText);
		codeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.codeButton);
		forgetButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.forgetButton);
	}
	
	private void initListener() {
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checked on every keystroke: a number passing AppsCommonUtil.matchPhone
				// enables the code button, anything else, including an empty field, disables it.
				String phone = phoneEditText.getText().toString().trim();

				if (AppsCommonUtil.matchPhone(phone)) {
					codeButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_round_green_bg_selector);
					codeButton.setEnabled(true);
					codeButton.setClickable(true);
				} else {
					codeButton.setBackgroundResource(R.drawable.apps_base_session_round_drakgray_shap3);
					codeButton.setEnabled(false);
					codeButton.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 禁用控件一段时间
				AppsCommonUtil.disableViewForAWhile(v, 1000);
				if (v == codeButton) {
					String phone = phoneEditText.getText().toString().trim();
					getCode(phone);
				} else if (v == forgetButton) {
					check();
				}
			}
		};
		codeButton.setOnClickListener(listener);
		forgetButton.setOnClickListener(listener);
	}
	
	private void check() {
		String phone = phoneEditText.getText().toString().trim();
		String trueName = trueNameEditText.getText().toString().trim();
		String idCard = idCardEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure, so only one toast shows; e.g.
		// a valid phone with an empty code reports the missing code even when name and ID card are
		// also empty.
		if (AppsCommonUtil.stringIsEmpty(phone)) {
			AppsToast.toast(this, "请输入手机号码");
		} else if (!AppsCommonUtil.matchPhone(phone)) {
			AppsToast.toast(this, "手机号码不正确");
		} else if (AppsCommonUtil.stringIsEmpty(code)) {
			AppsToast.toast(this, "请输入验证码");
		} else if (AppsCommonUtil.stringIsEmpty(trueName)) {
			AppsToast.toast(this, "请输入真实姓名");
		} else if (AppsCommonUtil.stringIsEmpty(idCard)) {
			AppsToast.toast(this, "请输入身份证号码");
		} else if (!AppsCommonUtil.matchIdCard(idCard)) { 
			AppsToast.toast(this, "身份证格式不正确");
		} else {
			submit(phone, trueName, idCard, code);
		}
	}

	private void submit(String phone, String trueName, String idCard, String code) {
		// 如果还在加载中
		if (httpRequest.isLoading())
			return;
		// 显示加载动画
		showLoading2(this, "发送中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("trueName", trueName);
		params.put("cardId", idCard);
		params.put("code", code);
		params.put("app", AppsDeviceUtil.getInstance().getPlatform());
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest appsHttpRequest, String action, final String json, String cacheKey) {
				// 把string转成vo
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toArticle(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						// 弹性容错机制,防止解析json出错导致应用崩溃
						try {
							if (obj != null) {
								AppsArticle article = (AppsArticle) obj;
								// error等于0,提交成功
								int errorId = AppsCommonUtil.objToInt(article.getError());
								if (errorId == 0) {
									// The countdown is stopped first so the code button is usable
									// again, then the message is shown.
									stopCount();
									showBackAlert(article.getMsg(), "确定");
								} else {
									// A non-zero error shows the server message and keeps
									// everything typed.
									AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, article.getMsg());
								}
							} else {
								AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, "获取失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 隐藏遮罩层
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest appsHttpRequest, String action, String cacheKey) {
				// 隐藏遮罩层
				stopLoading2();
				AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, "获取失败，请检查网络");
			}
		}, "User/userGetPass", params, "User/userGetPass");
	}

	private void getCode(String phone) {
		// 如果还在加载中
		if (codeHttpRequest.isLoading())
			return;
		// 显示加载动画
		showLoading2(this, "发送中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("app", AppsDeviceUtil.getInstance().getPlatform());
		codeHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest appsHttpRequest, String action, final String json, String cacheKey) {
				// 把string转成vo
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toArticle(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {

					@Override
					public void callback(Object obj) {
						// 弹性容错机制,防止解析json出错导致应用崩溃
						try {
							if (obj != null) {
								AppsArticle article = (AppsArticle) obj;
								// error等于0,提交成功
								int errorId = AppsCommonUtil.objToInt(article.getError());
								if (errorId == 0) {
									// The countdown starts only after the server accepts; a
									// non-zero error leaves the button as it was so the user can
									// retry.
									showAlert(article.getMsg(), "确定");
									startCount();
								} else {
									AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, article.getMsg());
								}
							} else {
								AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, "发送失败,请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 隐藏遮罩层
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest appsHttpRequest, String action, String cacheKey) {
				// 隐藏遮罩层
				stopLoading2();
				AppsToast.toast(CCSessionForgetPasswordActivity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
			}
		}, "User/userGetPassCode", params, "User/userGetPassCode");
	}

	  /**
	   * Seconds left on the countdown; decremented in doUpdate and read in handleMessage.
	   */
	  private int count  = 0;
	  public void startCount() {
		  // startUpdate(true, ...) is paired with the startUpdate(false, 0, 0) calls in stopCount
		  // and the handler, which turn the same updates off; meanwhile the button is disabled and
		  // reads "60s".
		  startUpdate(true, 1000, 1000);
	      count = 60;
		  codeButton.setEnabled(false);
		  codeButton.setText(count + "s");
	  }
	  
	  public void stopCount() {
		  // Resets count to 60 and stops the updates, so a later startCount begins a fresh
		  // countdown.
		  count = 60;
		  codeButton.setText("验证码");
		  codeButton.setEnabled(true);
		  startUpdate(false, 0, 0);
	  }
	  
	  @Override
	  public void doUpdate() {
		  // Only decrements and hands off to the handler; the button text is changed in
		  // handleMessage, not here.
		  count--;
		  handler.sendMessage(new Message());
	  }
	  
	  /**
	   * Created during field initialization with no looper argument, so messages run on the thread
	   * that built the activity. Each message shows the seconds left, e.g. count 59 gives "59s".
	   * At 0 it restores the label, re-enables the button and turns the updates off.
	   */
	  final Handler handler = new Handler() {
	      public void handleMessage(Message msg) {
			codeButton.setText(count+"s");
			if(count==0){
				codeButton.setText("获取验证码");
				codeButton.setEnabled(true);
				// 关闭计时
				startUpdate(false, 0, 0);
			}
	      }
	  };
	  
	  // 返回动画
	  @Override
	  public void finish() {
		  super.finish();
		  // Called right after super.finish() to replace the default transition: no enter
		  // animation, and dialog_exit for this window.
		  this.overridePendingTransition(0, R.anim.dialog_exit);
	  }
}
