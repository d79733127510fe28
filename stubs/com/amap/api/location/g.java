// Stands in for the AMap location SDK's GPS status listener: passes each status event to d.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
	private final d a;

	g(d owner) {
		a = owner;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		a.a(event, a.a.getGpsStatus(null));
	}
}
