/*
 * Settings screen where one click listener routes six rows to these actions: password change, an
 * update check, two web pages, the member profile and logout. The update check caches the latest
 * download URL and version in fields, so later taps on the update row skip the network and go
 * straight to the confirm dialog. Logout posts the user id and token and parses the reply off the
 * UI thread. On error 0 it clears the local session, logs out through DemoHelper, cancels
 * notifications, broadcasts RECEIVE_LOGOUT_NOTIFICATION and finishes with RESULT_OK. httpRequest
 * comes from AppsRootActivity; its isLoading check drops a second logout while one is in flight.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.DemoHelper;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;

import java.util.HashMap;
import java.util.Map;

public class CCSessionSettingActivity extends AppsRootActivity{
	
	private RelativeLayout menuLayout1,menuLayout2,menuLayout3,menuLayout4,menuLayout5,exitLayout;
	private TextView versionTextView;
	/**
	 * Filled only by the checkVersion callback and empty until then; an empty latestUrl makes the
	 * update row run a fresh check instead of showing the dialog.
	 */
	private String latestUrl,latestVersion;
	/**
	 * Read only inside the click handler, so it is set by the time any row can be tapped even
	 * though the listeners are attached first.
	 */
	private AppsArticle member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_setting);
		initBackListener(false);
		setNavigationBarTitle("设置");
		initView();
		initListener();
		member=AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
	}
	
	private void initView(){
		menuLayout1=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.menuLayout1);
		menuLayout2=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.menuLayout2);
		menuLayout3=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.menuLayout3);
		menuLayout4=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.menuLayout4);
		menuLayout5=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.menuLayout5);
		exitLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.exitLayout);
		versionTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.versionTextView);
		
		// Starting label built from the app_version resource; checkVersion replaces it once a
		// non-empty download URL comes back.
		versionTextView.setText("V"+getResources().getString(R.string.app_version));
	}
	
	private void initListener(){
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are told apart by identity against the stored views, so a view not in this
				// chain does nothing.
				if(v==menuLayout1){
					Intent intent=new Intent(CCSessionSettingActivity.this,CCSessionUpdatPasswordActivity.class);
					CCSessionSettingActivity.this.startActivity(intent);
				}else if(v==menuLayout2){
					// The first tap runs a check that shows the dialog itself; later taps reuse
					// the cached URL and version.
					if(AppsCommonUtil.stringIsEmpty(latestUrl)){
						checkVersion(true);
					}else{
						download(latestUrl,latestVersion);
					}
				}else if(v==menuLayout3){
					String about=AppsApplication.getInstance(CCSessionSettingActivity.this).getAbout();
					Intent intent=new Intent(CCSessionSettingActivity.this,CCWebHtmlActivity.class);
					intent.putExtra("url", about);
					intent.putExtra("title", "关于我们");
					CCSessionSettingActivity.this.startActivity(intent);
				}else if(v==menuLayout4){
					String xieyi=AppsApplication.getInstance(CCSessionSettingActivity.this).getXieyi();
					Intent intent=new Intent(CCSessionSettingActivity.this,CCWebHtmlActivity.class);
					intent.putExtra("url", xieyi);
					intent.putExtra("title", "用户协议");
					CCSessionSettingActivity.this.startActivity(intent);
				}else if(v==menuLayout5){
					// Status "3" or "2" opens the member data screen, titled by type: 1 gives the
					// personal title and any other value the institution title. Every other status
					// opens the edit screen.
					if("3".equals(member.getUserStatus())|"2".equals(member.getUserStatus())){
						int type=AppsCommonUtil.objToInt(member.getType());
						Intent intent=new Intent(CCSessionSettingActivity.this,CCSessionMemberDataActivity.class);
						intent.putExtra("title",(type==1)?"个人信息":"机构信息");
						CCSessionSettingActivity.this.startActivity(intent);
					}else{
						Intent intent=new Intent(CCSessionSettingActivity.this,CCSessionMemberEditActivity.class);
						CCSessionSettingActivity.this.startActivity(intent);
					}
				}else if(v==exitLayout){
					logout();
				}
			}
		};
		menuLayout1.setOnClickListener(listener);
		menuLayout2.setOnClickListener(listener);
		menuLayout3.setOnClickListener(listener);
		menuLayout4.setOnClickListener(listener);
		menuLayout5.setOnClickListener(listener);
		exitLayout.setOnClickListener(listener);
	}
	
	/**
	 * show turns on the loading indicator and the update dialog; with show false the check only
	 * updates the cached fields and the label.
	 */
	public void checkVersion(final boolean show){
		if (show) {
			showLoading2(this, "检测中...");
		}
		AppsPushBand.getInstance(CCSessionSettingActivity.this).checkVersion(new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object t) {
				// A null result ends loading and leaves the cached URL and version untouched.
				if (t == null) {
					stopLoading2();
					return;
				}
				Map<String, Object> map = (Map<String, Object>) t;
				// Without a "version" key nothing changes. With one, both fields are overwritten
				// even when the download URL is empty, and that empty URL makes the next tap check
				// again.
				if (map.get("version") != null) {
					String version = AppsCommonUtil.objToString(map.get("version"));
					String url = AppsCommonUtil.objToString(map.get("download"));
					CCSessionSettingActivity.this.latestUrl=url;
					CCSessionSettingActivity.this.latestVersion=version;
					if(!AppsCommonUtil.stringIsEmpty(url)){
						versionTextView.setText("检测到最新版本: V"+version);
					}
					if (show) {
						// An empty URL returns early inside download, so no dialog appears.
						download(url,version);
					}
				}
				if (show) {
					stopLoading2();
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation; the positive button hands the URL to the system with ACTION_VIEW
	 * rather than downloading it in-app.
	 */
	public void download(String url,String version) {
		if(AppsCommonUtil.stringIsEmpty(url)){
			return;
		}
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("检测到新版本，是否更新?");
			builder.setPositiveButton("更新版本", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	
	public void logout() {
		// Drops the tap while a request is still in flight, so logout cannot be posted twice.
		if (httpRequest.isLoading()) {
			return;
		}
		showLoading2(CCSessionSettingActivity.this, "退出中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",AppsSessionCenter.getCurrentMemberId(CCSessionSettingActivity.this));
		params.put("token",AppsSessionCenter.getCurrentMemberIdKey(CCSessionSettingActivity.this));
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpReq, String path, final String json, String tag) {
				// The JSON parse runs in the background callback, and its result is passed to the
				// foreground callback that touches the UI.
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
								// Error 0 means success; any other code shows the server's msg
								// text.
								int error = AppsCommonUtil.objToInt(article.getError());
								if (error == 0) {
									// Local session state is cleared first; the result,
									// notification cleanup and broadcast follow before finish
									// closes the screen.
									AppsSessionCenter.logout(getApplicationContext());
									DemoHelper.getInstance().logout(false, null);
									setResult(RESULT_OK,getIntent());
									
			        				AppsCommonUtil.cancelAllNotifications(getApplicationContext());
									Intent intent=new Intent();
									intent.setAction("RECEIVE_LOGOUT_NOTIFICATION");
									// The broadcast lets other live components react to the
									// logout.
									sendBroadcast(intent);
									finish();
								} else {
									AppsToast.toast(CCSessionSettingActivity.this, Toast.LENGTH_SHORT, article.getMsg());
								}
							} else {
								AppsToast.toast(CCSessionSettingActivity.this, Toast.LENGTH_SHORT, "退出失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}  
						// Placed after the try block so the loader is hidden even when handling
						// the reply throws.
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpReq, String path, String tag) {
				// A transport failure leaves the session intact and only hides the loader and
				// shows a network hint.
				stopLoading2();
				AppsToast.toast(CCSessionSettingActivity.this, Toast.LENGTH_SHORT, "退出失败，请检查网络");
			}
		}, "Cuicui/userLogout", params, "Cuicui/userLogout");
	}
}
