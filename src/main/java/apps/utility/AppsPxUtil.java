/*
 * Converts sizes between dp and pixels with the screen density, rounding to the nearest whole
 * value.
 */
package apps.utility;

import android.content.Context;

/**
 * dp与px转换
 */
public class AppsPxUtil {

	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 11 dp at density 1.5 is 16.5 + 0.5 = 17
		// px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
