/*
 * Maps integer request codes to full server addresses. Each public int constant is a code that a
 * caller passes to getUrl. Each code has a private string made by appending a path to one shared
 * base address. getUrl switches on the code and returns the matching string, or the empty initial
 * value when no case matches. All fields are compile-time constants and there is no mutable state,
 * so calls don't depend on each other or on their order. Two more public strings, a logout address
 * and an application id, are read directly and are not part of the code-to-address mapping.
 */
package com.draratra.driver95128.okhttps;

/**
 * Every member is static, so callers use the class without an instance. Adding an endpoint takes
 * three edits that must agree: a public int code, a private address string, and a case in getUrl.
 */
public class UrlConstants {
    private static final String SYS_MAIN_URL = "https://dache.example/";

    /**
     * Unlike the private address strings, this one is public and has no int code, so callers read
     * it directly instead of going through getUrl.
     */
    public static final String SYSTEM_LOGOUT = SYS_MAIN_URL + "/java/system/logout"; //logout

    /**
     * Public plain value that nothing in this class reads; it does not feed into any address built
     * here.
     */
    public static final String APP_ID = "appdache";

    private static final String VERSION_NUM = "v2/auth/"; //V2

    /***************登錄相關****************/
    public static final int LOGIN = 1;
    /**
     * The login group uses the consecutive codes 1 through 9. The next group starts at 16, so the
     * values 10 to 15 have no case, and getUrl returns the empty string for them.
     */
    private static final String LOGIN_URL = SYS_MAIN_URL + "java/system/phone/is_reg";

    public static final int IMAGE_VERFICATION = 2;
    private static final String IMAGE_VERFICATION_URL = SYS_MAIN_URL + "java/system/imgcode";

    public static final int DO_IMAGE_VERFICATION = 3;
    private static final String DO_IMAGE_VERFICATION_URL = SYS_MAIN_URL + "java/system/msgcode";

    public static final int RE_GET_VERFICATION = 4;
    /**
     * Paths under the one base start with different roots, such as "java/", "v1/" and "v2/auth/".
     * Each string is spelled out in full, so changing one path leaves the others as they are.
     */
    private static final String RE_GET_VERFICATION_URL = SYS_MAIN_URL + "v2/auth/smscode/get";

    public static final int DO_MSG_VERFICATION = 5;
    private static final String DO_MSG_VERFICATION_URL = SYS_MAIN_URL + "java/driver/login/msg_login";

    public static final int SET_PASSWORD = 6;
    private static final String SET_PASSWORD_URL = SYS_MAIN_URL + "java/driver/login/set_pwd";

    public static final int BAIDU_KEY = 7;
    private static final String BAIDU_KEY_URL = SYS_MAIN_URL + "v2/auth/baidu_key";

    public static final int PWD_LOGIN = 8;
    private static final String PWD_LOGIN_URL = SYS_MAIN_URL + "java/driver/login/pwd_login";

    public static final int EDIT_DRIVER_INFO = 9;
    private static final String EDIT_DRIVER_INFO_URL = SYS_MAIN_URL + "java/driver/login/register";


    /****************用戶相關***************/

    public static final int USER_INFO = 16;
    /**
     * Codes only need to be distinct, not consecutive. This group runs 16 to 25 and then jumps to
     * 32, and nothing in getUrl depends on the codes being contiguous.
     */
    private static final String USER_INFO_URL = SYS_MAIN_URL + "v2/auth/driver/drivers_info";

    public static final int UP_DEVICE = 17;
    /**
     * This path starts with a slash, so the result is the base, a second slash, then
     * "v1/driver/device". Paths written without the slash, like the one two entries below, give a
     * single slash.
     */
    private static final String UP_DEVICE_URL = SYS_MAIN_URL + "/v1/driver/device";

    public static final int GET_DRIVER_STATE = 18;
    /**
     * Same path text as TAXI_HAS_PASSENGER_URL except for the leading slash. The two codes, 18 and
     * 32, therefore return strings that differ by one slash even though they name the same path.
     */
    private static final String GET_DRIVER_STATE_URL = SYS_MAIN_URL + "v1/driver/status";

