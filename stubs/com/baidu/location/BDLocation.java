/*
 * Plain stand-in for the Baidu location SDK's BDLocation (not served by any registry):
 * a simple value object built by the LocationClient stand-in from an android.location.Location.
 */
package com.baidu.location;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No provider could give a fix (e.g. GPS and network both switched off). */
    public static final int TypeCriteriaException = 62;
    /** Network problem. */
    public static final int TypeNetWorkException = 63;
    /** Cached fix. */
    public static final int TypeCacheLocation = 65;
    /** Offline fix. */
    public static final int TypeOffLineLocation = 66;
    /** Fix from the network provider (or any non-GPS provider). */
    public static final int TypeNetWorkLocation = 161;
    /** Location could not be obtained (the stand-in uses it when permission is refused). */
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr = "";
    private String city = "";
    private String provider;
    private long time;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy radius in metres (0 when unknown). */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Address text: empty unless the source Location carried one in its extras. */
    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr == null ? "" : addrStr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    /** Name of the android.location provider the fix came from, or null. */
    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /** Fix time in milliseconds since the epoch. */
    public long getTimeMillis() {
        return time;
    }

    public void setTimeMillis(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", addrStr='" + addrStr + "'}";
    }
}
