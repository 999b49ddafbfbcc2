// Stand-in for AMap's navigation engine (not served): a route is the straight line from the start
// through the way points to the end, driven at a plain 40 km/h. Guidance follows Android's GPS fixes
// (LocationManager), speech uses Android's TextToSpeech; callbacks come on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static final double SPEED = 40 / 3.6;
    private static final float ARRIVE_METRES = 30;
    private static final int NONE = -1;
    private static final int ICON_STRAIGHT = 9;
    private static final int ERROR_START = 3;
    private static final int ERROR_END = 6;
    private static final int BROADCAST_DETAIL = 2;

    private static AMapNavi sInstance;
    private static boolean sIgnoreWifiCheck;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> mListeners = new ArrayList<>();
    private final Context mContext;
    private final LocationManager mLocationManager;
    private TextToSpeech mTts;
    private boolean mInnerVoice;
    private boolean mCallBackText = true;
    private boolean mSpeaking = true;
    private int mBroadcastMode = BROADCAST_DETAIL;
    private boolean mMultipleRoute;
    private AMapNaviOnlineCarHailingType mCarHailingType;
    private List<NaviLatLng> mPath;
    private int mRouteId;
    private int mNaviType = NONE;
    private int mReached;
    private NaviInfo mNaviInfo;
    private Location mLastFix;
    private boolean mGpsStarted;
    private boolean mAimless;
    private long mAimlessStart;
    private float mAimlessDistance;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            notifyGps(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyGps(false);
        }
    };

    private interface Event {
        void send(AMapNaviListener listener);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void setIgnoreWifiCheck(boolean ignore) {
        sIgnoreWifiCheck = ignore;
    }

    private AMapNavi(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onInitNaviSuccess();
            }
        });
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    public void setUseInnerVoice(boolean useInnerVoice, boolean callBackText) {
        mInnerVoice = useInnerVoice;
        mCallBackText = callBackText;
    }

    /** 1 = concise, 2 = detailed (adds the remaining time when reading the guidance). */
    public boolean setBroadcastMode(int mode) {
        mBroadcastMode = mode;
        return true;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        mCarHailingType = type;
    }

    public void setMultipleRouteNaviMode(boolean multiple) {
        mMultipleRoute = multiple;
    }

    public void startSpeak() {
        mSpeaking = true;
    }

    public void stopSpeak() {
        mSpeaking = false;
        if (mTts != null) mTts.stop();
    }

    public void readNaviInfo() {
        if (mNaviType != NONE && mNaviInfo != null) {
            String text = "剩余" + formatDistance(mNaviInfo.getPathRetainDistance());
            if (mBroadcastMode == BROADCAST_DETAIL) {
                text += "，大约" + Math.max(1, mNaviInfo.getPathRetainTime() / 60) + "分钟";
            }
            speak(text, false);
        }
    }

    public boolean playTTS(String text, boolean forcePlay) {
        return speak(text, forcePlay);
    }

    /**
     * AMap's multiple-route strategy number: 10 default, 12 avoid congestion, 13 no highway, 14 avoid
     * cost, 15-18 their combinations, 19/20 highway first. The app always asks for several routes,
     * so single-route numbers are not given.
     */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean highwayFirst, boolean multipleRoute) {
        if (highwayFirst && !avoidHighway && !avoidCost) {
            return congestion ? 20 : 19;
        }
        int[] numbers = {10, 12, 13, 15, 14, 17, 16, 18};
        return numbers[(congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)];
    }

    /**
     * The strategy argument is ignored and nothing is sent to a server, unlike the SDK, which
     * plans road routes according to that strategy.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        final int error = !valid(from) ? ERROR_START : !valid(to) ? ERROR_END : 0;
        if (error == 0) {
            List<NaviLatLng> path = new ArrayList<>();
            path.add(from.get(0));
            if (wayPoints != null) path.addAll(wayPoints);
            path.add(to.get(0));
            mPath = path;
            mRouteId++;
        }
        final int[] ids = {mRouteId};
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                if (error == 0) {
                    l.onCalculateRouteSuccess(ids);
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, ids));
                } else {
                    l.onCalculateRouteFailure(error);
                    l.onCalculateRouteFailure(new AMapCalcRouteResult(error, null));
                }
            }
        });
        return true;
    }

    /** Plans again from the current position to the rest of the route. */
    public boolean reCalculateRoute(int strategy) {
        if (mPath == null) return false;
        List<NaviLatLng> from = new ArrayList<>();
        from.add(mLastFix != null ? new NaviLatLng(mLastFix.getLatitude(), mLastFix.getLongitude()) : mPath.get(0));
        List<NaviLatLng> to = new ArrayList<>();
        to.add(mPath.get(mPath.size() - 1));
        List<NaviLatLng> ways = new ArrayList<>(mPath.subList(Math.min(mReached + 1, mPath.size() - 1), mPath.size() - 1));
        return calculateDriveRoute(from, to, ways, strategy);
    }

    /** There is one straight-line route per calculation: only its id can be selected. */
    public boolean selectRouteId(int id) {
        return mPath != null && id == mRouteId;
    }

    /** Type 1 = GPS navigation. */
    public boolean startNavi(final int type) {
        // Every type simply follows the GPS fixes here. The SDK's emulator type, which drives
        // along the route by itself, is not simulated, so onEndEmulatorNavi is never sent.
        if (mPath == null) return false;
        mNaviType = type;
        mReached = 0;
        startGPS();
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onStartNavi(type);
            }
        });
        updateGuidance();
        return true;
    }

    public void stopNavi() {
        mNaviType = NONE;
    }

    public int getNaviType() {
        return mNaviType;
    }

    public boolean isGpsReady() {
        return mLastFix != null;
    }

    public boolean startGPS() {
        if (mGpsStarted) return true;
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
        mGpsStarted = true;
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) notifyGps(false);
        return true;
    }

    /** Cruise without a route: reports distance and time driven from the GPS fixes. */
    public void startAimlessMode(int mode) {
        // The mode argument is ignored, unlike in the SDK. Only updateAimlessModeStatistics is
        // ever reported, and updateAimlessModeCongestionInfo never is.
        mAimless = true;
        mAimlessStart = SystemClock.elapsedRealtime();
        mAimlessDistance = 0;
        startGPS();
    }

    public void stopAimlessMode() {
        mAimless = false;
    }

    public void destroy() {
        mLocationManager.removeUpdates(mGpsListener);
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        if (mTts != null) mTts.shutdown();
        synchronized (AMapNavi.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    private void onFix(Location location) {
        final NaviLatLng here = new NaviLatLng(location.getLatitude(), location.getLongitude());
        if (mAimless && mLastFix != null) {
            mAimlessDistance += location.distanceTo(mLastFix);
            final AimLessModeStat stat = new AimLessModeStat((int) mAimlessDistance,
                    (int) ((SystemClock.elapsedRealtime() - mAimlessStart) / 1000));
            post(new Event() {
                @Override
                public void send(AMapNaviListener l) {
                    l.updateAimlessModeStatistics(stat);
                }
            });
        }
        mLastFix = location;
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onLocationChange(new AMapNaviLocation(here));
            }
        });
        if (mNaviType == NONE) return;
        // Only reaching the next point within 30 metres is checked. Leaving the straight line is
        // never detected, so, unlike the SDK, there is no automatic replanning and no
        // onReCalculateRouteForYaw.
        while (mReached + 1 < mPath.size() && distance(here, mPath.get(mReached + 1)) <= ARRIVE_METRES) {
            mReached++;
            final int reached = mReached;
            if (reached == mPath.size() - 1) {
                mNaviType = NONE;
                guidanceText("您已到达目的地，本次导航结束");
                post(new Event() {
                    @Override
                    public void send(AMapNaviListener l) {
                        l.onArriveDestination();
                    }
                });
                return;
            }
            post(new Event() {
                @Override
                public void send(AMapNaviListener l) {
                    l.onArrivedWayPoint(reached - 1);
                }
            });
        }
        updateGuidance();
    }

    /** Remaining distance and time from the current position (or the start) along the rest of the route. */
    private void updateGuidance() {
        NaviLatLng here = mLastFix != null ? new NaviLatLng(mLastFix.getLatitude(), mLastFix.getLongitude()) : mPath.get(0);
        float step = distance(here, mPath.get(mReached + 1));
        float total = step;
        for (int i = mReached + 2; i < mPath.size(); i++) {
            total += distance(mPath.get(i - 1), mPath.get(i));
        }
        String next = mReached + 2 == mPath.size() ? "目的地" : "途经点";
        // Every update carries the straight-ahead icon and a fixed label for the next stop, unlike
        // the SDK, which reports turn icons and the next road's name.
        mNaviInfo = new NaviInfo(ICON_STRAIGHT, next, Math.round(step), Math.round(total), (int) Math.round(total / SPEED));
        final NaviInfo info = mNaviInfo;
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onNaviInfoUpdate(info);
                l.onNaviInfoUpdated(new AMapNaviInfo());
            }
        });
    }

    private void guidanceText(final String text) {
        speak(text, false);
        if (mCallBackText) {
            post(new Event() {
                @Override
                public void send(AMapNaviListener l) {
                    l.onGetNavigationText(1, text);
                    l.onGetNavigationText(text);
                }
            });
        }
    }

    private boolean speak(String text, boolean flush) {
        if (!mInnerVoice || !mSpeaking) return false;
        if (mTts == null) mTts = new TextToSpeech(mContext, null);
        mTts.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "navi");
        return true;
    }

    private void notifyGps(final boolean enabled) {
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onGpsOpenStatus(enabled);
            }
        });
    }

    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(mListeners)) {
                    event.send(l);
                }
            }
        });
    }

    private static boolean valid(List<NaviLatLng> points) {
        if (points == null || points.isEmpty() || points.get(0) == null) return false;
        NaviLatLng p = points.get(0);
        return (p.getLatitude() != 0 || p.getLongitude() != 0) && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static String formatDistance(int metres) {
        return metres >= 1000 ? String.format("%.1f公里", metres / 1000f) : metres + "米";
    }
}
