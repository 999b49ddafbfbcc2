// Stand-in for AMap's location result (not served): an Android Location with AMap's error code and address fields.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    int errorCode;
    String adCode = "";
    String address = "";
    String poiName = "";
    String city = "";

    AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** 1 = GPS, 5 = network (AMap's LOCATION_TYPE_GPS / LOCATION_TYPE_WIFI). */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    /** 1 = high (GPS fix), 2 = normal (network fix), as AMap's TRUSTED_LEVEL_* values. */
    public int getTrustedLevel() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 2;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }
}
