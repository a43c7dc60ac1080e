/*
 * Starts AppsLocationService when a broadcast with action cuicui.alarm.action arrives; a broadcast
 * with any other action is only logged.
 */
package apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apps.service.AppsLocationService;
import apps.utility.AppsLog;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppsLog.e("========================", "|启动");
		if(intent.getAction().equals("cuicui.alarm.action")){
			Intent locationServiceIntent = new Intent();
			locationServiceIntent.setClass(context, AppsLocationService.class);
			// Each matching broadcast issues a new start request for the service.
			context.startService(locationServiceIntent); //启动服务
		}
	}
	
}