    public static final int START_WORDK = 19;
    private static final String START_WORDK_URL = SYS_MAIN_URL+"/v1/driver/work/on";

    public static final int EXAMINE_SPEED = 20;
    private static final String EXAMINE_SPEED_URL = SYS_MAIN_URL+"java/driver/login/progress";

    public static final int CHECK_TOKEN = 21;
    private static final String CHECK_TOKEN_URL = SYS_MAIN_URL+"v2/auth/has_overdue";

    public static final int UP_LOCATION = 22;
    private static final String UP_LOCATION_URL = SYS_MAIN_URL+"/v1/driver/location";

    /*************司機相關**********************/

    public static final int ROB_ORDER = 23;
    /**
     * The driver group continues from 22 with no gap at 23. It then skips 26 to 31 before
     * TAXI_HAS_PASSENGER.
     */
    private static final String ROB_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/rush";

    public static final int ALL_CARE_TYPE = 24;
    private static final String ALL_CARE_TYPE_URL = SYS_MAIN_URL+"/v1/driver/takes";

    public static final int CANCEL_ORDER = 25;
    private static final String CANCEL_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/cancel_duty";

    public static final int TAXI_HAS_PASSENGER = 32;
    /**
     * Shares its path with GET_DRIVER_STATE_URL, written here with a leading slash.
     */
    private static final String TAXI_HAS_PASSENGER_URL = SYS_MAIN_URL+"/v1/driver/status";

    public static final int DRIVER_Arrive = 33;
    private static final String DRIVER_Arrive_URL = SYS_MAIN_URL+"/v1/driver/order/reach";

    public static final int DRIVER_SUCCESS_ORDER = 34;
    private static final String DRIVER_SUCCESS_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/confirm";

    public static final int PASSENGER_ARRIVE = 35;
    private static final String PASSENGER_ARRIVE_URL = SYS_MAIN_URL+"/v1/driver/order/arrive";


    /**************订单相关********************/
    public static final int GET_CANCEL_REASON = 36;
    /**
     * GET_CANCEL_REASON (36) and CANCEL_REASON (37) hold identical address text. getUrl returns
     * equal strings for both, and only the code distinguishes them.
     */
    private static final String GET_CANCEL_REASON_URL = SYS_MAIN_URL+"/v1/driver/order/cancel";

    public static final int CANCEL_REASON = 37;
    private static final String CANCEL_REASON_URL = SYS_MAIN_URL+"/v1/driver/order/cancel";

    public static final int FINISH_ORDER = 38;
    /**
     * Unlike most "java/" paths in this class, this one is written with a leading slash, so it
     * gets the doubled slash after the base.
     */
    private static final String FINISH_ORDER_URL = SYS_MAIN_URL+"/java/driver/order/complete";

    public static final int SVIP_CANCEL_ORDER = 39;
    private static final String SVIP_CANCEL_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/refuse";

    public static final int SVIP_INFO = 40;
    private static final String SVIP_INFO_URL = SYS_MAIN_URL+"/v1/driver/svip/init";

    /**
     * The code keeps the spelling TAXT_PAY_CASH. Any rename must also change its case label in
     * getUrl.
     */
    public static final int TAXT_PAY_CASH = 41;
    private static final String TAXT_PAY_CASH_URL = SYS_MAIN_URL+"/v1/driver/order/cash_pay";

    public static final int ORDER_DETAIL = 48;
    private static final String ORDER_DETAIL_URL = SYS_MAIN_URL+"/v1/driver/order/details";

    public static final int BUSINESS_DATA = 49;
    private static final String BUSINESS_DATA_URL = SYS_MAIN_URL+"/v1/driver/member/business";

    public static final int ORDER_INFO = 50;
    /**
     * Same address as ALL_FINISH_ORDER_URL (code 81). Both codes resolve to
     * ".../v1/driver/member/orders".
     */
    private static final String ORDER_INFO_URL = SYS_MAIN_URL+"/v1/driver/member/orders";

