/*
 * Password change screen: the submit button runs check, which validates the trimmed old, new and
 * confirm fields and toasts the first rule that fails. When all rules pass, submit posts the user
 * id, token, the three passwords and the platform name to Cuicui/editPassword. The reply is parsed
 * off the UI thread; error 0 shows a success toast and closes the screen after 500 ms, and any
 * other code shows the server message.
 */
package com.qualador.shell.qualador.activity.session;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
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

public class CCSessionUpdatPasswordActivity extends AppsRootActivity{
	
	private EditText passwordEditTextView,newPasswordEditTextView,secoundPasswordEditTextView;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_update_password);
		initBackListener(false);
		setNavigationBarTitle("修改密码");
		initView();
		initListener();
	}
	
	private void initView(){
		passwordEditTextView=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditTextView);
		newPasswordEditTextView=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.newPasswordEditTextView);
		secoundPasswordEditTextView=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.secoundPasswordEditTextView);
		submitButton=AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton);
	}
	
	private void initListener(){
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v==submitButton){
					check();
				}
			}
		};
		submitButton.setOnClickListener(listener);
	}
	
	/**
	 * Rules run in a fixed order and stop at the first failure. For example, a new password
	 * "12345" with an empty confirm field gets the length message, because matchLength(npwd, 6,
	 * 12) is tested before the confirm field.
	 */
	private void check(){
		String pwd=this.passwordEditTextView.getText().toString().trim();
		String npwd=this.newPasswordEditTextView.getText().toString().trim();
		String spwd=this.secoundPasswordEditTextView.getText().toString().trim();
		if(AppsCommonUtil.stringIsEmpty(pwd)){
			AppsToast.toast(CCSessionUpdatPasswordActivity.this,"请输入旧密码");
			return;
		}else if(AppsCommonUtil.stringIsEmpty(npwd)){
			AppsToast.toast(CCSessionUpdatPasswordActivity.this,"请输入新密码");
			return;
		}else if(!AppsCommonUtil.matchLength(npwd,6,12)){
			AppsToast.toast(CCSessionUpdatPasswordActivity.this,"密码必须为6~12位");
			return;
		}else if(AppsCommonUtil.stringIsEmpty(spwd)){
			AppsToast.toast(CCSessionUpdatPasswordActivity.this,"请输入确认密码");
			return;
		}else if(!npwd.equals(spwd)){
			AppsToast.toast(CCSessionUpdatPasswordActivity.this,"两次输入密码不一致");
			return;
		}
		submit(pwd,npwd,spwd);
	}
	
	private void submit(String oldPassword,String newPassword,String secoundPassword){
		// Ignores the submit while a request is running, so repeated taps cannot send duplicate
		// changes.
		if (httpRequest.isLoading()) {
			return;
		}
		showLoading2(CCSessionUpdatPasswordActivity.this, "验证中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",AppsSessionCenter.getCurrentMemberId(CCSessionUpdatPasswordActivity.this));
		params.put("token",AppsSessionCenter.getCurrentMemberIdKey(CCSessionUpdatPasswordActivity.this));
		
		params.put("oldPassword",oldPassword);
		params.put("newPassword",newPassword); // 密码
		params.put("confirmPassword",secoundPassword); // 密码
		// The platform name from AppsDeviceUtil goes with the request as "app".
		params.put("app",AppsDeviceUtil.getInstance().getPlatform());
		
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpReq, String path, final String json, String tag) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					@Override
					public Object callback() {
						return AppsArticle.toArticle(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {

					@Override
					public void callback(Object t) {
						try {
							if (t != null) {
								AppsArticle article = (AppsArticle) t;
								int error = AppsCommonUtil.objToInt(article.getError());
								if (error == 0) {
									AppsToast.toast(CCSessionUpdatPasswordActivity.this, Toast.LENGTH_SHORT, "修改成功");
									
									
									// The Handler is created inside the foreground callback, so
									// finish runs on that thread's looper 500 ms later, after the
									// toast has appeared.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									},500);
								} else {
									AppsToast.toast(CCSessionUpdatPasswordActivity.this, Toast.LENGTH_SHORT, article.getMsg());
								}
							} else {
								AppsToast.toast(CCSessionUpdatPasswordActivity.this, Toast.LENGTH_SHORT, "修改失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}  
						// Runs after the try block, so the loader is hidden on success, on error
						// codes and when handling throws.
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpReq, String path, String tag) {
				// Transport failure only hides the loader and toasts; the fields keep their input
				// for a retry.
				stopLoading2();
				AppsToast.toast(CCSessionUpdatPasswordActivity.this, Toast.LENGTH_SHORT, "登录失败，请检查网络");
			}
		}, "Cuicui/editPassword", params, "Cuicui/editPassword");
		
	}
}
