package com.amap.api.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host adaptation: Robolectric's API 35 LocationManager refuses the GpsStatus calls that a device gives an app
 * targeting API 25, and checks no permission. This shadow keeps the GpsStatus listeners, reports the status a test
 * sets, and throws SecurityException for a location request without the permission, as a device does.
 */
@Implements(LocationManager.class)
public class LegacyGpsLocationManager extends ShadowLocationManager {
	final List<GpsStatus.Listener> statusListeners = new ArrayList<GpsStatus.Listener>();
	GpsStatus status;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return statusListeners.add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus ignored) {
		return status;
	}

	@Implementation
	protected void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener, Looper looper) {
		if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("gps needs ACCESS_FINE_LOCATION");
		}
		super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
	}
}
