// Stands in for the AMap location SDK's internal GPS state holder that d reports to.
package com.amap.api.location;

import android.os.Handler;

class a {
	/** elapsedRealtime of the last GPS status with at least three satellites in the fix. */
	long i;
	/** Whether GPS is running; d sets it false when GPS stops. */
	boolean h;

	void b(boolean running) {
		h = running;
	}

	/** Receives d's messages: AMapLocation objects (what 1) and errors (what 100). */
	static class a_2 extends Handler {
	}
}
