/*
 * Base activity that supplies shared behaviour to the main screens: two HTTP request objects,
 * analytics resume and pause hooks, a logout broadcast receiver, a back key that can require a
 * second press to exit, paging bookkeeping and a lazily created loading dialog. The receiver is
 * registered in onCreate and unregistered in onDestroy, and doLogoutAction is the empty hook it
 * calls. filterPageInfo fills totalPage and currentPage from a server result, and isLastPage reads
 * them. All showLoading2 variants share one dialog instance that stopLoading2 cancels.
 */
package apps.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsExit;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.views.AppsLoadingDialog2;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Map;

public class AppsMainRootActivity extends Activity implements AppsLoadingDialog2.AppsLoadingDialog2Listener {

	AppsLoadingDialog2 loadingDialog2;

	/**
	 * When true, the back key goes through pressAgainExit instead of the default back behaviour;
	 * only the two-argument onCreate sets it.
	 */
	private boolean tipWhenExit = false;

	public boolean isLoading = false;

	public AppsHttpRequest httpRequest = null;

	public AppsHttpRequest sessionHttpRequest = null;

	AppsExit exit = new AppsExit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		httpRequest = new AppsHttpRequest(this);

		sessionHttpRequest = new AppsHttpRequest(this);
		super.onCreate(savedInstanceState);
		this.registerLogoutNotificationBoradcastReceiver(true);
		
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * Alternative entry for subclasses that turns on the press-again-to-exit behaviour; it calls
	 * Activity.onCreate directly, so the analytics duration-tracking call in the one-argument
	 * onCreate is not made on this path.
	 */
	public void onCreate(Bundle savedInstanceState, boolean tipWhenExit) {
		httpRequest = new AppsHttpRequest(this);
		sessionHttpRequest = new AppsHttpRequest(this);
		super.onCreate(savedInstanceState);

		this.tipWhenExit = tipWhenExit;
		this.registerLogoutNotificationBoradcastReceiver(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new Thread() {
			public void run() {
				System.gc();
			}
		}.start();
		// Unregisters the logout receiver registered in onCreate; any exception from the
		// unregister is caught and printed inside the helper.
		this.registerLogoutNotificationBoradcastReceiver(false);
	}

	public void onActivityResume() {}

	public void onActivityPause() {}

	/**
	 * Both title setters need the current layout to contain nav_titleTextView.
	 */
	public void setNavigationBarTitle(String title) {
		TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		titleTextView.setText(title);
	}

	public void setNavigationBarTitle(int titleId) {
		TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		titleTextView.setText(titleId);
	}


	/**
	 * On the first press AppsExit is not yet in its exit state, so a toast naming the app is shown
	 * and doExitInOneSecond is started; a press while isExit() is true finishes the activity and
	 * then ends the whole process.
	 */
	protected void pressAgainExit() {
		if (exit.isExit()) {
			finish();
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {}
			try {
				System.exit(0);
			} catch (Exception e) {}
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出" + this.getResources()
				    .getString(angel.devil.R.string.app_name), 1000).show();
			exit.doExitInOneSecond();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			AppsLog.e("----onBackPressed----", this.tipWhenExit + " |");
			if (this.tipWhenExit) {
				pressAgainExit();
			} else {
				super.onBackPressed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AppsLog.e("----onBackPressed printStackTrace----", this.tipWhenExit + " |");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to onBackPressed, so the tipWhenExit check also
		// applies to hardware key events.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Reacts only to the RECEIVE_LOGOUT_NOTIFICATION action, handing it to doLogoutAction for
	 * subclasses to handle.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {

				AppsMainRootActivity.this.doLogoutAction();
			}
		}
	};

	/**
	 * True registers the receiver for the logout action, false unregisters it; exceptions are
	 * printed rather than thrown.
	 */
	public void registerLogoutNotificationBoradcastReceiver(boolean isRegister) {
		try {
			if (isRegister == true) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				AppsCommonUtil.registerAppReceiver(this, receiver, myIntentFilter);
			} else {
				unregisterReceiver(receiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void doLogoutAction() {}

	public int totalPage = 0;
	public int currentPage = 0;

	/**
	 * Reads totalRecord, pageNum and pageSize from the map; objToInt giving -1 is treated as a
	 * missing value, and a missing value leaves the matching field unchanged. Pages round up:
	 * totalRecord 25 with pageSize 10 gives 25 % 10 = 5, so totalPage = 2 + 1 = 3; pageSize 0 is
	 * skipped to avoid dividing by zero.
	 */
	public void filterPageInfo(Map<String, Object> result) {
		if(result != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(result.get("totalRecord"));
			Integer currentPage = AppsCommonUtil.objToInt(result.get("pageNum"));
			Integer pageSize = AppsCommonUtil.objToInt(result.get("pageSize"));
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0 ) {
				if(totalRecord % pageSize == 0 ) {
					totalPage = totalRecord / pageSize;
				} else {
					totalPage = (totalRecord / pageSize) + 1;
				}
			}
			if(currentPage != -1) {
				this.currentPage = currentPage;
			}
			AppsLog.e("PageInfo", "(" + this.currentPage + "," + totalPage + ")");
		}
	}
	
	/**
	 * Same page arithmetic as the map version, taking total, page and page size from the article.
	 */
	public void filterPageInfo(AppsArticle article) {
		if(article != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(article.getTotal());
			Integer currentPage = AppsCommonUtil.objToInt(article.getPage());
			Integer pageSize = AppsCommonUtil.objToInt(article.getPageSize());
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0) {
				if(totalRecord % pageSize == 0) {
					totalPage = totalRecord / pageSize;
				} else {
					totalPage = totalRecord / pageSize + 1;
				}
			}
			if(currentPage != -1) {
				this.currentPage = currentPage;
			}
			AppsLog.e("PageInfo", "(" + this.currentPage + "," + totalPage + ")");
		}
	}
	
	/**
	 * True when the current page has reached or passed the total, or when no total is known yet:
	 * currentPage 3 with totalPage 3 gives true, 2 with 3 gives false, and any currentPage with
	 * totalPage 0 gives true.
	 */
	public  boolean isLastPage() {
		return ( currentPage > totalPage ) || totalPage == 0 || 
			   ( currentPage == totalPage && currentPage != 0 && totalPage != 0) ||
			   ( currentPage == totalPage && currentPage == 0 && totalPage == 0);
	}
	/**
	 * The dialog is created once with this activity as its listener and reused afterwards; it is
	 * shown only if not already visible, so repeated calls do not stack dialogs.
	 */
	public void showLoading2(Context context, String loadingMessage) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	public void showLoading2(Context context, String loadingMessage,
			boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	/**
	 * The given listener is used only when this call creates the dialog; once a dialog exists it
	 * keeps its original listener.
	 */
	public void showLoading2(Context context, String loadingMessage,
			AppsLoadingDialog2.AppsLoadingDialog2Listener loadingDialog2Lisenter) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context,
					loadingDialog2Lisenter);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	public void showLoading2(Context context) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	public void showLoading2(Context context, boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	/**
	 * Cancels only a visible dialog, so it can be called whether or not loading was shown.
	 */
	public void stopLoading2() {
		if (loadingDialog2 != null && loadingDialog2.isShowing() == true) {
			loadingDialog2.cancel();
		}
		AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
	}

	@Override
	public void onCancelLoadingDialog2() {}



	/**
	 * Reads the last load time stored under dataPath; an empty value returns false. Otherwise the
	 * current time is formatted to minute precision and AppsDateUtil.isNotTimeout gets a
	 * three-hour window, 3 × 60 × 60 × 1000 = 10,800,000 ms, and its answer is returned.
	 */
	public boolean shouldNotLoadNewData(String dataPath) {
		String latestLoadDateTimeString = (String) AppsLocalConfig.readConfig(this, dataPath, "", AppsLocalConfig.TYPE_STRING);
		boolean result = false;
		if(AppsCommonUtil.stringIsEmpty(latestLoadDateTimeString) == false) {
			
			final String datePattern = "yyyy-MM-dd HH:mm";
				  
			Date currentDate = new Date();
			final long oneSecondTime =  1000; 
			final long oneMinuteTime = 60 * oneSecondTime;
			final long oneHourTime = 60 * oneMinuteTime;
			final long threeHourTime = 3 *oneHourTime;
			
			String currentDataTimeStr = AppsDateUtil.getStringFromDate(currentDate, datePattern);
			
			result = AppsDateUtil.isNotTimeout(currentDataTimeStr, latestLoadDateTimeString, threeHourTime, datePattern);
		}
		return result;
	}

}
