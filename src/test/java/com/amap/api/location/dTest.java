/*
 * Robolectric tests that build helper `d` from the application, its LocationManager (read back as
 * the LegacyGpsLocationManager shadow named in @Config), a collecting handler and a fresh `a`,
 * then call `a(2000L, 10f)` and `b()` on it and check what the shadow recorded. start() must run
 * first in each test, because it also grants or denies fine location before the helper is built.
 * Handler output lands in the messages list, and JUnit gives each test method a fresh instance, so
 * each list starts empty.
 */
package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsLocationManager.class)
public class dTest {

	/**
	 * Holds copies made with Message.obtain(msg), because the looper recycles a dispatched Message
	 * once handleMessage returns, which would clear the fields the assertions read.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	private d start(boolean permitted) {
		Application app = RuntimeEnvironment.getApplication();
		if (permitted) {
			// The permission is set on the application's shadow before the helper exists, so
			// whatever the helper checks later sees this state.
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		a.a_2 handler = new a.a_2() {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		return new d(app, lm, handler, new a());
	}

	@Test
	public void startRegistersGpsListenersAndStopRemovesThem() {
		d helper = start(true);
		LegacyGpsLocationManager shadow = Shadow.extract(helper.a);
		helper.a(2000L, 10f);
		// One GPS status listener is expected after the start call, and two requests on the gps
		// provider: one at the 2000 ms passed in and one at 5000 ms.
		assertEquals(1, shadow.statusListeners.size());
		List<ShadowLocationManager.RoboLocationRequest> requests = shadow.getLegacyLocationRequests("gps");
		assertEquals(2, requests.size());
		List<Long> intervals = new ArrayList<Long>();
		for (ShadowLocationManager.RoboLocationRequest r : requests) {
			intervals.add(r.getIntervalMillis());
		}
		assertTrue(intervals.contains(2000L));
		assertTrue(intervals.contains(5000L));

		// After b() the shadow must hold no status listener and no gps request, so every
		// registration the start call made has to be undone.
		helper.b();
		assertEquals(0, shadow.statusListeners.size());
		assertEquals(0, shadow.getLegacyLocationRequests("gps").size());
	}

	@Test
	public void refusedPermissionReachesTheHandlerAsMessage100() {
		d helper = start(false);
		helper.a(2000L, 10f);
		// The refusal is expected through the handler, so the main looper is idled to deliver the
		// posted messages before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		assertEquals(100, messages.get(0).what);
		AMapLocation location = (AMapLocation) messages.get(0).obj;
		assertNotNull(location.getAMapException());
		assertEquals("gps", location.getProvider());
	}

	@Test
	public void gpsStatusEventsReachTheHelper() {
		d helper = start(true);
		helper.a(2000L, 10f);
		LegacyGpsLocationManager shadow = Shadow.extract(helper.a);
		// Three GPS satellites with a 30 dB-Hz signal, each marked as used in the fix, make up the
		// status the shadow holds.
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int svid = 1; svid <= 3; svid++) {
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f, false, false, true, false, 0f, false, 0f);
		}
		shadow.status = GpsStatus.create(builder.build(), 0);
		// The first registered listener is called directly, as the platform would call it on a
		// satellite update; the test then only requires helper.e.i to be positive.
		shadow.statusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		assertTrue(helper.e.i > 0);

		helper.e.b(true);
		// After b(true) on helper.e, a GPS_EVENT_STOPPED event through the same listener must
		// leave helper.e.h false.
		shadow.statusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		assertEquals(false, helper.e.h);
	}
}