    public static final int DRIVE_PRICE = 51;
    private static final String DRIVE_PRICE_URL = SYS_MAIN_URL+"/v1/driver/order/billing";

    public static final int UNFINISH_ORDER = 52;
    private static final String UNFINISH_ORDER_URL = SYS_MAIN_URL+"/v1/driver/member/undone_orders";

    public static final int USER_CENTER = 53;
    /**
     * One of several addresses under the "java/driverInfoApi/" root; the wallet, bank-card,
     * invitation, driver-update and driver-type entries below share this root.
     */
    private static final String USER_CENTER_URL = SYS_MAIN_URL+"java/driverInfoApi/getDriverInfo";

    public static final int START_VALUATION = 54;   // /v1/driver/svip/start
    private static final String START_VALUATION_URL = SYS_MAIN_URL+"/v1/driver/svip/start";

    public static final int STOP_VALUATION = 55;   //   /v1/driver/svip/stop
    private static final String STOP_VALUATION_URL = SYS_MAIN_URL+"/v1/driver/svip/stop";

    public static final int UP_DATA_JAVA = 56;   // java 上传数据
    /**
     * UP_DATA_JAVA2_URL (code 120) is this same path text with "/compression" appended. The two
     * codes therefore resolve to related but different addresses.
     */
    private static final String UP_DATA_JAVA_URL = SYS_MAIN_URL+"java/maps/savePositionList";

    public static final int CONFIRM_MQTT = 57;   // MQTT返回确定结果
    private static final String CONFIRM_MQTT_URL = SYS_MAIN_URL+"/v1/mqtt/confirm";

    public static final int CONTACT_USER = 64;
    private static final String CONTACT_USER_URL = SYS_MAIN_URL+"/v1/driver/order/call";

    /**
     * Despite its name, AD_URL is the int code 65. The address string is GET_AD_URL, the reverse
     * of the usual pairing, so case AD_URL returns GET_AD_URL.
     */
    public static final int AD_URL = 65;   //  /java/system/ad
    private static final String GET_AD_URL = SYS_MAIN_URL+"java/system/ad";

    /**
     * GET_VERSION_URL is the int code 66. The address it maps to is the private VERSION_URL.
     */
    public static final int GET_VERSION_URL = 66;   // /java/system/version
    private static final String VERSION_URL = SYS_MAIN_URL+"java/system/version";

    /**
     * Also an int code despite its name. In this block GET_WALLET_URL, GET_INVITATION_EWM_URL,
     * GET_SAVE_RECEIPT_URL and the red-packet and message-center GET_..._URL names are all codes,
     * and their addresses carry names without the GET_ prefix.
     */
    public static final int GET_WALLET_URL = 67;
    private static final String WALLET_URL = SYS_MAIN_URL+"java/driverInfoApi/walletInfo";

    public static final int GET_INVITATION_EWM_URL = 68;
    private static final String INVITATION_EWM_URL = SYS_MAIN_URL+"/java/invite/getInviteCode";

    public static final int GET_SET_RECEIPT = 69;
    private static final String SET_RECEIPT_URL = SYS_MAIN_URL+"/v1/driver/member/setting";

    /**
     * Shares its address with SET_RECEIPT_URL above. Codes 69 and 70 resolve to the same
     * ".../v1/driver/member/setting" string.
     */
    public static final int GET_SAVE_RECEIPT_URL = 70;
    private static final String SAVE_RECEIPT_URL = SYS_MAIN_URL+"/v1/driver/member/setting";

    public static final int GET_MAP_RED_PACKET = 71;
    /**
     * This address name has no _URL suffix. getUrl uses it as it stands for code 71.
     */
    private static final String MAP_RED_PACKET = SYS_MAIN_URL+"/v1/driver/red/list";

    public static final int GET_RED_PACKET_VALUE_URL = 72;
    private static final String RED_PACKET_VALUE_URL = SYS_MAIN_URL+"/v1/driver/red/get";

