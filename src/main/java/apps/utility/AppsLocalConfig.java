package apps.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置(SharedPreferences)
 * The int argument names the value type: 1 int, 2 boolean, 5 String. The forms without a file
 * name use DEFAULT_FILE_NAME.
 */
public class AppsLocalConfig {
	
	public static final int TYPE_INT = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_STRING = 5;
	
	/** The file behind the forms that take no file name. */
	public static final String DEFAULT_FILE_NAME = "apps_config";

	public static void saveConfig(Context context, String key, Object value, int type) {
		saveConfig(context, DEFAULT_FILE_NAME, key, value, type, true);
	}
	
	/**
	 * With commit true the value is written before this returns, otherwise in the background.
	 */
	public static void saveConfig(Context context, String fileName, String key, Object value, int type, boolean commit) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (type == TYPE_INT) {
			editor.putInt(key, (Integer) value);
		} else if (type == TYPE_BOOLEAN) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static Object readConfig(Context context, String key, Object defaultValue, int type) {
		return readConfig(context, DEFAULT_FILE_NAME, key, defaultValue, type);
	}
	
	/**
	 * Returns defaultValue when the key was never saved.
	 */
	public static Object readConfig(Context context, String fileName, String key, Object defaultValue, int type) {
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (!preferences.contains(key)) {
			return defaultValue;
		}
		if (type == TYPE_INT) {
			return preferences.getInt(key, 0);
		} else if (type == TYPE_BOOLEAN) {
			return preferences.getBoolean(key, false);
		} else {
			return preferences.getString(key, (String) defaultValue);
		}
	}
}
