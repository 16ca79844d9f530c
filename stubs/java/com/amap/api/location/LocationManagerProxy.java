// Stand-in for the AMap location SDK's LocationManagerProxy: a plain stand-in written from the app's calls.
// The location service is the device's: requests go to Android's LocationManager and each fix is
// handed on as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** "lbs" (AMap's network positioning) is served by the device's GPS; a negative minTime means no minimum. */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        listeners.put(listener, l);
        manager.requestLocationUpdates(provider == null || "lbs".equals(provider) ? LocationManager.GPS_PROVIDER : provider,
                Math.max(0, minTime), minDistance, l, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener l = listeners.remove(listener);
        if (l != null) {
            manager.removeUpdates(l);
        }
    }
}
