/*
 * Takes one location fix with the Baidu location client and stores it in local config. onCreate
 * configures the client, registers the listener and starts it. The listener's callback saves
 * latitude, longitude, province and city. When province and city are both non-empty it broadcasts
 * them within this package, then stops the client and the service. onDestroy stops the client
 * again, and binding returns IDBinder, whose only member hands out the service instance.
 */
package apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppsLocationService extends Service {
	
	private static final String TAG = "AppsLocationService";
	/**
	 * One binder instance is returned to every bind call.
	 */
	private IDBinder binder = new IDBinder();
	private LocationClient mLocationClient = null;
    
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate(){
		AppsLog.e(TAG,"start onCreate~~~");
		super.onCreate();
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// 10000 ms between requests. The first non-null fix stops the service, so this period
		// matters only while fixes keep coming back null.
		option.setScanSpan(10000);//设置发起定位请求的间隔
		option.setOpenGps(true);//使用gps
		option.setIsNeedAddress(true);//需要地址信息
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationPoiList(true);
		option.setAddrType("all");//设置返回数据为全部信息
		option.disableCache(true);//禁止启用缓存定位
		mLocationClient.setLocOption(option);	
		mLocationClient.registerLocationListener(locationListener);
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			mLocationClient.start();
			AppsLog.e(TAG, "开始定位...");
		} else {
			AppsLog.e("LocSDK3", "locClient is null or not started");
		}
	}
	
	@Override
	public void onDestroy() {
		AppsLog.e(TAG,"start onDestroy~~~");
		super.onDestroy();
		// mLocationClient is assigned unconditionally in onCreate, so it is non-null by the time
		// the service is destroyed.
		mLocationClient.stop();
	}
	
	@Override 
	public boolean onUnbind(Intent intent) {
		AppsLog.e(TAG,"start onUnbind~~~");
		return super.onUnbind(intent);
	}
	
	/**
	 * 实现实时位置回调监听
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			handleLocation(location);
		}
		private void handleLocation(BDLocation location) {
			if (location != null) {
				// Values are stored as strings, e.g. latitude 39.9 is saved as "39.9", so readers
				// of these keys must parse them back.
				double mLatitude = location.getLatitude();
				double mLongitude = location.getLongitude();
				String mProvince = location.getProvince();
				String mCity = location.getCity();
				AppsLog.e(TAG, "更新位置：" + mLatitude + "," + mLongitude + "," + mProvince + "," + mCity);
				
				AppsLocalConfig.saveConfig(getApplicationContext(), 
						"UserLocationLatitude", "" + mLatitude, AppsLocalConfig.TYPE_STRING);
				AppsLocalConfig.saveConfig(getApplicationContext(), 
						"UserLocationLongitude", "" + mLongitude, AppsLocalConfig.TYPE_STRING);
				AppsLocalConfig.saveConfig(getApplicationContext(), 
						"UserLocationProvince", "" + mProvince, AppsLocalConfig.TYPE_STRING);
				AppsLocalConfig.saveConfig(getApplicationContext(), 
						"UserLocationCity", "" + mCity, AppsLocalConfig.TYPE_STRING);
				// 发广播，通知定位更新
				if(!AppsCommonUtil.stringIsEmpty(mProvince) && !AppsCommonUtil.stringIsEmpty(mCity)){
					// setPackage limits delivery to receivers in this app.
					Intent intent = new Intent("RECEIVE_GET_LBS_REFRESH");
					intent.setPackage(getPackageName());
					intent.putExtra("province", mProvince);
					intent.putExtra("city", mCity);
					sendBroadcast(intent);
				}
				// Stopping here means each start yields a single fix. A null location skips this,
				// so the client keeps running until onDestroy stops it.
				mLocationClient.stop();
				stopSelf();
			}
		}
	};

	/**
	 * getService is package-private, so only code in apps.service can reach the service through
	 * this binder.
	 */
	public class IDBinder extends Binder {
		AppsLocationService getService() {
			return AppsLocationService.this;
		}
	}
}
