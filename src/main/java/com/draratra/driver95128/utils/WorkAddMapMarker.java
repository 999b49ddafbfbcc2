package com.draratra.driver95128.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a new order on the work map: its pickup and destination markers (address and estimated
 * time) and the driver's car. The car marker comes last for each order and fits the camera to
 * the points placed since the previous one.
 */
public class WorkAddMapMarker {

    private static WorkAddMapMarker instance;
    private final List<LatLng> orderPoints = new ArrayList<>();

    public static synchronized WorkAddMapMarker getInstance() {
        if (instance == null) {
            instance = new WorkAddMapMarker();
        }
        return instance;
    }

    /**
     * @param isCreatMarker true for the pickup point, false for the destination
     * @param isMyPosition  the driver's own position (shown as the car of takeId)
     */
    public synchronized void addMarkersToMap(double lat, double lng, String travelTime, Boolean isCreatMarker, String address,
                                             boolean isMyPosition, Activity activity, AMap aMap, int takeId) {
        if (aMap == null || activity == null) {
            return;
        }
        // A coordinate of 0 means no fix yet: nothing to place.
        if (lat != 0 && lng != 0) {
            LatLng point = new LatLng(lat, lng);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_work_map_marker, null);
            TextView tv_time = view.findViewById(R.id.tv_marker_time);
            TextView tv_address = view.findViewById(R.id.tv_marker_address);
            ImageView iv_icon = view.findViewById(R.id.iv_marker_icon);
            if (isMyPosition) {
                tv_time.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
                iv_icon.setImageBitmap(getCareBitmap(activity, takeId));
            } else {
                tv_time.setVisibility(TextUtils.isEmpty(travelTime) ? View.GONE : View.VISIBLE);
                tv_time.setText(travelTime);
                tv_address.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
                tv_address.setText(address);
                iv_icon.setImageResource(isCreatMarker != null && isCreatMarker ? R.mipmap.icon_order_start : R.mipmap.icon_order_end);
            }
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .draggable(false)
                    .anchor(0.5f, 1f);
            markerOption.position(point);
            markerOption.infoWindowEnable(false);
            markerOption.zIndex(isMyPosition ? 3.f : 2.f);
            aMap.addMarker(markerOption);
            orderPoints.add(point);
        }
        if (isMyPosition) {
            if (!orderPoints.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng p : orderPoints) {
                    builder.include(p);
                }
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            }
            orderPoints.clear();
        }
    }

    /**
     * The saved car image for takeId, else the default car (takeId 1) or the black one, as in
     * ReceiptingActivity.
     */
    private Bitmap getCareBitmap(Activity activity, int takeId) {
        Bitmap bitmap = null;
        if (Constants.CARE_IMG_LIST != null) {
            for (int i = 0; i < Constants.CARE_IMG_LIST.size(); i++) {
                if (Constants.CARE_IMG_LIST.get(i).getTakeId() == takeId) {
                    bitmap = BitmapFactory.decodeFile(Constants.CARE_IMG_LIST.get(i).getCareImg());
                }
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    takeId == 1 ? R.mipmap.icon_driver_default_care : R.mipmap.icon_driver_default_black_care);
        }
        return bitmap;
    }
}
