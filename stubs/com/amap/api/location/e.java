// Stands in for the AMap location SDK's GPS listener: hands each fix to d's handler as an AMapLocation.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

class e implements LocationListener {
	private final d a;

	e(d owner) {
		a = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		AMapLocation l = new AMapLocation(location.getProvider());
		l.set(location);
		Message message = Message.obtain();
		message.what = 1;
		message.obj = l;
		if (a.d != null) {
			a.d.sendMessage(message);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
