// Stand-in for the Baidu location SDK's LocationClientOption: only the setters this app calls.
package com.baidu.location;

/**
 * Only the scan span changes what the stand-in LocationClient does; the other settings describe
 * how a real device would take its fix and are accepted without effect.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan = 0;

	/**
	 * Milliseconds between fixes while the client is started; below 1000 a start gives one fix only.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
	}

	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disableCache) {
	}
}