    public static final int GET_OPEN_RED_PACKET_URL = 73;
    private static final String OPEN_RED_PACKET_URL = SYS_MAIN_URL+"/v1/driver/red/receive";

    public static final int GET_MESSAGE_CENTER_URL = 80;
    private static final String MESSAGE_CENTER_URL = SYS_MAIN_URL+"/v1/driver/member/notices";

    /**
     * Codes 144 and 145 are declared here, between 80 and 81. The switch matches on value, so
     * where a declaration sits has no effect on lookup.
     */
    public static final int GET_ARROVL_HISTORY = 144;   //  /java/xxpay/withdrawRecord
    private static final String GET_ARROVL_HISTORY_URL = SYS_MAIN_URL+"java/xxpay/withdrawRecord";

    public static final int GET_CASH_RECEIVED = 145;   //  /java/driver/order/taxi/received
    private static final String GET_CASH_RECEIVED_URL = SYS_MAIN_URL+"java/driver/order/taxi/received";

    /**
     * Resumes the 80s run after the two 140s codes. Its address text equals ORDER_INFO_URL.
     */
    public static final int ALL_FINISH_ORDER = 81;
    private static final String ALL_FINISH_ORDER_URL = SYS_MAIN_URL+"/v1/driver/member/orders";


    public static final int GET_REVEN_TAKE = 82;
    private static final String GET_REVEN_TAKE_URL = SYS_MAIN_URL+"/v1/driver/member/cash_view";

    public static final int GET_BIND_ZFB = 83;
    private static final String GET_BIND_ZFB_URL = SYS_MAIN_URL+"java/zhifubao/bind";

    public static final int GET_ZFB_CODE = 84;
    private static final String GET_ZFB_CODE_URL = SYS_MAIN_URL+"/v1/auth/alipay/user/base";

    public static final int GET_TAKE_RED_PACKET = 85;
    private static final String GET_TAKE_RED_PACKET_URL = SYS_MAIN_URL+"/v1/driver/member/red_cash";

    public static final int GET_RED_PACKET = 86;
    private static final String GET_RED_PACKET_URL = SYS_MAIN_URL+"/v1/driver/member/red_view";

    public static final int GET_BIND_BANK_INFO = 87;
    private static final String GET_BIND_BANK_INFO_URL = SYS_MAIN_URL+"java/driverInfoApi/toBindUnioCard";


    /**
     * The bank-card codes 88 and 89 sit next to BIND_BANK_SEND_MSG, whose code is 128. The
     * following code restarts at 96, so neighbouring declarations do not imply neighbouring codes.
     */
    public static final int BIND_BANK_CARD = 88;
    private static final String BIND_BANK_CARD_URL = SYS_MAIN_URL+"/v2/driver/pay_bind/bank";

    public static final int UNBIND_BANK_CARD = 89;
    private static final String UNBIND_BANK_CARD_URL = SYS_MAIN_URL+"java/driverInfoApi/unBindPacket";

    public static final int BIND_BANK_SEND_MSG = 128;
    private static final String BIND_BANK_SEND_MSG_URL = SYS_MAIN_URL+"/v2/driver/pay_bind/get_code";

    public static final int GET_BUDGET_DETAILS = 96;
    private static final String GET_BUDGET_DETAILS_URL = SYS_MAIN_URL+"/v1/driver/wallet/details";

    public static final int GET_DRIVER_RECRUIT = 97;   // /java/driver/login/menu
    private static final String GET_DRIVER_RECRUIT_URL = SYS_MAIN_URL+"java/driver/login/menu";

    public static final int GET_DRIVER_REGISTER_FORM = 98;
    private static final String GET_DRIVER_REGISTER_FORM_URL = SYS_MAIN_URL+"java/driver/login/toRegister";

    public static final int GET_DRIVER_INVITATION_DETAIL = 99;
    private static final String GET_DRIVER_INVITATION_DETAIL_URL = SYS_MAIN_URL+"java/driverInfoApi/driverInvitationList";

