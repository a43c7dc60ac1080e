// Stand-in for orhanobut's Logger: only the one-String static calls this app makes, sent to android.util.Log.
package com.orhanobut.logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class Logger {

	private static final String TAG = "Logger";

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void w(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	/**
	 * Indents a JSON object or array before logging it; anything else is logged as it is.
	 */
	public static void json(String json) {
		String text = String.valueOf(json);
		try {
			String trimmed = text.trim();
			if (trimmed.startsWith("{")) {
				text = new JSONObject(trimmed).toString(2);
			} else if (trimmed.startsWith("[")) {
				text = new JSONArray(trimmed).toString(2);
			}
		} catch (JSONException e) {
			// not JSON: logged unchanged
		}
		Log.d(TAG, text);
	}
}
