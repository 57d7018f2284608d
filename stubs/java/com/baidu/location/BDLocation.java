/* Stand-in for the Baidu location SDK (not served by any registry): one position report of LocationClient. */
package com.baidu.location;

/**
 * A position report. {@link #getLocType()} tells success ({@link #TypeGpsLocation},
 * {@link #TypeNetWorkLocation}) from failure ({@link #TypeCriteriaException}: no position known;
 * {@link #TypeServerError}: no location permission); on failure latitude and longitude are 0 and
 * the address fields null. City, district, street and address come from the places file's nearest
 * place, and are null outside its area.
 */
public class BDLocation {

    /** Position from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Position from another provider (network, fused, passive). */
    public static final int TypeNetWorkLocation = 161;
    /** Failure: the device knows no position. */
    public static final int TypeCriteriaException = 62;
    /** Failure: the app holds no location permission. */
    public static final int TypeServerError = 167;

    int locType;
    double latitude;
    double longitude;
    float radius;
    String city;
    String district;
    String street;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** e.g. "哈尔滨市". */
    public String getCity() {
        return city;
    }

    /** e.g. "南岗区". */
    public String getDistrict() {
        return district;
    }

    /** e.g. "红军街". */
    public String getStreet() {
        return street;
    }

    /** City, district and street address, e.g. "哈尔滨市南岗区红军街64号". */
    public String getAddrStr() {
        return addrStr;
    }
}
