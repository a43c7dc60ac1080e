package apps.utility;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class AppsDeviceUtil {
	
	private static AppsDeviceUtil instance = null;
	
	private AppsDeviceUtil() {}
	
	public static synchronized AppsDeviceUtil getInstance() {
		if (instance == null) {
			instance = new AppsDeviceUtil();
		}
		return instance;
	}
	
	/**
	 * 平台标识
	 */
	public String getPlatform() {
		return "android";
	}
	
	/**
	 * A stable id for this device: ANDROID_ID, or else a random id made once and kept in the
	 * local config.
	 */
	public String getIMEI(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (AppsCommonUtil.stringIsEmpty(deviceId)) {
			deviceId = (String) AppsLocalConfig.readConfig(context, "deviceId", "", AppsLocalConfig.TYPE_STRING);
			if (AppsCommonUtil.stringIsEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				AppsLocalConfig.saveConfig(context, "deviceId", deviceId, AppsLocalConfig.TYPE_STRING);
			}
		}
		return deviceId;
	}
}
