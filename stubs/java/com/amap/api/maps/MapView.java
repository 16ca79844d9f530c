// Stand-in for the AMap maps SDK's MapView: a plain stand-in written from the app's calls.
// A plain FrameLayout holding an AMap; it draws no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_lat")) {
            map.setCameraPosition(new CameraPosition(new LatLng(savedInstanceState.getDouble("amap_lat"),
                    savedInstanceState.getDouble("amap_lon")), savedInstanceState.getFloat("amap_zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        outState.putDouble("amap_lat", p.target.latitude);
        outState.putDouble("amap_lon", p.target.longitude);
        outState.putFloat("amap_zoom", p.zoom);
    }

    /** Nothing is drawn, so there is no rendering to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** A destroyed map reports no more camera moves. */
    public void onDestroy() {
        map.setOnCameraChangeListener(null);
    }
}
