/*
 * Runs as an Android service that, once created, subscribes to AMap location updates. It stores
 * the latitude and longitude of each successful fix as strings in local config, then
 * reverse-geocodes that point to a city name. A single GeocodeSearch is built on first use; its
 * listener saves the filtered city, clears the in-flight flag and stops the service, and onDestroy
 * then unregisters the location listener and destroys the proxy. The isRegeoSeaching flag, shared
 * by getAddress and that listener, keeps at most one reverse-geocode query outstanding.
 */
package apps.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class CopyOfAppsLocationService extends Service implements AMapLocationListener {

	private static final String TAG = "AppsLocationService";

	private IDBinder binder = new IDBinder();
	private LocationManagerProxy aMapLocManager = null;

	private GeocodeSearch geocoderSearch;

	/**
	 * Set before a reverse-geocode query is sent and cleared only in the search callback. While it
	 * is true, new fixes still update the stored coordinates but start no further query.
	 */
	private boolean isRegeoSeaching = false;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returned by onBind so in-process clients can reach this service instance through getService.
	 */
	public class IDBinder extends Binder {
		CopyOfAppsLocationService getService() {
			return CopyOfAppsLocationService.this;
		}
	}

	public CopyOfAppsLocationService() {
	}

	@Override
	public void onCreate() {
		AppsLog.e(TAG, "start onCreate~~~");
		super.onCreate();

		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(CopyOfAppsLocationService.this);
		}

		aMapLocManager.setGpsEnable(true);

		// Passes 5000 and 10f as the time and distance arguments and registers this service as the
		// listener, so fixes arrive in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 5000, 10f, this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AppsLog.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		AppsLog.e(TAG, "start onDestroy~~~");
		super.onDestroy();
		// The listener is removed before the proxy is destroyed, and the field is nulled so no
		// later call reaches the destroyed proxy.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppsLog.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only fixes with error code 0 count; a null or failed fix is dropped without touching
		// stored values. Coordinates are saved before geocoding, so they persist even if the city
		// lookup fails or is skipped.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			AppsLog.e("位置", geoLat + " | " + geoLng);

			AppsLocalConfig.saveConfig(getApplicationContext(), "UserLocationLatitude", String.valueOf(geoLat), AppsLocalConfig.TYPE_STRING);
			AppsLocalConfig.saveConfig(getApplicationContext(), "UserLocationLongitude", String.valueOf(geoLng), AppsLocalConfig.TYPE_STRING);

			LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);
			getAddress(latLonPoint);
		}
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		if (isRegeoSeaching == false) {
			isRegeoSeaching = true;

			AppsLog.e("开始反地理", latLonPoint + " |");

			// Uses radius 200 with the AMap coordinate type. The query object is rebuilt on each
			// call, while the searcher below is created once and reused.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

			if(geocoderSearch == null){
				geocoderSearch = new GeocodeSearch(CopyOfAppsLocationService.this);

				geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
						AppsLog.e("反地理结果", result + " | " + rCode);
						// A city is saved, and the service stopped, only when rCode is 0 and the
						// result has a formatted address. Otherwise the service keeps running and
						// the next fix retries.
						if (rCode == 0) {
							if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
								String city = result.getRegeocodeAddress().getCity();
								city = AppsCommonUtil.filterCity(city);

								AppsLog.e("当前城市", city + " |");
								AppsLocalConfig.saveConfig(getApplicationContext(), "UserLocationCity",city + "", AppsLocalConfig.TYPE_STRING);

								CopyOfAppsLocationService.this.stopSelf();

							}
						}

						// Runs on every callback path, so a failed lookup does not block later
						// queries.
						isRegeoSeaching = false;
					}

					@Override
					public void onGeocodeSearched(GeocodeResult result, int rCode) {
					}
				});
			}

			geocoderSearch.getFromLocationAsyn(query);
		}
	}

}
