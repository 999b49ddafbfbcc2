// Stand-in for AMap's location client (not served): reports the fixes of Android's own LocationManager
// (GPS and network providers at the option's interval), with the address from Android's Geocoder and the
// region code of the nearest place that the place-search stand-in knows (its address too, where the Geocoder
// gives none).
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

public class AMapLocationClient {
    /** AMap's error codes: no location permission, mock location refused. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_MOCK = 15;

    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toAMapLocation(location));
        }
    };

    private final Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            request();
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        if (mStarted) return;
        mStarted = true;
        request();
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mRetry);
        mManager.removeUpdates(mFixListener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** The stand-in keeps no foreground service: updates already continue while the app runs. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
    }

    private void request() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mManager.getAllProviders().contains(provider)) {
                    mManager.requestLocationUpdates(provider, mOption.getInterval(), 0, mFixListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Like the SDK: report error 12 and try again after the interval.
            AMapLocation failed = new AMapLocation(new Location(""));
            failed.errorCode = ERROR_NO_PERMISSION;
            deliver(failed);
            mHandler.postDelayed(mRetry, mOption.getInterval());
        }
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation loc = new AMapLocation(location);
        if (location.isFromMockProvider() && !mOption.isMockEnable()) {
            loc.errorCode = ERROR_MOCK;
            return loc;
        }
        // No region service: the region code (and city and address, where the Geocoder gives none) of the
        // nearest known place.
        String[] place = PoiSearch.nearest(location.getLatitude(), location.getLongitude());
        loc.adCode = place[6];
        loc.city = place[3];
        loc.address = place[2];
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    loc.address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    if (a.getLocality() != null) loc.city = a.getLocality();
                    loc.poiName = text(a.getFeatureName());
                }
            } catch (Exception e) {
                // No address service: the fix is still reported, without address.
            }
        }
        return loc;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void deliver(AMapLocation location) {
        if (mStarted && mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
