// Stands in for the AMap location SDK's location record: an android Location that can carry an error.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private AMapLocException aMapException;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}

	public void setAMapException(AMapLocException aMapException) {
		this.aMapException = aMapException;
	}
}
