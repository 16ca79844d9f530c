/*
 * A single location fix whose latitude and longitude are set once by the constructor and never
 * change; toString prints both in a fixed bracketed form.
 */
package com.talbetia.xmxc.teacher.event;

/**
 * A location fix (latitude, longitude).
 */
public class GpsEvent {
    private double lat;
    private double lon;

    public GpsEvent(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
    public double getLat() {
        return lat;
    }
    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "GpsEvent[lat=" + lat + ", lon=" + lon + "]";
    }
}
