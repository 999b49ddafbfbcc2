/*
 * Application entry point that runs the app-wide setup once per process: it records the device ID
 * and default typefaces, starts Sentry crash reporting, configures and starts continuous AMap
 * location with a foreground notification, initialises iFlytek speech, and opens the greenDAO
 * session. Each successful location fix updates the public position fields. While WorkManager
 * reports working, the fix is also turned into a LocateRecords row and stored through DBManager,
 * using the token and uid supplied by initUser. startService and stopService drive MyMqttService
 * through intent actions.
 */
package com.draratra.driver95128;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.UpLocationTimeBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.green_dao.DaoMaster;
import com.draratra.driver95128.green_dao.DaoSession;
import com.draratra.driver95128.services.LocateRecords;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.services.TraceServiceImpl;
import com.draratra.driver95128.speechVoice.SpeechPassenger;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.SerializeUtils;
import com.iflytek.cloud.SpeechUtility;
import com.xdandroid.hellodaemon.DaemonEnv;

import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.core.Sentry;
import io.sentry.core.SentryEvent;
import io.sentry.core.SentryLevel;
import io.sentry.core.SentryOptions;

import java.lang.reflect.Field;

import org.greenrobot.greendao.database.Database;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application is
     * created.
     */
    private static MyApplication myApplication;
    public DaoSession daoSession;
    public String deviceID = "";
    public Typeface font_middle;
    public Typeface font_default;
    private static String tag = MyApplication.class.getSimpleName();
    /**
     * token and uid are static so the static upLocation can read them. Until initUser runs, stored
     * records carry a null token and uid 0.
     */
    private static String token;
    private static int uid;
    /**
     * These fields change only on a fix with error code 0, so 0/0 means no fix has arrived yet.
     */
    public double latitude = 0;
    public double longitude = 0;
    public String nowAddress = "";
    public String poiName = "";
    public String cityName;
    public String adCode;
    /**
     * Static and null-checked in initLocation, so the client is configured and started only once
     * per process, even if initLocation is called again.
     */
    public static AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    public SpeechPassenger speechPassenger;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached from the later init steps can already use getInstance.
        myApplication = this;
        //Android ID - 硬件识别码
        deviceID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        // Falls back to the literal text "null", so deviceID is never null or empty afterwards.
        if (deviceID == null || deviceID.isEmpty()) {
            deviceID = "null";
        }
        //设置字体
        font_middle = Typeface.defaultFromStyle(Typeface.BOLD);
        font_default = Typeface.defaultFromStyle(Typeface.NORMAL);

        // Sentry starts before the other steps so that it can report crashes raised during them.
        initSentry();//Sentry初始化异常捕获
        initLocation();

        initXf();//讯飞
        initDB();
        speechPassenger = new SpeechPassenger(this);
    }

    private void initDB() {
        //创建数据库文件名
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "driver_db", null);
        Database db = helper.getWritableDb();

        daoSession = new DaoMaster(db).newSession();
    }

    private void initSentry() {
        SentryAndroid.init(this, new Sentry.OptionsConfiguration<SentryAndroidOptions>() {
            @Override
            public void configure(SentryAndroidOptions options) {
                options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                    @Override
                    public SentryEvent execute(SentryEvent event, Object hint) {
                        // Returning null from beforeSend drops the event. Only DEBUG-level events
                        // are discarded; all other levels are sent.
                        if (SentryLevel.DEBUG.equals(event.getLevel())) {
                            return null;
                        } else {
                            return event;
                        }
                    }
                });
            }
        });
    }

    private void initXf() {
        // 应用程序入口处调用
        SpeechUtility.createUtility(MyApplication.this, "appid=" + BuildConfig.XFYUN_APPID);
    }


    public static MyApplication getInstance() {
        return myApplication;
    }


    /**
     * Replaces the static Typeface.SERIF with a font loaded from assets by writing the field
     * through reflection. Reflection failures are only printed.
     */
    private void initTypeface() {
        try {
            String fontPath = "default_pf.ttf";
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the values in static fields, so they apply to every later upload until initUser is
     * called again.
     */
    public void initUser(String token, int uid) {
        MyApplication.token = token;
        MyApplication.uid = uid;
    }

    public void initLocation() {
        if (mlocationClient == null) {
            //初始化client
            mlocationClient = new AMapLocationClient(this);
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(aMapLocationListener);


            mLocationOption.setMockEnable(false);
            // 设置高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            UpLocationTimeBean upLocationTimeBean = (UpLocationTimeBean) SerializeUtils.readServiceListFromFile(Constants.UPlOCATION_TIME);
            if (upLocationTimeBean != null) {
                int collectionTime = upLocationTimeBean.getCollectionTime();
                int upLocationTime = upLocationTimeBean.getUpLocationTime();
                if (collectionTime > 0) {
                    mLocationOption.setInterval(collectionTime * 1000);
                } else {
                    mLocationOption.setInterval(Constants.COLLECTION_TIME);
                }
                if (upLocationTime > 0 && collectionTime > 0) {
                    int upCount = upLocationTime / collectionTime;
                    if (upCount > 0) {
                        Constants.UPLOCATION_COUNT = upCount;
                    }
                }
            } else {
                mLocationOption.setInterval(Constants.COLLECTION_TIME);
            }
            // 设置是否使用设备传感器
            mLocationOption.setSensorEnable(true);
            // 设置是否使用缓存定位
            mLocationOption.setLocationCacheEnable(false);
            // 设置定位场景 出行
            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
            //单次定位的情况下，是否等待WIFI模块获取最新状态，这样可以提高WIFI定位精度，但是会造成一定的定位延时
            mLocationOption.setOnceLocationLatest(true);
            mlocationClient.setLocationOption(mLocationOption);
            // The client is stopped before it is started, so it starts from a stopped state with
            // the option set just above.
            mlocationClient.stopLocation();
            mlocationClient.startLocation();
            // 开启后台定位
            mlocationClient.enableBackgroundLocation(1674, buildNotification());
        }
    }

    //声明定位回调监听器
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            Log.e(tag, "onLocationChanged");
            // A null fix is ignored. Error code 0 means success. Code 15 shows the blocking
            // dialog. Any other code leaves the last known position unchanged.
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    adCode = loc.getAdCode();
                    nowAddress = loc.getAddress();
                    poiName = loc.getPoiName();
                    cityName = loc.getCity();
                    // The position fields update on every good fix, but a record is only stored
                    // while the driver is working.
                    if (WorkManager.getInstance().isWorking) {
                        upLocation(loc);
                    }
                } else if (loc.getErrorCode() == 15) {
                    // Uses the activity that MyActivityManager reports as current as the dialog's
                    // context.
                    fictitiousLocationDialog(MyActivityManager.getInstance().currentActivity());
                }
            }
        }
    };


    private Dialog fictitiousLocationDialog;

    private void fictitiousLocationDialog(Context context) {
        // Skips creating a second dialog while one is already showing, so repeated code-15 fixes
        // stack nothing.
        if (fictitiousLocationDialog != null && fictitiousLocationDialog.isShowing()) {
            return;
        }
        // The dialog cannot be cancelled by touch or by the back key, so the confirm button is its
        // only shown way to close.
        fictitiousLocationDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_close_fictitious_location, null);
        Window window = fictitiousLocationDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        fictitiousLocationDialog.setContentView(view);
        fictitiousLocationDialog.setCanceledOnTouchOutside(false);
        fictitiousLocationDialog.setCancelable(false);
        fictitiousLocationDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        fictitiousLocationDialog.findViewById(R.id.tv_confirm).setOnClickListener(new MyClickListener() {
            @Override
            protected void onclick(View v) {
                // Opens the system developer settings screen before dismissing the dialog.
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                if (fictitiousLocationDialog != null) {
                    fictitiousLocationDialog.dismiss();
                }
            }
        });
    }

    private static void upLocation(AMapLocation location) {
        if (location == null) return;

        Log.e(tag, "upLocation");
        // The int casts truncate; for example, a speed of 12.7 is stored as 12.
        int speed = (int) location.getSpeed();
        int elevation = (int) location.getAltitude();
        int direction = (int) location.getBearing();
        int accuracy = (int) location.getAccuracy();
        LocateRecords locateRecords = new LocateRecords();
        locateRecords.setLatitude(location.getLatitude());
        locateRecords.setLongitude(location.getLongitude());
        locateRecords.setElevation(elevation);
        locateRecords.setSpeed(speed);
        locateRecords.setDirection(direction);
        // Position time is in seconds, not milliseconds.
        locateRecords.setPositionTime(System.currentTimeMillis() / 1000);

        Log.e(tag, "setPositionTime=" + System.currentTimeMillis() / 1000);
        // The fix's trusted level is stored in the bizStatus field.
        locateRecords.setBizStatus(location.getTrustedLevel());
        locateRecords.setAccuracy(accuracy);
        // The region code is parsed only when the adCode is non-empty; otherwise regioncode is
        // left unset.
        if (location.getAdCode() != null && !location.getAdCode().isEmpty()) {
            locateRecords.setRegioncode(Integer.parseInt(location.getAdCode()));
        }
        locateRecords.setUid(uid);
        // Passes the token with the record, so storage or upload uses the current session set by
        // initUser.
        DBManager.getInstance().insertLocateRecords(locateRecords, token);
    }


    private void initLive() {
        // Registers TraceServiceImpl with DaemonEnv using 360000, and clears the stop flag before
        // starting it so the service is not told to stop at once.
        DaemonEnv.initialize(this, TraceServiceImpl.class, 360000);
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
    }

    /**
     * 开启服务
     */
    public void startService() {
        Log.e(tag, "启动mqtt服务");
        // MyMqttService.getInstance is called with this context before the start intent is sent.
        MyMqttService.getInstance(this);
        Intent intent = new Intent(this, MyMqttService.class);
        intent.setAction(Constants.START_SERVICE);
        startService(intent);
    }

    public void stopService() {
        Log.e(tag, "停止mqtt服务");
        // isWorking is cleared before the stop intent, so location callbacks stop storing records
        // immediately, even before the service handles STOP_SERVICE.
        WorkManager.getInstance().isWorking = false;
        Intent intent = new Intent(this, MyMqttService.class);
        intent.setAction(Constants.STOP_SERVICE);
        startService(intent);
    }

    private NotificationManager notificationManager;
    private boolean isCreateChannel = false;

    @SuppressLint("NewApi")
    private Notification buildNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        // From Android O a channel is required. The channel is created once per instance, guarded
        // by isCreateChannel, and uses the package name as its ID. It is made silent with no
        // lights, no sound and no vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(true);
                notificationChannel.setSound(null,null);
                notificationChannel.enableVibration(false);

                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            // Before O there are no channels, so silence is set on the builder itself with an
            // empty vibration and a null sound.
            builder = new Notification.Builder(getApplicationContext());
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }
        builder.setSmallIcon(R.mipmap.icon_notifacation_log)
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle("出行加司机")
                .setContentText("正在运行后台定位")
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());

        // build() is used from Jelly Bean on. Older releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    private void initIMUI() {
    }

}
