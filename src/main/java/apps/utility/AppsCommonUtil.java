package apps.utility;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具
 */
public class AppsCommonUtil {
	
	/** fitSize scales from this design width (in dp of the layouts) to the screen. */
	private static final float DESIGN_WIDTH = 320f;
	
	/** getOptionForBitmap halves the image until about this many bytes per sample remain. */
	private static final int MAX_BITMAP_BYTES = 300 * 1024;
	
	private static final String NOTIFICATION_CHANNEL_ID = "apps_message";
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * True for null and "".
	 */
	public static boolean stringIsEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * null-safe equals; two nulls are equal.
	 */
	public static boolean isEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
	
	/**
	 * Parses String.valueOf(obj) as an int (a Number gives its int value); -1 when it can't.
	 */
	public static Integer objToInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (Exception e) {
			return -1;
		}
	}
	
	public static double objToDouble(String str) {
		return objToDouble(str, 0);
	}
	
	public static double objToDouble(String str, double defaultValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * "" for null.
	 */
	public static String objToString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
	
	/**
	 * 数组转字符串, e.g. (",", [a, b]) gives "a,b".
	 */
	public static String ArrayToString(String separator, Object[] array) {
		StringBuilder builder = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					builder.append(separator);
				}
				builder.append(array[i]);
			}
		}
		return builder.toString();
	}
	
	/**
	 * 只保留数字和小数点, e.g. "20%" gives "20".
	 */
	public static String filterNumberCharacter(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[^0-9.]", "");
	}
	
	/**
	 * Turns HTML-escaped text back into markup.
	 */
	public static String filterHtmlEncoding2(String html) {
		if (html == null) {
			return "";
		}
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}
	
	/**
	 * Strips a JSONP wrapper such as callback({...}); plain JSON comes back unchanged.
	 */
	public static String replaceCallback(String response, String callback) {
		if (response == null) {
			return null;
		}
		String json = response.trim();
		String prefix = callback + "(";
		if (json.startsWith(prefix)) {
			json = json.substring(prefix.length());
			if (json.endsWith(";")) {
				json = json.substring(0, json.length() - 1);
			}
			if (json.endsWith(")")) {
				json = json.substring(0, json.length() - 1);
			}
		}
		return json;
	}
	
	/**
	 * 字数
	 */
	public static int getWordCount(String str) {
		return str == null ? 0 : str.length();
	}
	
	/**
	 * 手机号码: 11 digits starting with 1.
	 */
	public static boolean matchPhone(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}
	
	/**
	 * 身份证号码: 15 digits, or 17 digits and a digit or X.
	 */
	public static boolean matchIdCard(String idCard) {
		return idCard != null && idCard.matches("^(\\d{15}|\\d{17}[0-9Xx])$");
	}
	
	/**
	 * min <= length <= max
	 */
	public static boolean matchLength(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}
	
	/**
	 * null when str does not match pattern.
	 */
	public static Date string2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
	
	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Scales a width x height design size (320 wide screen) to this screen: [0] width, [1] height.
	 */
	public static int[] fitSize(Context context, int width, int height) {
		int fitWidth = (int) (getScreenWidth(context) * width / DESIGN_WIDTH);
		int fitHeight = (int) ((float) fitWidth * height / width);
		return new int[] { fitWidth, fitHeight };
	}
	
	/**
	 * inSampleSize for an encoded image of length bytes, starting from option.
	 */
	public static int getOptionForBitmap(int length, int option) {
		int sampleSize = option < 1 ? 1 : option;
		while (length / (sampleSize * sampleSize) > MAX_BITMAP_BYTES) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
	
	/**
	 * 暂时禁用控件(防止重复点击)
	 */
	public static void disableViewForAWhile(final View view, int millis) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}
	
	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
	
	/**
	 * True unless this app's process is in the foreground.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
	
	/**
	 * 保存到相册
	 */
	public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
		try {
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					AppsDateUtil.timeStampString(), "");
			return url != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Registers a receiver of the app's own broadcasts. From API 33 it is not exported, so other
	 * apps' broadcasts with the same plain action names do not reach it.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static void cancelAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	/**
	 * 发送通知: tapping it opens cls with params as extras and flagKey set to flag. soundId is a
	 * raw resource played with it.
	 */
	@SuppressWarnings("deprecation")
	public static void sendNotification(Context context, String title, String content, int soundId,
			Class<?> cls, Map<String, String> params, String flagKey, boolean flag) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
		
		Intent intent = new Intent(context, cls);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		if (!stringIsEmpty(flagKey)) {
			intent.putExtra(flagKey, flag);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags);
		
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "消息通知",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			builder.setSound(sound);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
