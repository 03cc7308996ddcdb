package com.kwai.kanas.location;

/**
 * The device's location as the host app knows it; it goes into each event's LocationPackage.
 */
public class Location {
    public String mAddress;
    public String mCountry;
    public String mProvince;
    public String mCity;
    public String mCounty;
    public String mStreet;
    public double mLatitude;
    public double mLongitude;
}
