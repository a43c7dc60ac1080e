// Stand-in for the Baidu location SDK's LocationClient: only the members this app calls, plus
// setCurrentLocation, through which the start command or a test says where the device is.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports the position set with setCurrentLocation and nothing while none is set. A fix reaches the
 * registered listeners on the main looper: once on start(), on each requestLocation() while
 * started, and every scan span (if the option sets one of at least 1000 ms) until stop().
 */
public class LocationClient {

	private static BDLocation currentLocation = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * Sets the device's position for every client; null means the device has no fix.
	 */
	public static synchronized void setCurrentLocation(BDLocation location) {
		currentLocation = location;
	}

	private static synchronized BDLocation getCurrentLocation() {
		return currentLocation;
	}

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/**
	 * Asks for one more fix; does nothing until the client is started.
	 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver();
				}
			}
		});
	}

	private void deliver() {
		BDLocation location = getCurrentLocation();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
