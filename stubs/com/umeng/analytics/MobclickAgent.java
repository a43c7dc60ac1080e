// Stand-in for the Umeng analytics SDK's MobclickAgent: only the members this app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Sends nothing anywhere; each call is written to the log.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static boolean activityDurationTrack = true;

	public static void openActivityDurationTrack(boolean enabled) {
		activityDurationTrack = enabled;
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName()
				+ (activityDurationTrack ? " (activity duration tracked)" : ""));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId + " in " + context.getClass().getSimpleName());
	}
}
