package apps.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class AppsDateUtil {

	public static String getStringFromDate(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(date);
	}
	
	/**
	 * 夜间(22:00-8:00)免打扰
	 */
	public static boolean isNightTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 22 || hour < 8;
	}
	
	/**
	 * True when latestTime, parsed with pattern, lies less than interval ms before currentTime.
	 * A time that does not parse counts as timed out.
	 */
	public static boolean isNotTimeout(String currentTime, String latestTime, long interval, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		try {
			long current = format.parse(currentTime).getTime();
			long latest = format.parse(latestTime).getTime();
			return current - latest < interval;
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * 当前时间戳(毫秒)
	 */
	public static String timeStampString() {
		return String.valueOf(System.currentTimeMillis());
	}
}
