// Stand-in for the JPush SDK's JPushInterface: only the members this app calls.
package cn.jpush.android.api;

import java.util.UUID;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * There is no push service behind this class. The registration id is made once per install and
 * kept in the app's preferences, so every call returns the same id.
 */
public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/**
	 * Cancels every notification the app shows.
	 */
	public static void clearAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/**
	 * Local notifications are the ones scheduled through this interface. The app schedules none, so
	 * there is nothing to clear.
	 */
	public static void clearLocalNotifications(Context context) {
	}
}
