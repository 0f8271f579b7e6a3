/*
 * Stand-in for the Baidu location SDK (not served in a version with these members);
 * one location fix: its kind, coordinates and address parts.
 */
package com.baidu.location;

public class BDLocation {

    /** GPS定位结果. */
    public static final int TypeGpsLocation = 61;
    /** 无法定位（条件不足）. */
    public static final int TypeCriteriaException = 62;
    /** 网络异常. */
    public static final int TypeNetWorkException = 63;
    /** 离线定位结果. */
    public static final int TypeOffLineLocation = 66;
    /** 网络定位结果. */
    public static final int TypeNetWorkLocation = 161;
    /** 服务端定位失败. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String district;
    private final String street;

    BDLocation(int locType, double latitude, double longitude, String city, String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
