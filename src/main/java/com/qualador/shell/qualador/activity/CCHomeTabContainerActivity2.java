/*
 * Hosts four child activities as tabs inside one screen, starting each child through the local
 * activity manager the first time it is picked and then only toggling which child's view is
 * visible. The tab clicks, the select-tab broadcast and onCreate all go through showView. showView
 * restyles the tab bar and forwards a pause to the tab left (previousCurrentTab) and a resume to
 * the tab entered (currentTab). The same forwarding follows the container's own onPause and
 * onResume. Launch extras can ask for a bond detail screen, a logout notice, or the login or
 * register screen. One second after creation it asks for the latest version and may offer an
 * update dialog that can exit the app when the update is forced.
 */
package com.qualador.shell.qualador.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.activity.base.AppsRootActivityGroup;
import apps.activity.base.AppsRootFragmentActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.service.AppsUpdateService;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.jpush.android.api.JPushInterface;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.bond.CCBondMainActivity;
import com.qualador.shell.qualador.activity.member.CCMemberMainActivity;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMeActivity;
import com.qualador.shell.qualador.activity.session.CCSessionRegisterActivity;

import java.util.Map;

/**
 * 首页容器tabhost选项容器
 * 
 */
public class CCHomeTabContainerActivity2 extends AppsRootActivityGroup {
	private LinearLayout bodyView;
	private ImageView oneImageView;
	private ImageView twoImageView;
	private ImageView threeImageView;
	private ImageView fourImageView;
	private LinearLayout one;
	private LinearLayout two;
	private LinearLayout three;
	private LinearLayout four;
	/**
	 * Index of the shown tab, 0 to 3, matching the cases of showView; each click listener sets it
	 * just before calling showView.
	 */
	private int flag = 0;
	private int previousFlag = 0;
	/**
	 * Id under which the shown tab's child was started in the local activity manager ("one" to
	 * "four"); dispatchActivityResumeEvent looks the child up by it.
	 */
	private String currentTab = "one";
	/**
	 * Stays "" until the first tab switch or pause, which makes dispatchActivityPauseEvent a no-op
	 * on the initial showView.
	 */
	private String previousCurrentTab = "";
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private View view1,view2,view3,view4;
	protected AppsHttpRequest httpRequest=null;
	/**
	 * fromBondActive, fromLogout and param come from the launch extras and are consumed once by
	 * handlePush, which clears both flags afterwards.
	 */
	private boolean fromBondActive = false;
	private boolean fromLogout = false;
	private AppsArticle param = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The extras are read only here, so an intent later delivered through onNewIntent changes
		// getIntent() but not these fields; a non-Boolean fromBondActive or fromLogout extra would
		// fail the cast.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("fromBondActive")!=null){
				this.fromBondActive=(Boolean)getIntent().getExtras().get("fromBondActive");
			}
			if(getIntent().getExtras().get("fromLogout")!=null){
				this.fromLogout=(Boolean)getIntent().getExtras().get("fromLogout");
			}
			if(getIntent().getExtras().get("param")!=null){
				this.param=(AppsArticle)getIntent().getExtras().get("param");
			}
		}
		
		httpRequest = new AppsHttpRequest(getApplicationContext());
		initMainView();


		// 推送
		boolean noticeIsOn = (Boolean) AppsLocalConfig.readConfig(this,
				"NoticeIsOn", true, AppsLocalConfig.TYPE_BOOLEAN);
		// NoticeIsOn defaults to true when never stored, so a fresh install starts
		// AppsUpdateService; turning it off stops the service on the next creation.
		if (noticeIsOn) {
			Intent intent = new Intent();
			intent.setClass(this, AppsUpdateService.class);
			this.startService(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AppsUpdateService.class);
			this.stopService(intent);
		}

		AppsSessionCenter.isFirstInstalled(this);

		// The Handler is created on the main thread, so checkVersion and its dialog run there one
		// second after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkVersion();
			}
		}, 1000);
		
		// Both receiver actions are registered here and torn down in onDestroy, so tab-select and
		// remote-login broadcasts are handled only while this container exists.
		registerSelectTabBoradcastReceiver(true);
		AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
		AppsApplication.getInstance(this).initBaseData();
		
		// goto value 1 opens login and 2 opens register on top of the tabs; any other value, or no
		// extra, leaves only the tabs.
		if(this.getIntent().getExtras()!=null&&this.getIntent().getExtras().get("goto")!=null){
			Integer go = (Integer) this.getIntent().getExtras().get("goto");
			if(go == 1){					
				Intent intent = new Intent(this, CCSessionLoginActivity.class);
				startActivity(intent);	
			}else if(go == 2){					
				Intent intent = new Intent(this, CCSessionRegisterActivity.class);
				startActivity(intent);								
			}
		}
	}
	
	public void onDestroy() {		
	    super.onDestroy();
	    // Unregistering is wrapped in a try in registerSelectTabBoradcastReceiver, so a receiver
	    // that is not registered only prints a stack trace.
	    registerSelectTabBoradcastReceiver(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    // Replacing the stored intent makes the putExtra calls in handlePush write to the newest
	    // intent.
	    setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppsActivityManager.getInstance().setManActivity(this); // 设置管理类的当前activity
		AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), true, null);
		
		AppsLog.e("=-=-==--=-=-=-=-=-=", "|推送服务识别");
		// Resume goes only to the child of currentTab; the other, hidden children get nothing.
		dispatchActivityResumeEvent();
		handlePush();
	}
	
	/**
	 * At most one branch runs per call, with fromBondActive checked first; both wait 200 ms, clear
	 * all JPush notifications and then reset their flag and the matching extra, so a later
	 * onResume does not repeat the action.
	 */
	public void handlePush(){
		if(fromBondActive){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// Without a login the detail screen is skipped, but the flag is still cleared,
					// so the bond request is dropped rather than retried.
					if(AppsSessionCenter.isLogin(CCHomeTabContainerActivity2.this)){
						Intent intent = new Intent(CCHomeTabContainerActivity2.this, CCBondDetailActivity.class);
						intent.putExtra("param", param);
						startActivity(intent);
					}
					JPushInterface.clearAllNotifications(CCHomeTabContainerActivity2.this);
					JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity2.this);
					fromBondActive = false;
					getIntent().putExtra("fromBondActive", false);
				}
			}, 200);
		}else if(fromLogout){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CustomDialog.Builder builder = new CustomDialog.Builder(CCHomeTabContainerActivity2.this);
					builder.setTitle(R.string.prompt);
					// The notice text comes from param, so this branch relies on the launch extras
					// carrying param along with fromLogout.
					builder.setMessage(param.getMsg());
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();	
					JPushInterface.clearAllNotifications(CCHomeTabContainerActivity2.this);
					JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity2.this);
					fromLogout = false;
					getIntent().putExtra("fromLogout", false);
				}
			}, 200);
		}
	}
	
	/**
	 * Forwarded with the same rules as dispatchActivityPauseEvent, to the tab now shown.
	 */
	@Override
	public void onPause() {		
		super.onPause();		
		previousCurrentTab = currentTab;
		dispatchActivityPauseEvent();
	}
	

	// 设置主页面，改变主页面样式
	public void initMainView() {
		// Binds the tab bar views, shows tab 0 without a click and then wires one click listener
		// per tab.
		bodyView = findViewById(R.id.body);

		one = findViewById(R.id.one);
		two = findViewById(R.id.two);
		three = findViewById(R.id.three);
		four = findViewById(R.id.four);

		oneImageView = findViewById(R.id.oneImageView);
		twoImageView = findViewById(R.id.twoImageView);
		threeImageView = findViewById(R.id.threeImageView);
		fourImageView = findViewById(R.id.fourImageView);

		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);
		textView3 = findViewById(R.id.textView3);
		textView4 = findViewById(R.id.textView4);

		flag = 0;
		// At this point the child for "one" is started and, as currentTab is already "one",
		// receives the resume dispatched by showView.
		showView(flag, false);

		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the tapped tab for 500 ms stops a double tap from running the switch
				// twice.
				AppsCommonUtil.disableViewForAWhile(v, 500);
				
				// The old values are saved before the new ones are set so that showView pauses the
				// tab left and resumes the tab entered; for example, going from "two" to "three"
				// sets previousCurrentTab to "two" and currentTab to "three".
				previousFlag = flag;
				flag = 0;

				previousCurrentTab = currentTab;
				currentTab = "one";

				showView(flag, true);
			}
		});
		// 第二个选项卡

		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppsCommonUtil.disableViewForAWhile(v, 500);
				previousFlag = flag;
				flag = 1;
				previousCurrentTab = currentTab;
				currentTab = "two";
				showView(flag, true);

			}
		});

		// 第三个选项卡
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppsCommonUtil.disableViewForAWhile(v, 500);
				previousFlag = flag;
				flag = 2;
				previousCurrentTab = currentTab;
				currentTab = "three";
				showView(flag, true);
			}
		});

		// 第四个选项卡
		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppsCommonUtil.disableViewForAWhile(v, 500);
				// Tab four needs a login; when checkDirectLogin returns false the listener returns
				// before any state changes, so the previous tab stays selected.
				if (!AppsSessionCenter.checkDirectLogin(CCHomeTabContainerActivity2.this))
					return;
				
				previousFlag = flag;
				flag = 3;
				previousCurrentTab = currentTab;
				currentTab = "four";
				showView(flag, true);
			}
		});
	}

	// 切换显示对应选项卡页面
	public void showView(int flag, boolean isClick) {
		// Each case starts its child the first time only, appends the child's decor view to
		// bodyView and then shows that view alone; values outside 0 to 3 do nothing.
		switch (flag) {
		case 0:
			if (view1 == null) {
				// The decor view is cached in view1, so later switches only change visibility and
				// the child activity keeps its state between visits.
				view1 = getLocalActivityManager().startActivity("one",
						new Intent(CCHomeTabContainerActivity2.this, CCHomeMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				bodyView.addView(view1);
				bodyView.bringChildToFront(view1);
			}

			// The other views may still be null because their tabs have never been opened.
			if(view1!=null) view1.setVisibility(View.VISIBLE);
			if(view2!=null) view2.setVisibility(View.GONE);
			if(view3!=null) view3.setVisibility(View.GONE);
			if(view4!=null) view4.setVisibility(View.GONE);

			oneImageView.setBackgroundResource(R.drawable.index_hover);
			twoImageView.setBackgroundResource(R.drawable.zaiquan);
			threeImageView.setBackgroundResource(R.drawable.cuike);
			fourImageView.setBackgroundResource(R.drawable.mycuicui);
			// The selected tab's label gets the accent colour and the other three get the grey
			// colour; the icons switch to their hover drawable in the same way.
			textView1.setTextColor(Color.parseColor("#FFE6B453"));
			textView2.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView3.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView4.setTextColor(Color.parseColor("#FFBCBCBC"));

			// The shown tab's button is made non-clickable, so tapping the active tab does not run
			// the switch again.
			one.setClickable(false);
			two.setClickable(true);
			three.setClickable(true);
			four.setClickable(true);
			
			// Pause is sent before resume, so the tab being left is paused before the new one is
			// resumed.
			dispatchActivityPauseEvent();
			
			dispatchActivityResumeEvent();
			break;
		case 1:
			if (view2 == null) {
				view2 = getLocalActivityManager().startActivity("two",
						new Intent(CCHomeTabContainerActivity2.this, CCBondMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				bodyView.addView(view2);
				bodyView.bringChildToFront(view2);
			}
			
			if(view2!=null) view2.setVisibility(View.VISIBLE);
			if(view1!=null) view1.setVisibility(View.GONE);
			if(view3!=null) view3.setVisibility(View.GONE);
			if(view4!=null) view4.setVisibility(View.GONE);
		
			oneImageView.setBackgroundResource(R.drawable.index);
			twoImageView.setBackgroundResource(R.drawable.zaiquan_hover);
			threeImageView.setBackgroundResource(R.drawable.cuike);
			fourImageView.setBackgroundResource(R.drawable.mycuicui);
			textView2.setTextColor(Color.parseColor("#FFE6B453"));
			textView1.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView3.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView4.setTextColor(Color.parseColor("#FFBCBCBC"));
			
			one.setClickable(true);
			two.setClickable(false);
			three.setClickable(true);
			four.setClickable(true);
			
			dispatchActivityPauseEvent();
			
			dispatchActivityResumeEvent();
			break;
		case 2:
			if (view3 == null) {
				view3 = getLocalActivityManager().startActivity("three",
						new Intent(CCHomeTabContainerActivity2.this, CCMemberMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				bodyView.addView(view3);
				bodyView.bringChildToFront(view3);
			}
			if(view3!=null) view3.setVisibility(View.VISIBLE);
			if(view1!=null) view1.setVisibility(View.GONE);
			if(view2!=null) view2.setVisibility(View.GONE);
			if(view4!=null) view4.setVisibility(View.GONE);
			
			oneImageView.setBackgroundResource(R.drawable.index);
			twoImageView.setBackgroundResource(R.drawable.zaiquan);
			threeImageView.setBackgroundResource(R.drawable.cuike_hover);
			fourImageView.setBackgroundResource(R.drawable.mycuicui);
			textView3.setTextColor(Color.parseColor("#FFE6B453"));
			textView1.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView2.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView4.setTextColor(Color.parseColor("#FFBCBCBC"));
			
			one.setClickable(true);
			two.setClickable(true);
			three.setClickable(false);
			four.setClickable(true);
			
			dispatchActivityPauseEvent();
			
			dispatchActivityResumeEvent();
			break;
		case 3:
			if (view4 == null) {
				view4 = getLocalActivityManager().startActivity("four",
						new Intent(CCHomeTabContainerActivity2.this, CCSessionMeActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				bodyView.addView(view4);
				bodyView.bringChildToFront(view4);
			}
			
			if(view4!=null) view4.setVisibility(View.VISIBLE);
			if(view1!=null) view1.setVisibility(View.GONE);
			if(view2!=null) view2.setVisibility(View.GONE);
			if(view3!=null) view3.setVisibility(View.GONE);
			
			oneImageView.setBackgroundResource(R.drawable.index);
			twoImageView.setBackgroundResource(R.drawable.zaiquan);
			threeImageView.setBackgroundResource(R.drawable.cuike);
			fourImageView.setBackgroundResource(R.drawable.mycuicui_hover);
			textView4.setTextColor(Color.parseColor("#FFE6B453"));
			textView1.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView2.setTextColor(Color.parseColor("#FFBCBCBC"));
			textView3.setTextColor(Color.parseColor("#FFBCBCBC"));
			
			one.setClickable(true);
			two.setClickable(true);
			three.setClickable(true);
			four.setClickable(false);
			
			dispatchActivityPauseEvent();
			
			dispatchActivityResumeEvent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forwards the pause to previousCurrentTab, the tab shown before the last switch (onPause sets
	 * it to currentTab first). Until the first switch or pause that id is "", so nothing is sent.
	 * Only children that are AppsMainRootActivity or AppsRootFragmentActivity receive it. An id
	 * that was never started gives null, which matches neither type.
	 */
	public void dispatchActivityPauseEvent(){
		if(previousCurrentTab.equals(""))return;
		Activity a = getLocalActivityManager().getActivity(previousCurrentTab);
		if(a instanceof AppsMainRootActivity) {
			AppsMainRootActivity activity = (AppsMainRootActivity)getLocalActivityManager().getActivity(previousCurrentTab);
			if(activity!=null) activity.onActivityPause();
		}else if(a instanceof AppsRootFragmentActivity){
			AppsRootFragmentActivity activity = (AppsRootFragmentActivity)getLocalActivityManager().getActivity(previousCurrentTab);
			if(activity!=null) activity.onActivityPause();
		}
	}
	
	/**
	 * Children that are neither AppsMainRootActivity nor AppsRootFragmentActivity, or an id never
	 * started (null), are skipped without error.
	 */
	public void dispatchActivityResumeEvent(){
		Activity a = getLocalActivityManager().getActivity(currentTab);
		if(a instanceof AppsMainRootActivity) {
			AppsMainRootActivity activity = (AppsMainRootActivity)getLocalActivityManager().getActivity(currentTab);
			if(activity!=null) activity.onActivityResume();
		}else if(a instanceof AppsRootFragmentActivity){
			AppsRootFragmentActivity activity = (AppsRootFragmentActivity)getLocalActivityManager().getActivity(currentTab);
			if(activity!=null) activity.onActivityResume();
		}
	}
	


	/**
	 * true registers the receiver for both actions; false unregisters it. Any exception from
	 * either path is caught and printed.
	 */
	public void registerSelectTabBoradcastReceiver(boolean register) {
		try {
			if(register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_SELECT_TAB_NOTIFICATION");
				//注册广播        
				registerAppReceiver(badgeReceiver,myIntentFilter);
				
				IntentFilter myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_REMOTE_LOGIN");
				//注册广播        
				registerAppReceiver(badgeReceiver,myIntentFilter2);
			}else {
				unregisterReceiver(badgeReceiver); // 注销广播
			}			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("RECEIVE_SELECT_TAB_NOTIFICATION")){
				// tabIndex must be an Integer extra; 0 to 3 triggers that tab's click listener,
				// including the login check on tab four, and any other value is ignored.
				int tabIndex = (Integer)intent.getExtras().get("tabIndex");
				if(tabIndex == 0) {
					one.performClick();
				}else if(tabIndex == 1) {
					two.performClick();
				}else if(tabIndex == 2) {
					three.performClick();
				}else if(tabIndex == 3) {
					four.performClick();
				}
			}else if (action.equals("RECEIVE_REMOTE_LOGIN")){
				// The broadcast's param replaces the stored one and supplies the dialog message;
				// notifications are cleared once the dialog is shown.
				param=(AppsArticle)intent.getExtras().get("param");
				CustomDialog.Builder builder = new CustomDialog.Builder(CCHomeTabContainerActivity2.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(param.getMsg());
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();	
				JPushInterface.clearAllNotifications(CCHomeTabContainerActivity2.this);
				JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity2.this);
			}
		}
	};
	

	@Override
	public void doUpdate() {
		AppsCommonUtil.isApplicationBroughtToBackground(this);
	}
	
	/**
	 * Acts only when the callback map is non-null and has a "version" entry; version, download,
	 * forced and fVersion are turned into strings and passed to download.
	 */
	public void checkVersion(){
		AppsPushBand.getInstance(CCHomeTabContainerActivity2.this).checkVersion(new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj) {
				if(obj!=null){
					Map<String,Object> result = (Map<String,Object>)obj;
					if(result.get("version")!=null){
						String version = AppsCommonUtil.objToString(result.get("version"));
						String url = AppsCommonUtil.objToString(result.get("download"));
						String forced = AppsCommonUtil.objToString(result.get("forced"));
						String fversion = AppsCommonUtil.objToString(result.get("fVersion"));
						download(url,version,forced,fversion);
					}
				}
			}
		});
	}
	
	public void download(final String url,final String version,final String forced,final String fversion){
		// Both versions are compared as doubles; for example, with app_version "1.2", forced "1"
		// and fVersion "1.5", 1.2 < 1.5 makes the update forced.
		final double currentVersion = AppsCommonUtil.objToDouble(this.getResources().getString(R.string.app_version));
		
		AppsCommonUtil.objToDouble(version);
		final double forcedVersion = AppsCommonUtil.objToDouble(fversion); 
		
		// An empty download url shows no dialog at all, whatever the version values are.
		if(!AppsCommonUtil.stringIsEmpty(url)){
			CustomDialog.Builder builder = new CustomDialog.Builder(CCHomeTabContainerActivity2.this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("检测到新版本，是否更新?");
			builder.setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);	
					dialog.dismiss();
					
					// In the forced case, after the url is opened the app exits one second later,
					// so a forced update cannot be skipped by returning to the app.
					if("1".equals(forced)&&currentVersion<forcedVersion){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								exit();
							}
						}, 1000);
						
					}
					
				}
			});
			CustomDialog dialog = null;
			// A forced dialog has no "later" button and cannot be cancelled; otherwise a dismiss
			// button is added and back or an outside tap also closes it.
			if("1".equals(forced)&&currentVersion<forcedVersion){
				dialog = builder.create();
				dialog.setCancelable(false);
			}else{
				builder.setNegativeButton("回头再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				dialog.setCancelable(true);
			}
			dialog.show();
		}
	}	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
