/*
 * Runs the launch screen: onCreate loads base, city and member data, starts the location service,
 * arms a repeating broadcast every half hour, and then chooses between a three-page guide and
 * going straight to CCHomeTabContainerActivity. Two background threads provide the delay: one
 * advances progress for about 1.7 seconds and then sets direct, the other polls direct and then
 * posts to guideHandler or handler. The handlers are created with the activity on the main thread,
 * so their view changes and navigation run there. Guide pages report button presses through the
 * adapter callbacks, which route to loginHandler, registerHandler or handler.
 */
package com.qualador.shell.qualador;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsPredoActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.service.AppsLocationService;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsUIFactory;
import apps.views.AppsGallery;
import apps.views.AppsPageControl;

import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;

import java.util.ArrayList;
import java.util.List;

public class AppsSplashActivity extends AppsPredoActivity implements AppsSplashAdapter.IDSplashAdapterListener, AppsGallery.AppsGalleryListener {
	
	private RelativeLayout layout0;
	private LinearLayout containerLayout;
	private AppsGallery gallery;
	private AppsSplashAdapter adapter;
	private AppsPageControl pageControl;
	
	private ImageView image2;
	
	/**
	 * Volatile because the progress thread writes it and the waiting thread polls it; without
	 * volatile the waiting thread is not guaranteed to see the change.
	 */
	private volatile boolean direct = false;
	
	/**
	 * True when the stored version differs from the app version, or when fromHome is set; it
	 * selects the guide over direct navigation.
	 */
	private boolean firstInstalled = false;
	
	private Bitmap splashBitmap = null;
	
