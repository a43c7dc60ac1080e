/*
 * Polls the server for new messages while the app is in the background and calls
 * AppsCommonUtil.sendNotification for them. Each start creates a new Timer whose task runs
 * doUpdate. In the foreground, doUpdate broadcasts RECEIVE_START_REFRESH_MSG. In the background,
 * it posts msgsent if notices are enabled and quiet hours do not apply. The reply reaches
 * httpRequestDidFinish, which marks the last message read through confirm and notifies once that
 * succeeds; every finished poll also broadcasts a badge reload. A
 * RECEIVE_REFRESH_MESSAGE_NOTIFICATION broadcast restarts the timer with a one-second delay, and
 * onDestroy cancels the timer and unregisters the receiver.
 */
package apps.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import angel.devil.R;

import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle2;

import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppsUpdateService extends Service implements AppsHttpRequest.AppsHttpRequestListener{
	
	private static final String TAG = "AppsUpdateService";
	private IDBinder binder = new IDBinder();
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Poll request created once in onCreate. doUpdate passes this service as its listener, so
	 * replies land in httpRequestDidFinish and httpRequestDidFail.
	 */
	private AppsHttpRequest httpRequest;
	/**
	 * Request used only for setread, created on the first confirm. Its isLoading state decides
	 * whether a new setread is sent.
	 */
	private AppsHttpRequest confirmHttpRequest;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate(){
		AppsLog.e(TAG,"start onCreate~~~");
		super.onCreate();
		httpRequest = new AppsHttpRequest(getApplicationContext());
		registerRefreshMessageBoradcastReceiver(true);//注册
	}
	
	/**
	 * Called for every startService request, so each start resets polling and waits the configured
	 * initial delay again.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		AppsLog.e(TAG,"start onStart~~~");
		startUpdate(true);
		super.onStart(intent, startId); 
	}
	@Override
	public void onDestroy() {
		AppsLog.e(TAG,"start onDestroy~~~");
		Log.e(TAG, "onDestory");
		super.onDestroy();
		// Cancels the timer so doUpdate stops firing once the service is gone.
		startUpdate(false);
		registerRefreshMessageBoradcastReceiver(false);//注销
	}
	
	@Override 
	public boolean onUnbind(Intent intent) {
		AppsLog.e(TAG,"start onUnbind~~~");
		return super.onUnbind(intent);
	}
	
	// 启动自动更新进程
	public void startUpdate(boolean startOrStop){
		try{
			if (startOrStop) {
				
				// The old Timer is cancelled before it is replaced; otherwise its thread would
				// keep running doUpdate alongside the new one.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}

				// A fresh Timer is needed each time because a cancelled Timer throws
				// IllegalStateException on any further schedule call.
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						doUpdate();
					}
				};
				
				// 5秒后开始，每5分钟轮询一次
				timer.scheduleAtFixedRate(timerTask, AppsConfig.REFRESH_MESSAGE_DELAY, AppsConfig.REFRESH_MESSAGE_PERIOD);
				
			} else {
				// The stop branch leaves the fields set. The next start cancels them again, and
				// repeated cancel calls have no further effect.
				if (timer != null) {
					timer.cancel(); 
				}
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as startUpdate(boolean), but the first delay is chosen by the caller in milliseconds.
	 * For example, delayTime 1000 polls after one second and then every REFRESH_MESSAGE_PERIOD.
	 */
	public void startUpdate(boolean startOrStop,int delayTime){
		try{
			if (startOrStop) {
				
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}

				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						AppsLog.e("run", "run");
						doUpdate();
					}
				};
				
				timer.scheduleAtFixedRate(timerTask, delayTime, AppsConfig.REFRESH_MESSAGE_PERIOD);
				
			} else {
				if (timer != null) {
					timer.cancel(); 
				}
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// 更新动作
	public void doUpdate(){
		// Runs on the Timer's own thread, once per period, not on the main thread.
		AppsLog.e("OK","OK");
		boolean isBackgound = AppsCommonUtil.isApplicationBroughtToBackground(this);
		if(!isBackgound){						//App是否在后台
			AppsLog.e("App不是在后台", "不用收推送");
			Intent intent = new Intent();
            intent.setAction("RECEIVE_START_REFRESH_MSG");
            sendBroadcast(intent);
		}else{
			AppsLog.e("App在后台", "收推送");
			Intent intent = new Intent();
			intent.setAction("RECEIVE_STOP_REFRESH_MSG");
            sendBroadcast(intent);
			// Both flags default to true when unset; polling needs NoticeIsOn, the flag under which
			// CCHomeTabContainerActivity starts this service.
			boolean noticIsOn = (Boolean)AppsLocalConfig.readConfig(this, "NoticeIsOn", true, AppsLocalConfig.TYPE_BOOLEAN);//通知
			if(noticIsOn){																										
				boolean disturbIsOn = (Boolean)AppsLocalConfig.readConfig(this, "DisturbIsOn", true, AppsLocalConfig.TYPE_BOOLEAN);//勿扰
				// The poll is skipped only when do-not-disturb is on during night time. With
				// DisturbIsOn false it polls at any hour; with it true, it polls only when
				// isNightTime is false.
				if(!(disturbIsOn && AppsDateUtil.isNightTime())){
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", AppsSessionCenter.getCurrentMemberId(getApplicationContext()));
					params.put("user_id_key", AppsSessionCenter.getCurrentMemberIdKey(getApplicationContext()));
					httpRequest.post(this, "msgsent", params, "doUpdate", true);				//轮询新消息
				}
			}
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,String responseData, String key) {
		try{
			// If parsing or the cast throws, the exception is printed and swallowed, and the badge
			// broadcast below is still sent.
			Map<String,Object> result = AppsArticle2.toPageList(responseData);
			AppsLog.e(TAG, result + " |");
			if(result.get("list") != null){
				List<AppsArticle2> retList = (List<AppsArticle2>) result.get("list");
				confirmMessage(retList);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// 发广播，刷新聊天界面的徽章数
		Intent intent = new Intent();
	    // This sits outside the try, so it is sent after every finished poll, even for an empty or
	    // unparsable reply. A failed poll sends nothing because httpRequestDidFail is empty.
	    intent.setAction("RECEIVE_RELOAD_CHAT_BADGE_NOTIFICATION");
	    sendBroadcast(intent);	
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		
	}
	
	/**
	 * 参数：retList 轮询返回的列表
	 */
	public void confirmMessage(List<AppsArticle2> retList){
		// Uses the id of the last element; e.g. for three messages, the id at index 2 becomes
		// read_id. A null or empty list sends no setread.
		if(retList != null && retList.size() > 0){						//取末尾的那个ID
			AppsArticle2 article = retList.get(retList.size()-1);
			confirm(retList,article.getId());
		}
	}
	/**
	 * 参数：retList 远程信息的列表
	 * lastId 远程信息的最后一条的ID
	 */
	public void confirm(final List<AppsArticle2> retList,String lastId){
		
		if(confirmHttpRequest == null){
			confirmHttpRequest = new AppsHttpRequest(getApplicationContext());
		}
		// If an earlier setread is still loading, this batch is dropped: it is not marked read and
		// produces no notification.
		if(!confirmHttpRequest.isLoading()){
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(getApplicationContext()));
			params.put("read_id",lastId);
			
			confirmHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,final String action, String responseData, String key) {
					// Parsing the setread reply is the background step. The foreground step below
					// reads only retList, not the parsed result.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

						@Override
						public Object callback() {
							return AppsArticle2.toPageList(responseData);
						}
						
					}, new AppsSynCallback.ForegroundCallback() {

						@Override
						public void callback(Object obj){
							int msgCount = retList.size();
							if(msgCount > 0){
								AppsArticle2 firstArticle = retList.get(0);
								String mestype = firstArticle.getMestype();
								String name = firstArticle.getName();
								Map<String, String> params = new HashMap<String, String>();
								// Only the first message's mestype, 1 or 2, decides, so a batch
								// yields at most one notification. It is titled with the app name,
								// and its text is that message's name, or empty when the name is
								// empty.
								if (AppsCommonUtil.isEqual(mestype, "1") || AppsCommonUtil.isEqual(mestype, "2")) {
									//群和点对点消息发通知
									AppsCommonUtil.sendNotification(getApplicationContext(), getResources().getString(R.string.app_name), 
											AppsCommonUtil.stringIsEmpty(name)?"":name, 
											com.qualador.shell.qualador.R.raw.msg, CCHomeTabContainerActivity.class, params, "fromMsgMessageActive", true);
								}
							}
						}
						
					});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					
				}}, "setread", params, "setread");
		}
	}
	
	/**
	 * 监听消息通知
	 */
	private BroadcastReceiver messageBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RECEIVE_REFRESH_MESSAGE_NOTIFICATION")) {	
				// Restarts polling with a 1000 ms first delay, so a message check runs about one
				// second after this broadcast instead of waiting out the current period.
				AppsLog.e("RECEIVE_REFRESH_MESSAGE_NOTIFICATION", "RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
				// 停止定时器
				startUpdate(false);
				// 开启定时器，重启定时器
				startUpdate(true,1000);
			}
		}
	};
	
	// 注册、反注册广播接收器
	public void registerRefreshMessageBoradcastReceiver(boolean registerOrDelete) {
		// Exceptions are caught here, so unregistering a receiver that was never registered
		// (IllegalArgumentException) only prints a stack trace.
		try{
			if (registerOrDelete) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
				AppsCommonUtil.registerAppReceiver(this, messageBroadcastReceiver, myIntentFilter);
			} else {
				unregisterReceiver(messageBroadcastReceiver);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public class IDBinder extends Binder {
		/**
		 * Package-private accessor that gives callers in apps.service this service instance.
		 */
		AppsUpdateService getService() {
			return AppsUpdateService.this;
		}
	}
}
