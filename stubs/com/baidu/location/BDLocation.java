// Stand-in for the Baidu location SDK's BDLocation: one device location as LocationClient found it,
// with the address parts Android's Geocoder gave for it (null when there were none).
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private String mDistrict;
    private String mCountry;
    private String mCountryCode;
    private String mAddrStr;

    BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    void setAddress(String district, String country, String countryCode, String addrStr) {
        mDistrict = district;
        mCountry = country;
        mCountryCode = countryCode;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
