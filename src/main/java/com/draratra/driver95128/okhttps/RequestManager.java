/*
 * Builds every request as a form POST through OkHttpUtils and hands the server's answer to the
 * caller's StringCallback, such as an OkCallBack or a NoTipOkCallBack. Public methods only name
 * the form fields and turn numbers into decimal strings. The private post overloads turn the
 * name/value pairs into a map and send it. Most methods resolve the address from a UrlConstants
 * code; logout and the express list pass a full address and use 0 as the id, while putDirverInfo
 * and requestUpDateDriverInfo pass a map of extra fields. The single instance holds no request
 * state.
 */
package com.draratra.driver95128.okhttps;

import android.app.Activity;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every server request of the app: a form POST to UrlConstants.getUrl(code), with the callback's id
 * set to that code. The session token goes as the form field "token"; null values are not sent.
 */
public class RequestManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RequestManager requestManager;

    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    /**
     * Short form for the common case: the address comes from the code, and there are no extra
     * fields.
     */
    private void post(int code, StringCallback callBack, String... params) {
        post(UrlConstants.getUrl(code), code, callBack, null, params);
    }

    // params are name/value pairs; extra holds free-form fields (sent as String.valueOf(value)).
    private void post(String url, int code, StringCallback callBack, Map<String, ?> extra, String... params) {
        // LinkedHashMap keeps the fields in insertion order: extra entries first, then params.
        Map<String, String> map = new LinkedHashMap<>();
        if (extra != null) {
            for (Map.Entry<String, ?> entry : extra.entrySet()) {
                // Null extra values are dropped; the others become strings, e.g. Integer 5 becomes
                // "5".
                if (entry.getValue() != null) map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Reads params two at a time, as name then value; a trailing odd element is ignored, e.g.
        // {"phone", "138", "code"} sends only phone.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null value drops the pair; a name already in the map, such as a token also given
            // in extra, takes the value from params.
            if (params[i + 1] != null) map.put(params[i], params[i + 1]);
        }
        // The id lets one callback tell which request answered.
        OkHttpUtils.post().url(url).params(map).id(code).build().execute(callBack);
    }

    //登录注册
    public void loginCheck(StringCallback callBack, String phone) {
        // Sends only the phone number.
        post(UrlConstants.LOGIN, callBack, "phone", phone);
    }

    public void getImageVerification(StringCallback callBack) {
        post(UrlConstants.IMAGE_VERFICATION, callBack);
    }

    public void verificationImgCode(StringCallback callBack, String code, String phone, String imgKey) {
        // The image code goes out with the key it was issued under, in the field "key".
        post(UrlConstants.DO_IMAGE_VERFICATION, callBack, "phone", phone, "code", code, "key", imgKey);
    }

    public void requestReGetVerfication(StringCallback callBack, String phone, String codeKey) {
        // Sends the same "key" field that the SMS login later uses.
        post(UrlConstants.RE_GET_VERFICATION, callBack, "phone", phone, "key", codeKey);
    }

    public void requestMsgLogin(StringCallback callBack, String phone, String code, String codeKey) {
        // Uses the same field names as verificationImgCode, but the key here is the SMS code key,
        // not the image key.
        post(UrlConstants.DO_MSG_VERFICATION, callBack, "phone", phone, "code", code, "key", codeKey);
    }

    public void requestSetPassword(StringCallback callBack, String pwd, String token) {
        post(UrlConstants.SET_PASSWORD, callBack, "pwd", pwd, "token", token);
    }

    public void requestPasswordLogin(StringCallback callBack, String phone, String pwd) {
        post(UrlConstants.PWD_LOGIN, callBack, "phone", phone, "pwd", pwd);
    }

    public void requestCheckToken(StringCallback callBack, String token) {
        post(UrlConstants.CHECK_TOKEN, callBack, "token", token);
    }

    public void logout(StringCallback callBack) {
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        // Reads the token from the stored user instead of taking it as an argument; with no stored
        // UserBean the token is null, and the form goes out empty.
        String token = user instanceof UserBean ? ((UserBean) user).getToken() : null;
        // SYSTEM_LOGOUT is passed as the address itself, and 0 is the callback id.
        post(UrlConstants.SYSTEM_LOGOUT, 0, callBack, null, "token", token);
    }

    public void getBaiduKey(StringCallback callBack, String token) {
        post(UrlConstants.BAIDU_KEY, callBack, "token", token);
    }

    public void requestGetDriverRecruit(StringCallback callBack, String token) {
        post(UrlConstants.GET_DRIVER_RECRUIT, callBack, "token", token);
    }

    public void requestGetRegisterDrivrForm(StringCallback callBack, int menuId, String token) {
        // menuId goes out as a decimal string, e.g. 3 becomes "3".
        post(UrlConstants.GET_DRIVER_REGISTER_FORM, callBack, "token", token, "menuId", "" + menuId);
    }

    public void putDirverInfo(StringCallback callBack, String token, Map<String, ?> info) {
        // Uses the long form so the info entries are sent as extra fields; token comes after them
        // and replaces any info entry named token.
        post(UrlConstants.getUrl(UrlConstants.EDIT_DRIVER_INFO), UrlConstants.EDIT_DRIVER_INFO, callBack, info, "token", token);
    }

    public void requestGetExamineSpeed(StringCallback callBack, String token, int takeId) {
        post(UrlConstants.EXAMINE_SPEED, callBack, "token", token, "takeId", "" + takeId);
    }

    public void requestGetAllCare(StringCallback callBack, String token) {
        post(UrlConstants.ALL_CARE_TYPE, callBack, "token", token);
    }

    //版本、广告
    public void requestVersion(StringCallback callBack, String version) {
        // Sends only the version field; no token is sent.
        post(UrlConstants.GET_VERSION_URL, callBack, "version", version);
    }

    public void requestAd(StringCallback callBack) {
        // Sent without any form fields.
        post(UrlConstants.AD_URL, callBack);
    }

    //司机状态、上下班、接单设置
    public void requestGetDriverState(StringCallback callBack, String token) {
        post(UrlConstants.GET_DRIVER_STATE, callBack, "token", token);
    }

    public void requestGoToWork(StringCallback callBack, Activity activity, double longitude, double latitude, String type, String token) {
        // Coordinates go out as Java's decimal text of the double, e.g. 116.4 becomes "116.4"; a
        // null type leaves that field out.
        post(UrlConstants.START_WORDK, callBack, "token", token, "longitude", "" + longitude, "latitude", "" + latitude, "type", type);
    }

    public void requestTaxiHasPassenger(StringCallback callBack, String token) {
        post(UrlConstants.TAXI_HAS_PASSENGER, callBack, "token", token);
    }

    public void requestSetReceipt(StringCallback callBack, String token) {
        post(UrlConstants.GET_SET_RECEIPT, callBack, "token", token);
    }

    public void requestSaveReceiptSet(StringCallback callBack, String token, int ranges, int preference, String yyTimeOn,
                                      String yyTimeOff, int pattern, int candela, int voice) {
        // All int settings become decimal strings; a null yyTimeOn or yyTimeOff leaves that field
        // out.
        post(UrlConstants.GET_SAVE_RECEIPT_URL, callBack, "token", token, "ranges", "" + ranges, "preference", "" + preference,
                "yy_time_on", yyTimeOn, "yy_time_off", yyTimeOff, "pattern", "" + pattern, "candela", "" + candela, "voice", "" + voice);
    }

    public void requestGetNaviSet(StringCallback callBack, String token) {
        post(UrlConstants.GET_NAVI_SET_TYPE, callBack, "token", token);
    }

    public void requestSaveNaviSet(StringCallback callBack, String token, int evadeCongestion, int noHighSpeed,
                                   int avoidCharges, int priorityHighSpeed, int voiceType) {
        // Each int flag goes out as a decimal string under its underscored field name.
        post(UrlConstants.POST_NAVI_SET_TYPE, callBack, "token", token, "evade_congestion", "" + evadeCongestion,
                "no_high_speed", "" + noHighSpeed, "avoid_charges", "" + avoidCharges,
                "priority_high_speed", "" + priorityHighSpeed, "voice_type", "" + voiceType);
    }

    public void requestGetTimeManagement(StringCallback callBack, String token) {
        post(UrlConstants.GET_TIME_MANAGEMENT, callBack, "token", token);
    }

    public void requestGetTimeHistory(StringCallback callBack, String token) {
        post(UrlConstants.GET_TIME_HISTORY, callBack, "token", token);
    }

    public void requestGetMessageCenter(StringCallback callBack, String token) {
        post(UrlConstants.GET_MESSAGE_CENTER_URL, callBack, "token", token);
    }

    public void requestCheckWorkType(StringCallback callBack, String token) {
        post(UrlConstants.GET_CHECK_WORK_TYPE, callBack, "token", token);
    }

    public void requestGetServiceType(StringCallback callBack, String token) {
        post(UrlConstants.GET_DRIVER_TYPE, callBack, "token", token);
    }

    public void requestOpenType(StringCallback callBack, String token, int takeId) {
        // Open and close send the same takeId field; only the code differs, and with it the
        // address and the id.
        post(UrlConstants.GET_OPEN_TYPE, callBack, "token", token, "takeId", "" + takeId);
    }

    public void requestCloseType(StringCallback callBack, String token, int takeId) {
        post(UrlConstants.GET_CLOSE_TYPE, callBack, "token", token, "takeId", "" + takeId);
    }

    //订单
    public void requestConfirmOrder(StringCallback callBack, String orderId, String msgType, String token) {
        // orderId comes before token in the arguments, but token is sent first, then order_id and
        // msg_type.
        post(UrlConstants.CONFIRM_MQTT, callBack, "token", token, "order_id", orderId, "msg_type", msgType);
    }

    public void requestGobOrder(StringCallback callBack, String orderId, String token) {
        post(UrlConstants.ROB_ORDER, callBack, "token", token, "order_id", orderId);
    }

    public void requestSvipCloseOrder(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.SVIP_CANCEL_ORDER, callBack, "token", token, "order_id", orderId);
    }

    public void requestHasRunningOrder(StringCallback callBack, String token) {
        post(UrlConstants.GET_RUNNING_ORDER, callBack, "token", token);
    }

    public void requestReservice(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.GET_RESETVICE, callBack, "token", token, "order_id", orderId);
    }

    public void requestCheckOrderType(StringCallback callBack, String token, long orderId) {
        // The long orderId is sent as its decimal text.
        post(UrlConstants.GET_CHECK_ORDER_TYPE, callBack, "token", token, "order_id", "" + orderId);
    }

    public void requestDriverArrive(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.DRIVER_Arrive, callBack, "token", token, "order_id", orderId);
    }

    public void requestPassengerArrive(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.PASSENGER_ARRIVE, callBack, "token", token, "order_id", orderId);
    }

    public void requestGetDriverPrice(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.DRIVE_PRICE, callBack, "token", token, "order_id", orderId);
    }

    // price (fen) is the driver's own amount; null settles by the system price.
    public void requestFinishOrder(StringCallback callBack, String token, String orderId, String price) {
        // This endpoint takes the id as "orderId" rather than "order_id"; a null price drops that
        // field.
        post(UrlConstants.FINISH_ORDER, callBack, "token", token, "orderId", orderId, "price", price);
    }

    public void requestPayCash(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.TAXT_PAY_CASH, callBack, "token", token, "order_id", orderId);
    }

    public void requestCancelOrder(StringCallback callBack, String orderId, String token) {
        post(UrlConstants.CANCEL_ORDER, callBack, "token", token, "order_id", orderId);
    }

    public void requestGetCancelReason(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.GET_CANCEL_REASON, callBack, "token", token, "order_id", orderId);
    }

    public void requestCancelReason(StringCallback callBack, String token, String orderId, String reason) {
        post(UrlConstants.CANCEL_REASON, callBack, "token", token, "order_id", orderId, "reason", reason);
    }

    //SVIP 计价
    public void requestSvipInfo(StringCallback callBack, String token) {
        post(UrlConstants.SVIP_INFO, callBack, "token", token);
    }

    public void requestStartValuation(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.START_VALUATION, callBack, "token", token, "order_id", orderId);
    }

    public void requestStopValuation(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.STOP_VALUATION, callBack, "token", token, "order_id", orderId);
    }

    public void requestSvipCashPay(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.GET_SVIP_CASH_PAY, callBack, "token", token, "order_id", orderId);
    }

    public void requestGetuSerPhone(StringCallback callBack, String token, long orderId) {
        post(UrlConstants.GET_USER_PHONE, callBack, "token", token, "order_id", "" + orderId);
    }

    public void requestChatInfo(StringCallback callBack, String token, long orderId) {
        post(UrlConstants.GET_CHAT_INFO, callBack, "token", token, "order_id", "" + orderId);
    }

    public void requestOrderDetail(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.ORDER_DETAIL, callBack, "token", token, "order_id", orderId);
    }

    public void requestGetOrderTrack(StringCallback callBack, String token, String orderId) {
        // Also uses "orderId", as does requestCashReceived below.
        post(UrlConstants.GET_ORDER_TRACK, callBack, "token", token, "orderId", orderId);
    }

    public void requestCashReceived(StringCallback callBack, String token, String orderId) {
        post(UrlConstants.GET_CASH_RECEIVED, callBack, "token", token, "orderId", orderId);
    }

    public void requestGetRedPackValue(StringCallback callBack, String redId, String token) {
        // The red packet id is sent as "red_id"; in both red packet methods the id comes before
        // the token in the argument list.
        post(UrlConstants.GET_RED_PACKET_VALUE_URL, callBack, "token", token, "red_id", redId);
    }

    public void requestOpenRedPacket(StringCallback callBack, String redId, String token) {
        post(UrlConstants.GET_OPEN_RED_PACKET_URL, callBack, "token", token, "red_id", redId);
    }

    public void requestGetUnfinishOrder(StringCallback callBack, String token, int page) {
        // Takes the same page field as the finished-orders request.
        post(UrlConstants.UNFINISH_ORDER, callBack, "token", token, "page", "" + page);
    }

    public void requestGetFinishOrder(StringCallback callBack, String token, int page) {
        // RevenueFragment calls this with its page counter, starting at 1.
        post(UrlConstants.ALL_FINISH_ORDER, callBack, "token", token, "page", "" + page);
    }

    public void requestGetBusinessData(StringCallback callBack, String token) {
        // RevenueFragment reads today_income, today_orders and month_income from the data object
        // of this response.
        post(UrlConstants.BUSINESS_DATA, callBack, "token", token);
    }

    public void requestGetInvitationCode(StringCallback callBack, String token) {
        post(UrlConstants.GET_INVITATION_EWM_URL, callBack, "token", token);
    }

    public void requestGetInvitationDetail(StringCallback callBack, String token) {
        post(UrlConstants.GET_DRIVER_INVITATION_DETAIL, callBack, "token", token);
    }

    //个人信息
    public void requestGetUserHead(StringCallback callBack, String token) {
        post(UrlConstants.GET_USER_CENTER_INFO, callBack, "token", token);
    }

    public void requestGetUserInfo(StringCallback callBack, String token) {
        post(UrlConstants.USER_CENTER, callBack, "token", token);
    }

    public void requestUpDateDriverInfo(StringCallback callBack, String token, Map<String, ?> info) {
        // Same shape as putDirverInfo, with info as extra fields and token last, but with a
        // different code.
        post(UrlConstants.getUrl(UrlConstants.UP_DRIVER_INFO), UrlConstants.UP_DRIVER_INFO, callBack, info, "token", token);
    }

    //提现 (营收 / 红包) 与提现账户
    public void requestGetTake(StringCallback callBack, String token, boolean isRevenue) {
        // One method serves two balances: isRevenue picks the revenue code, and otherwise the red
        // packet code is used.
        post(isRevenue ? UrlConstants.GET_REVEN_TAKE : UrlConstants.GET_RED_PACKET, callBack, "token", token);
    }

    // No withdraw code exists for revenue: it goes to cash_view (82) with the amount, red packets to red_cash (85).
    public void requestTakeRevenue(StringCallback callBack, String token, int accountId, int money, boolean isRevenue) {
        // Both branches send account_id and money as decimal strings, e.g. money 1000 becomes
        // "1000".
        post(isRevenue ? UrlConstants.GET_REVEN_TAKE : UrlConstants.GET_TAKE_RED_PACKET, callBack, "token", token,
                "account_id", "" + accountId, "money", "" + money);
    }

    public void requestGetWallet(StringCallback callBack, String token) {
        post(UrlConstants.GET_WALLET_URL, callBack, "token", token);
    }

    public void requestGetBudgetDetails(StringCallback callBack, String token, int page, int type) {
        // page and type both go out as decimal strings.
        post(UrlConstants.GET_BUDGET_DETAILS, callBack, "token", token, "page", "" + page, "type", "" + type);
    }

    public void requestGetZFBCode(StringCallback callBack, String token) {
        post(UrlConstants.GET_ZFB_CODE, callBack, "token", token);
    }

    public void requestBindZfb(StringCallback callBack, String token, String authCode) {
        // The authCode is passed through unchanged under the field "authCode".
        post(UrlConstants.GET_BIND_ZFB, callBack, "token", token, "authCode", authCode);
    }

    public void requestGetWxCode(StringCallback callBack, String token, String code) {
        post(UrlConstants.GET_WX_CODE, callBack, "token", token, "code", code);
    }

    public void requestGetBindBankInfo(StringCallback callBack, String token) {
        post(UrlConstants.GET_BIND_BANK_INFO, callBack, "token", token);
    }

    public void requestBindBankSendMsg(StringCallback callBack, String token, String phone) {
        post(UrlConstants.BIND_BANK_SEND_MSG, callBack, "token", token, "phone", phone);
    }

    public void requestBindBankCard(StringCallback callBack, String token, String name, String card, String phone, String code) {
        // All four card fields are strings passed as given; any null one is left out of the form.
        post(UrlConstants.BIND_BANK_CARD, callBack, "token", token, "name", name, "card", card, "phone", phone, "code", code);
    }

    public void requestUnBindBank(StringCallback callBack, String token, int accountId) {
        // Unlike the order calls, this field name is camel-cased: "accountId".
        post(UrlConstants.UNBIND_BANK_CARD, callBack, "token", token, "accountId", "" + accountId);
    }

    //收款
    public void requestGetCollectMoneyCode(StringCallback callBack, String token) {
        post(UrlConstants.GET_COLLECT_MONEY_WEM, callBack, "token", token);
    }

    public void requestGetCollectMoneyAd(StringCallback callBack, String token) {
        post(UrlConstants.GET_COLLECT_MONEY_AD, callBack, "token", token);
    }

    public void requestGetArrivlHistory(StringCallback callBack, String token) {
        post(UrlConstants.GET_ARROVL_HISTORY, callBack, "token", token);
    }

    //收款记录
    public void requestCollectHistoryMoney(StringCallback callBack, String token) {
        post(UrlConstants.GET_COLLECT_MONEY_HISTORY_MONEY, callBack, "token", token);
    }

    public void requestGetCollectHistory(StringCallback callBack, String token, int page, String type) {
        // Here type is already a string and is sent as is; a null type drops the field.
        post(UrlConstants.GET_COLLECT_MONEY_HISTORY, callBack, "token", token, "page", "" + page, "type", type);
    }

    //快递订单: the app's addresses hold none, so this one is its own (served by the replacement)
    public void requestExpressList(StringCallback callBack, String token) {
        // Uses a fixed address instead of a UrlConstants code, with id 0, the same id that logout
        // uses.
        post("https://dache.example/v1/driver/express/list", 0, callBack, null, "token", token);
    }
}