    public static final int UP_DRIVER_INFO = 100;
    private static final String UP_DRIVER_INFO_URL = SYS_MAIN_URL+"java/driverInfoApi/updataDriverInfoById";

    public static final int SEND_ORDER = 101;
    /**
     * The only path in this class under "v1/passenger/" rather than a driver or system root.
     */
    private static final String SEND_ORDER_URL = SYS_MAIN_URL+"v1/passenger/order/start";

    public static final int GET_USER_CENTER_INFO = 102;
    private static final String GET_USER_CENTER_INFO_URL = SYS_MAIN_URL+"/v1/driver/member/show";

    public static final int GET_DRIVER_TYPE = 103;
    private static final String GET_DRIVER_TYPE_URL = SYS_MAIN_URL+"java/driverInfoApi/getDriverServiceType";

    public static final int GET_WX_CODE = 104;
    private static final String GET_WX_CODE_URL = SYS_MAIN_URL+"java/wechat/getAccessToken";

    public static final int GET_RUNNING_ORDER = 105;
    private static final String GET_RUNNING_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/undone";

    public static final int GET_ORDER_TRACK = 112;
    private static final String GET_ORDER_TRACK_URL = SYS_MAIN_URL+"java/maps/order/positions";

    public static final int GET_RESETVICE = 113;
    private static final String GET_RESETVICE_URL = SYS_MAIN_URL+"/v1/driver/order/info";

    public static final int GET_CLOSE_TYPE = 114;
    private static final String GET_CLOSE_TYPE_URL = SYS_MAIN_URL+"java/driver/login/close/take";

    public static final int GET_OPEN_TYPE = 115;
    private static final String GET_OPEN_TYPE_URL = SYS_MAIN_URL+"java/driver/login/toExpand";

    public static final int GET_TIME_MANAGEMENT = 116;
    private static final String GET_TIME_MANAGEMENT_URL = SYS_MAIN_URL+"java/driverTimeApi/getCurrentInfo";

    public static final int GET_TIME_HISTORY = 117;
    private static final String GET_TIME_HISTORY_URL = SYS_MAIN_URL+"java/driverTimeApi/getHistoryRecord";

    public static final int GET_CHAT_INFO = 118;
    private static final String GET_CHAT_INFO_URL = SYS_MAIN_URL+"/v2/driver/order/communication";

    public static final int GET_CHECK_ORDER_TYPE = 119;
    private static final String GET_CHECK_ORDER_TYPE_URL = SYS_MAIN_URL+"/v1/driver/order/status";

    public static final int UP_DATA_JAVA2 = 120;
    /**
     * Extends the UP_DATA_JAVA path by one segment. A change to one of these two strings does not
     * carry over to the other.
     */
    private static final String UP_DATA_JAVA2_URL = SYS_MAIN_URL+"java/maps/savePositionList/compression";

    public static final int GET_USER_PHONE = 121;
    /**
     * Same address text as CONTACT_USER_URL. Codes 64 and 121 both resolve to
     * ".../v1/driver/order/call".
     */
    private static final String GET_USER_PHONE_URL = SYS_MAIN_URL+"/v1/driver/order/call";

    public static final int GET_CHECK_WORK_TYPE = 131;
    private static final String GET_CHECK_WORK_TYPE_URL = SYS_MAIN_URL+"/v2/driver/member/work_status";

    public static final int POST_NAVI_SET_TYPE = 132;
    private static final String POST_NAVI_SET_TYPE_URL = SYS_MAIN_URL+"/v2/driver/setting/navigation";

    public static final int GET_NAVI_SET_TYPE = 133;
    /**
     * Identical to POST_NAVI_SET_TYPE_URL. Codes 132 and 133 return the same string, and only the
     * code tells them apart.
     */
    private static final String GET_NAVI_SET_TYPE_URL = SYS_MAIN_URL+"/v2/driver/setting/navigation";

