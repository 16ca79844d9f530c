/*
 * Serializable Jackson bean for the area where orders are taken: an address text, its latitude and
 * longitude, and a radius, with plain accessors. Unknown JSON fields are ignored.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 接单地址: address is "title;detail", km the radius.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecOrderAddressSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private String address;
    /**
     * Primitive doubles, so a missing coordinate reads as 0 rather than null.
     */
    private double gpsLat;
    private double gpsLon;
    /**
     * Whole kilometres; a missing value reads as 0.
     */
    private int km;

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public double getGpsLat() {
        return gpsLat;
    }
    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }
    public double getGpsLon() {
        return gpsLon;
    }
    public void setGpsLon(double gpsLon) {
        this.gpsLon = gpsLon;
    }
    public int getKm() {
        return km;
    }
    public void setKm(int km) {
        this.km = km;
    }
}
