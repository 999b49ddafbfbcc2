// Stand-in for AMap's route search (not served): a driving route is the straight line from the start
// through the passed-by points to the end, driven at a plain 40 km/h. Answers on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final int SUCCESS = 1000;
    private static final int INVALID_PARAMETER = 1901;
    private static final double SPEED = 40 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;
        final List<LatLonPoint> passedByPoints;

        /**
         * The avoid polygons and avoid road are dropped, and mode is kept but never read, so every
         * route ignores strategy and avoid areas, unlike AMap, which plans along roads with them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
        }
    }

    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        if (query != null && query.fromAndTo != null) {
            points.add(query.fromAndTo.from);
            if (query.passedByPoints != null) points.addAll(query.passedByPoints);
            points.add(query.fromAndTo.to);
        }
        boolean valid = !points.isEmpty();
        for (LatLonPoint p : points) {
            valid &= p != null && (p.getLatitude() != 0 || p.getLongitude() != 0);
        }
        final DriveRouteResult result;
        final int code;
        if (valid) {
            float distance = 0;
            for (int i = 1; i < points.size(); i++) {
                distance += AMapUtils.calculateLineDistance(toLatLng(points.get(i - 1)), toLatLng(points.get(i)));
            }
            result = new DriveRouteResult(Collections.singletonList(new DrivePath(distance, Math.round(distance / SPEED))));
            code = SUCCESS;
        } else {
            result = null;
            code = INVALID_PARAMETER;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