    /**
     * Declared before code 129 but numbered 130. With these, every value from 128 to 137 has a
     * case. The address name ends in lowercase "URl", and the switch refers to it by that exact
     * name.
     */
    public static final int GET_SVIP_CASH_PAY = 130;
    private static final String GET_SVIP_CASH_PAY_URl = SYS_MAIN_URL+"/v1/driver/svip/cash_pay";

    public static final int GET_QUERY_SVIP_PRICE = 129;
    private static final String GET_QUERY_SVIP_PRICE_URL = SYS_MAIN_URL+"/v1/driver/svip/find";

    public static final int GET_COLLECT_MONEY_WEM = 134;
    private static final String GET_COLLECT_MONEY_WEM_URL = SYS_MAIN_URL+"java/qrCodeUrlApi/url";

    public static final int GET_COLLECT_MONEY_AD = 135;   //  /java/xxpay/ad
    private static final String GET_COLLECT_MONEY_AD_URL = SYS_MAIN_URL+"java/xxpay/ad";

    public static final int GET_COLLECT_MONEY_HISTORY = 136;   //  /java/xxpay/statistics
    private static final String GET_COLLECT_MONEY_HISTORY_URL = SYS_MAIN_URL+"java/xxpay/statistics";

    public static final int GET_COLLECT_MONEY_HISTORY_MONEY = 137;   //  /java/xxpay/listGoodsOrder
    private static final String GET_COLLECT_MONEY_HISTORY_MONEY_URL = SYS_MAIN_URL+"java/xxpay/listGoodsOrder";





