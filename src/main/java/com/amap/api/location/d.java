/*
 * Runs GPS positioning through the platform LocationManager held in a. a(long, float) registers a
 * status listener and two GPS update listeners on the main looper, and b() removes all three.
 * a(int, GpsStatus) handles satellite status events: it records a timestamp in the shared helper e
 * when at least three satellites are used in the fix, and it calls e.b(false) when GPS stops. A
 * missing location permission is reported through the handler d as message 100.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d
{
    Context f;
    a.a_2 d;
    private final GpsStatus.Listener g;

    /**
     * The three listeners are built around this instance before the given manager, helper and
     * handler are stored.
     */
    d(Context context, LocationManager lm, a.a_2 handler, a helper)
    {
        a = null;
        b = new e(this);
        c = new f(this);
        g = new g(this);
        f = context;
        a = lm;
        e = helper;
        d = handler;
    }

    // Number of satellites used in calculating the most recent GPS fix
    void a(int event, GpsStatus status)
    {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        {
            int maxSatellites = status.getMaxSatellites();
            Iterator iterator = status.getSatellites().iterator();
            int used = 0;
            // used counts only satellites whose usedInFix() is true, and the loop stops once that
            // count passes the reported maximum.
            while (iterator.hasNext() && used <= maxSatellites)
            {
                if (((GpsSatellite)iterator.next()).usedInFix())
                {
                    used++;
                }
            }
            // Example: if 4 satellites are used in the fix, used reaches 4 and e.i gets the
            // current elapsedRealtime; if only 2 are used, e.i keeps its old value.
            if (used >= 3)
            {
                e.i = SystemClock.elapsedRealtime();
            }
        }
        // 如果gps启动
        if (event == GpsStatus.GPS_EVENT_STARTED)
        {
            return;
        }
        // 如果gps已停止
        if (event == GpsStatus.GPS_EVENT_STOPPED)
        {
            e.b(false);
        }
    }

    void a()
    {
    }

    // 启动定位
    void a(long interval, float minDistance)
    {
        try
        {
            Looper looper = f.getMainLooper();
            if (Looper.myLooper() == null)
            {
                // The update callbacks are delivered on the main looper, and prepare only runs
                // when the calling thread has no looper of its own.
                Looper.prepare();
            }
            // 主要添加了一个监听Gps状态的改变的监听
            a.addGpsStatusListener(g);
            a.requestLocationUpdates("gps", interval, minDistance, c, looper);
            // The second registration, on b, always uses a 5000 ms interval and zero distance,
            // whatever interval and minDistance the caller passed.
            a.requestLocationUpdates("gps", 5000L, 0, b, looper);
            return;
        }
        catch (SecurityException securityException)
        {
            Message message = Message.obtain();
            AMapLocation location = new AMapLocation("");
            location.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
            location.setProvider("gps");
            message.obj = location;
            message.what = 100;
            // If the handler is null, the message is built but never sent.
            if (d != null)
            {
                d.sendMessage(message);
            }
            return;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return;
        }
    }

    /**
     * Undoes a(long, float) by removing both update listeners and the status listener from the
     * manager.
     */
    void b()
    {
        if (c != null)
        {
            a.removeUpdates(c);
        }
        if (g != null)
        {
            a.removeGpsStatusListener(g);
        }
        if (b != null)
        {
            a.removeUpdates(b);
        }
    }

    LocationListener b;
    a e;
    LocationListener c;
    public LocationManager a;
}
