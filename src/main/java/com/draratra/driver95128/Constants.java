/*
 * Shared values used across the app: string keys for stored data and intent extras, request codes,
 * and mutable static settings that code reads and changes at runtime. Some values are copied from
 * BuildConfig when the class loads. MyApplication.initLocation uses COLLECTION_TIME as its
 * fallback location interval and overwrites UPLOCATION_COUNT from the stored upload configuration.
 */
package com.draratra.driver95128;

import com.draratra.driver95128.beans.CareImgBean;
import com.draratra.driver95128.beans.UserBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public static final String USER_BEAN = "user_bean";
    public static final String PHONE_NUM = "phone_number";
    /**
     * Starts as an empty bean rather than null, so readers get an object even before any code
     * assigns real URLs.
     */
    public static UserBean.DriverStateBean.UrlsBean WEB_URLS = new UserBean.DriverStateBean.UrlsBean();
    public static final String WEB_URL = "webview_url";
    public static int OVER_TIME = 300;
    public static int DELAYED_TIME = 1500;
    public static int DELAYED_VIEW_TIME = 800;
    public static int DELAYED_CANCEL_VIEW_TIME = 2000;//取消订单的倒计时
    public static int MQTT_RECONNECT_COUNT = 1000;//mqtt重连的次数
    public static int SPLASH_DOWN_TIME = 5;
    /**
     * In milliseconds, and passed straight to the location client as its interval. Stored
     * configuration values are in seconds and are multiplied by 1000 instead.
     */
    public static int COLLECTION_TIME = 5000;//上传位置的采集行程
    /**
     * Default of 5 is replaced in initLocation by upLocationTime / collectionTime when both are
     * positive and the quotient is at least 1; for example, 60 / 10 gives 6.
     */
    public static  int UPLOCATION_COUNT=5; //上传次数，多少次需要上传一次位置
    public static final String COLOR_TYPE = "color_type";
    public static  int SHOW_ORDER_ADD_TIME = 2;//显示加单
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which is one day. The product fits in an int before it is
     * widened to long.
     */
    public static long MQTT_OVERDUE_TIME = 24 * 3600 * 1000;//推送消息的过期时间
    public static Boolean HASNEWVERSION = false;//是否出现更新
    public static Boolean isBroadcasting = false;//是否已经开始了播报
    public static Boolean isClicked = false;//是否已经进行了点击
    public static final String APP_INFO = "app_info";
    public static int LISTER_ORDER_DISTANCE = 5;//筛选订单的距离
    public static final String TAKE_TYPE = "TAKE_type";
    public static int LISTER_ORDER_TYPE = 0;//普通
    public static Boolean WAY_TYPE_IS_LINE = true;//导航类型
    public static boolean IS_SCREENT_LIGHT = false;//是否保持屏幕常亮
    public static Boolean isOpenVoice = true;  //是否打开语音播报
    public static Boolean isNinghtColor = false;  //是否打卡夜间模式
    public static int LISTER_ORDER_START_TIME = 0; //筛选时间 开始时间
    public static int LISTER_ORDER_END_TIME = 0; //筛选时间 结束时间
    public static int IS_OPEN_WIFI = 1; //是否打开WiFi订单提醒
    public static String LOCATION_SEND_TOPIC = ""; //上传位置的主题 每加单后都会发生变化
    /**
     * The request codes run from 456 to 465, plus 646 for the image selector, and all are distinct
     * so result and permission callbacks can tell the requests apart.
     */
    public static final int LOCATION_PERMISSION_CODE = 456;
    public static final int CALL_PHONE = 457;
    public static final int PERMISSION_GPS_CODE = 458;
    public static final int PERMISSION_FILE_CODE = 459;
    public static final int PERMISSION_PHONE_CODE = 460;
    public static final int VIDEO_CODE = 461;
    public static final int PERMISSION_VIDEO_CODE = 462;
    public static final String CODE_NUM = "code_number";
    public static final String CODE_KEY = "code_key";
    public static final int PERNUSSUIB_MAIN_CODE = 463;
    public static final int BIND_BANK_CODE = 464;
    public static final int SEND_MSG = 465;
    public static final int DECIMAL =2;//保留几位小数
    public static final int SUCCESS =200;
    /**
     * Read from BuildConfig once, at class initialisation.
     */
    public static String wx_appId = BuildConfig.WEIXIN_APPID;//微信appid
    //客服聊天页面使用
    public static final int SELECTOR_IMG = 646;
    public static List<CareImgBean.careImg> CARE_IMG_LIST = new ArrayList<>();
    public static final String CARE_IMG = "care_img";
    public static String CARE_BRAND="";
    public static String CARE_COLOR="";
    public static String CARE_TYPE="";
    public static String CARE_NUM="";

    //MQTT 消息推送使用
    public static String[] XG_TAGS;
    public static final String MQTT_INFO = "mqtt_info";
    //位置采集与上传间隔配置的存储键
    public static final String UPlOCATION_TIME = "up_location_time";
    //广告页显示数据
    public static final String AD_BEAN = "ad_info";

    //开启服务和关闭服务的标志
    public static final String START_SERVICE="START_SERVICE";
    /**
     * Intent actions that MyApplication.startService and stopService set on the MyMqttService
     * intent, so one service entry point can tell start from stop.
     */
    public static final String STOP_SERVICE="STOP_SERVICE";

    //导航使用
    public static Boolean isWall = true;//躲避轮渡
    public static Boolean isCharge = true;//躲避收费
    public static Boolean isLowSpeed=false;//躲避低速
    public static Boolean isHightSpeed=false;//高速优先

    public static int naviVoiceType=1;//导航音量大小

    public static String PrivacyRule =  BuildConfig.WEB_URL_PRIVACY_RULE;//隐私
}
