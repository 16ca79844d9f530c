// Stand-in for the AMap location SDK's AMapLocation: a plain stand-in written from the app's calls.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