    public static final String getUrl(int type) {
        // This initial value is the result for any code with no case, because the switch has no
        // default branch.
        String url="";
        // Case labels must be distinct compile-time constants. If two public codes are given the
        // same number, this switch stops compiling, which keeps codes from silently overlapping. A
        // new code that gets no case here compiles but returns the empty string.
        switch (type) {
            // Every case ends with break. Without it, control falls into the next case, and url is
            // overwritten with that case's address. For example, with no break here getUrl(1)
            // would go on to the IMAGE_VERFICATION assignment and return the imgcode address.
            case LOGIN:
                url = LOGIN_URL;
                break;
            case IMAGE_VERFICATION:
                url = IMAGE_VERFICATION_URL;
                break;
            case DO_IMAGE_VERFICATION:
                url = DO_IMAGE_VERFICATION_URL;
                break;

            case RE_GET_VERFICATION:
                url = RE_GET_VERFICATION_URL;
                break;
            case DO_MSG_VERFICATION:
                url = DO_MSG_VERFICATION_URL;
                break;
            case SET_PASSWORD:
                url = SET_PASSWORD_URL;
                break;
            case BAIDU_KEY:
                url = BAIDU_KEY_URL;
                break;
            case PWD_LOGIN:
                url = PWD_LOGIN_URL;
                break;
            case EDIT_DRIVER_INFO:
                url = EDIT_DRIVER_INFO_URL;
                break;
            case USER_INFO:
                url = USER_INFO_URL;
                break;
            case UP_DEVICE:
                url = UP_DEVICE_URL;
                break;
            case GET_DRIVER_STATE:
                url = GET_DRIVER_STATE_URL;
                break;
            case START_WORDK:
                url = START_WORDK_URL;
                break;
            // The case order here differs from the declaration order (22 before 20). Because the
            // labels are unique and each case breaks, the order of cases has no effect on results.
            case UP_LOCATION:
                url=UP_LOCATION_URL;
                break;
            case EXAMINE_SPEED:
                url=EXAMINE_SPEED_URL;
                break;
            case CHECK_TOKEN:
                url=CHECK_TOKEN_URL;
                break;
            case ROB_ORDER:
                url=ROB_ORDER_URL;
                break;
            case ALL_CARE_TYPE:
                url=ALL_CARE_TYPE_URL;
                break;
            case CANCEL_ORDER:
                url=CANCEL_ORDER_URL;
                break;
            case  TAXI_HAS_PASSENGER:
                url=TAXI_HAS_PASSENGER_URL;
                break;
            case  DRIVER_Arrive:
                url=DRIVER_Arrive_URL;
                break;
            case  DRIVER_SUCCESS_ORDER:
                url=DRIVER_SUCCESS_ORDER_URL;
                break;
            case  PASSENGER_ARRIVE:
                url=PASSENGER_ARRIVE_URL;
                break;
            // Listed before GET_CANCEL_REASON though numbered one higher. Both cases assign equal
            // address text.
            case  CANCEL_REASON:
                url=CANCEL_REASON_URL;
                break;
            case  GET_CANCEL_REASON:
                url=GET_CANCEL_REASON_URL;
                break;
            case  FINISH_ORDER:
                url=FINISH_ORDER_URL;
                break;
            case  SVIP_CANCEL_ORDER:
                url=SVIP_CANCEL_ORDER_URL;
                break;
            case SVIP_INFO:
                url=SVIP_INFO_URL;
                break;
            case  TAXT_PAY_CASH:
                url=TAXT_PAY_CASH_URL;
                break;

            case ORDER_DETAIL:
                url=ORDER_DETAIL_URL;
                break;
            case BUSINESS_DATA:
                url=BUSINESS_DATA_URL;
                break;
            case ORDER_INFO:
                url=ORDER_INFO_URL;
                break;
            case DRIVE_PRICE:
                url=DRIVE_PRICE_URL;
                break;
            // Uses the int code AD_URL as the label and assigns the address string GET_AD_URL, the
            // reverse of the naming used by most pairs.
            case AD_URL:
                url=GET_AD_URL;
                break;
            case UNFINISH_ORDER:
                url=UNFINISH_ORDER_URL;
                break;
            case USER_CENTER:
                url=USER_CENTER_URL;
                break;
            case START_VALUATION:
                url=START_VALUATION_URL;
                break;
            case STOP_VALUATION:
                url=STOP_VALUATION_URL;
                break;
            case CONFIRM_MQTT:
                url=CONFIRM_MQTT_URL;
                break;
            case UP_DATA_JAVA:
                url=UP_DATA_JAVA_URL;
                break;
            case CONTACT_USER:
                url=CONTACT_USER_URL;
                break;
            case GET_VERSION_URL:
                url=VERSION_URL;
                break;
            case GET_WALLET_URL:
                url=WALLET_URL;
                break;
            case GET_INVITATION_EWM_URL:
                url=INVITATION_EWM_URL;
                break;
            case GET_SET_RECEIPT:
                url = SET_RECEIPT_URL;
                break;
            case GET_SAVE_RECEIPT_URL:
                url = SAVE_RECEIPT_URL;
                break;
            case GET_MAP_RED_PACKET:
                url = MAP_RED_PACKET;
                break;
            case GET_RED_PACKET_VALUE_URL:
                url = RED_PACKET_VALUE_URL;
                break;
            case GET_OPEN_RED_PACKET_URL:
                url = OPEN_RED_PACKET_URL;
                break;
            case GET_MESSAGE_CENTER_URL:
                url = MESSAGE_CENTER_URL;
                break;
            case ALL_FINISH_ORDER:
                url = ALL_FINISH_ORDER_URL;
                break;

            case GET_REVEN_TAKE:
                url = GET_REVEN_TAKE_URL;
                break;
            case GET_BIND_ZFB:
                url = GET_BIND_ZFB_URL;
                break;
            case GET_ZFB_CODE:
                url = GET_ZFB_CODE_URL;
                break;
            case GET_TAKE_RED_PACKET:
                url = GET_TAKE_RED_PACKET_URL;
                break;
            case GET_RED_PACKET:
                url = GET_RED_PACKET_URL;
                break;
            case GET_BIND_BANK_INFO:
                url = GET_BIND_BANK_INFO_URL;
                break;
            case BIND_BANK_CARD:
                url = BIND_BANK_CARD_URL;
                break;
            case UNBIND_BANK_CARD:
                url = UNBIND_BANK_CARD_URL;
                break;
            case GET_BUDGET_DETAILS:
                url = GET_BUDGET_DETAILS_URL;
                break;
            case GET_DRIVER_RECRUIT:
                url = GET_DRIVER_RECRUIT_URL;
                break;
            case GET_DRIVER_REGISTER_FORM:
                url = GET_DRIVER_REGISTER_FORM_URL;
                break;

            case GET_DRIVER_INVITATION_DETAIL:
                url  = GET_DRIVER_INVITATION_DETAIL_URL;
                break;
            case UP_DRIVER_INFO:
                url = UP_DRIVER_INFO_URL;
                  break;
            case SEND_ORDER:
                url  = SEND_ORDER_URL;
                break;
            case GET_USER_CENTER_INFO:
                url = GET_USER_CENTER_INFO_URL;
                break;
            case GET_DRIVER_TYPE:
                url = GET_DRIVER_TYPE_URL;
                break;
            case GET_WX_CODE:
                url = GET_WX_CODE_URL;
                break;
            case GET_RUNNING_ORDER:
                url = GET_RUNNING_ORDER_URL;
                break;
            case GET_ORDER_TRACK:
                url = GET_ORDER_TRACK_URL;
                break;
            case GET_RESETVICE:
                url = GET_RESETVICE_URL;
                break;
            case GET_CLOSE_TYPE:
                  url = GET_CLOSE_TYPE_URL;
                  break;
            case GET_OPEN_TYPE:
                url = GET_OPEN_TYPE_URL;
                break;
            case GET_TIME_MANAGEMENT:
                url = GET_TIME_MANAGEMENT_URL;
                break;
            case GET_TIME_HISTORY:
                url = GET_TIME_HISTORY_URL;
                 break;
            case GET_CHAT_INFO:
                url = GET_CHAT_INFO_URL;

                break;
            case GET_CHECK_ORDER_TYPE:
                url = GET_CHECK_ORDER_TYPE_URL;

                break;
            case UP_DATA_JAVA2:
                url = UP_DATA_JAVA2_URL;
                break;
            case GET_USER_PHONE:
                url = GET_USER_PHONE_URL;
                break;
            // Placed far from the other bank-card cases. Its position among the 128 to 137 cases
            // follows the number, not the declaration order.
            case BIND_BANK_SEND_MSG:
                url = BIND_BANK_SEND_MSG_URL;
                break ;
            case GET_QUERY_SVIP_PRICE:
                url = GET_QUERY_SVIP_PRICE_URL;
                break;
            case GET_SVIP_CASH_PAY:
                url = GET_SVIP_CASH_PAY_URl;
                break;
            case GET_CHECK_WORK_TYPE:
                url = GET_CHECK_WORK_TYPE_URL;
                break;
            case POST_NAVI_SET_TYPE:
                url = POST_NAVI_SET_TYPE_URL;
                break;
            case GET_NAVI_SET_TYPE:
                url = GET_NAVI_SET_TYPE_URL;
                break;
            case GET_COLLECT_MONEY_WEM:
                url = GET_COLLECT_MONEY_WEM_URL;
                break;
            case GET_COLLECT_MONEY_AD:
                url = GET_COLLECT_MONEY_AD_URL;
                break;
            case GET_COLLECT_MONEY_HISTORY:
                url = GET_COLLECT_MONEY_HISTORY_URL;
                break;
            case GET_COLLECT_MONEY_HISTORY_MONEY:
                url = GET_COLLECT_MONEY_HISTORY_MONEY_URL;
                break;

            // The last two cases cover 144 and 145. After them the switch closes with no default,
            // so every other value keeps the initial empty url.
            case GET_ARROVL_HISTORY:
                url = GET_ARROVL_HISTORY_URL;
                break;
            case GET_CASH_RECEIVED:
                url =  GET_CASH_RECEIVED_URL;
                break;



        }
        // Each returned string is a constant expression made from the base and a literal, so it is
        // built at compile time and no string is created per call.
        return url;
    }







}