  @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_splash);  

        //初始化
        AppsApplication.getInstance(AppsSplashActivity.this).initBaseData();
        AppsApplication.getInstance(AppsSplashActivity.this).initCity();
        AppsApplication.getInstance(AppsSplashActivity.this).initUserData(AppsSessionCenter.getCurrentMemberId(AppsSplashActivity.this), false, null);
        
        //获取地理位置信息
        Intent intent2 = new Intent();
		intent2.setClass(AppsSplashActivity.this , AppsLocationService.class);
		// The location service is started on every launch, before the guide-or-home decision.
		startService(intent2);
		//定时重启定位服务
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0,
				new Intent("cuicui.alarm.action").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, alarm);
		
		//判断应用版本
		String version = AppsCommonUtil.getString(AppsSplashActivity.this, R.string.app_version);
		// A missing or different stored version marks this launch as first-run. guideHandler saves the
		// current version, so the guide appears once per version.
		String currentVersion = (String) AppsLocalConfig.readConfig(AppsSplashActivity.this, "cuicui.data", "version", "", AppsLocalConfig.TYPE_STRING);
		if (!AppsCommonUtil.isEqual(version, currentVersion)) {
			firstInstalled = true;
		}

		image2 = findViewById(R.id.image2);
		// fitSize takes the 199x234 base size and returns the width at index 0 and the height at
		// index 1, which are written into image2's existing layout params.
		int[] size2 = AppsCommonUtil.fitSize(AppsSplashActivity.this, 199, 234);
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) image2.getLayoutParams();
		p2.width = size2[0];
		p2.height = size2[1];
		image2.setLayoutParams(p2);

		gallery = findViewById(R.id.gallery);
		layout0 = AppsUIFactory.defaultFactory().findRelativeLayoutById(AppsSplashActivity.this, R.id.layout0);
		containerLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(AppsSplashActivity.this, R.id.containerLayout, null);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Tapping the third guide page (position 2) posts to handler3 with no delay;
				// removing any pending message first keeps repeated taps from queueing several
				// navigations.
				if (position == 2) {
					handler3.removeMessages(0);
					handler3.sendEmptyMessageDelayed(0, 0);
				}
			}
		});
		// The first state shows the splash layout and hides the gallery; guideHandler reverses
		// this when the guide is needed.
		gallery.setVisibility(View.GONE);
		containerLayout.setVisibility(View.VISIBLE);
		layout0.setVisibility(View.VISIBLE);
		
		pageControl = (AppsPageControl) AppsUIFactory.defaultFactory().findViewById(this, R.id.pageControl);
		pageControl.setPageControlDots(new int[]{R.drawable.yd_dian2, R.drawable.yd_dian1});
		// Three dots, matching the three entries guideHandler puts in dataSource.
		pageControl.setPageSize(3);
		pageControl.setVisibility(View.GONE);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				// Keeps the page dots in step with the selected page.
				pageControl.setCurrentPage(position);
				if (position == 2) {
					handler3.removeMessages(0);
				} else {
					handler3.removeMessages(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		
		new Thread(new Runnable(){  
            public void run() {
            	// Steps by 3 from 0, so the loop runs for progress 0, 3 … 99, which is 34 passes
            	// of 50 ms, about 1.7 seconds, and ends at 102 before direct is set.
            	while (progress <= 100) {
            		progress+=3;
            		
            		try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	direct = true;
            }  
        }).start();
		
		new Thread(){  
            @Override
			public void run() {
            	// 等待进度线程结束
            	while (!direct) {
            		try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	
            	// When fromHome is true the guide is shown even if the stored version matches.
            	if (fromHome) {
            		firstInstalled = true;
            	}
            	
            	if (firstInstalled) {
	            	try {
						// The first-run path waits an extra 100 ms before the guide is built.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	
            	// None of the handlers read the message, so only the handler that receives it
            	// matters.
            	Message message = new Message();
            	if (firstInstalled) {
            		guideHandler.sendMessage(message);
            	} else {
            		message.obj = "";
            		handler.sendMessage(message);
            	}
            }  
        }.start();
        
    }
  
  @Override
  	public void onDestroy() {
	  
	  super.onDestroy();
	  new Thread() {
		  
			@Override
			public void run() {
				
				// Requests garbage collection on a separate thread, so onDestroy returns without
				// waiting for it.
				System.gc();
			}
	  }.start();
  }
  
  	/**
  	 * Only the progress thread reads and writes it.
  	 */
  	private int progress = 0;
  	
  	private boolean fromHome = false;
  
	/**
	 * Opens the home container with the zoom transition, and finish removes the splash from the
	 * back stack; reached after the timed wait when no guide is needed, and from the skip button.
	 */
	final Handler handler = new Handler() {    
	      public void handleMessage(Message msg) {   
	    	  	Intent intent = new Intent(AppsSplashActivity.this, CCHomeTabContainerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
	      }  
            
	   };
	   
	  final Handler loginHandler = new Handler() {    
	     public void handleMessage(Message msg) {   
	    	  	Intent intent = new Intent(AppsSplashActivity.this, CCHomeTabContainerActivity.class);
				// Value 1 is sent for the login button and value 2 for the register callback; how
				// each value is handled is up to the receiving activity.
				intent.putExtra("goto", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
	     }  
	           
	  };
	   
	  final Handler registerHandler = new Handler() {    
	     public void handleMessage(Message msg) {   
	    	  	Intent intent = new Intent(AppsSplashActivity.this, CCHomeTabContainerActivity.class);
				intent.putExtra("goto", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
	     }  
	           
	  };
		
	final Handler guideHandler = new Handler() {    
	      public void handleMessage(Message msg) {   
	    	  	
	    	  	// Saves the first-install flag and the current version before building the guide,
	    	  	// so the next launch with the same version goes straight home.
	    	  	AppsLocalConfig.saveConfig(AppsSplashActivity.this, "cuicui.data", "firstInstalled", Boolean.valueOf(true), AppsLocalConfig.TYPE_BOOLEAN, true);
	    	  	
	    	  	String version = AppsCommonUtil.getString(AppsSplashActivity.this, R.string.app_version);
				AppsLocalConfig.saveConfig(AppsSplashActivity.this, "cuicui.data", "version", version, AppsLocalConfig.TYPE_STRING, true);
	    	  	
	    	  	dataSource.clear();
				// Three placeholder entries give the gallery three pages; the adapter picks each
				// page's layout from its position, not from the string.
				dataSource.add("");
				dataSource.add("");
				dataSource.add("");
				adapter = new AppsSplashAdapter(AppsSplashActivity.this, 0, 0, dataSource);
				adapter.setListener(AppsSplashActivity.this);
				pageControl.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.VISIBLE);
				containerLayout.setVisibility(View.VISIBLE);
				// Hides the splash layout and shows the gallery, the page dots and the container.
				layout0.setVisibility(View.GONE);
				gallery.setAdapter(adapter);
				gallery.setListener(AppsSplashActivity.this);
				gallery.setUnselectedAlpha(1.0f);
				
	      }  
	            
	   };
	   
	   final Handler handler3 = new Handler() {    
		      public void handleMessage(Message msg) {   
		    	  
		    	  // The same navigation as handler, sent only from a tap on page position 2.
		    	  Intent intent = new Intent(AppsSplashActivity.this, CCHomeTabContainerActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					finish();
		      }  
		            
		   };
		   
	
	private List<String> dataSource = new ArrayList<String>();
	  
	@Override
	public void appsGalleryWillDisappear(AppsGallery gallery) {
		
	}
	
	@Override
	public void splashAdapterDidRegister(AppsSplashAdapter adapter) {
		// Routes to registerHandler, which adds "goto" 2 to the home intent.
		Message message = new Message();
		message.obj = "";
		registerHandler.sendMessage(message);
	}
	
	@Override
	public void splashAdapterDidSkip(AppsSplashAdapter adapter) {
		Message message = new Message();
		message.obj = "";
		handler.sendMessage(message);
	}
	
	@Override
	public void splashAdapterDidClick(AppsSplashAdapter adapter) {
		Message message = new Message();
		message.obj = "";
		loginHandler.sendMessage(message);
	}
}
