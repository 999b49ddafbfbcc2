/*
 * Lets the user choose which payout account to use (WeChat, Alipay or bank card), shows the
 * nickname of each bound account, starts a binding flow for unbound ones, and returns the choice
 * to the caller. initView sets the layout, registers for EventBus events, reads the stored user
 * token and fetches the accounts. okCallBack fills the three labels and clears checks on boxes
 * whose accounts are unbound. Checking an unbound box starts binding instead of selecting it, and
 * every successful bind re-runs initData so the labels refresh. Leaving through back or the left
 * title returns result code 1000 carrying choose_type and choose_value.
 */
package com.draratra.driver95128.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.BindWxBean;
import com.draratra.driver95128.beans.BindZfbBean;
import com.draratra.driver95128.beans.LoginEventsBeean;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.al_empower.AuthResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeChangeActivity extends BaseActivity {

    private String tag = "TakeChangeActivity";
    private TextView title_left;
    private TextView title_right;
    /**
     * The three boxes form a single-choice group by hand: the shared checked listener unchecks the
     * other two whenever one becomes checked.
     */
    private CheckBox cb_zfb;
    private CheckBox cb_wx;
    private CheckBox cb_yl;
    /**
     * These labels also hold state: their text is a placeholder until okCallBack writes a
     * nickname, and both the checked listener and setBackValue read that text to tell bound from
     * unbound.
     */
    private TextView take_zfb_num;
    private TextView take_wx_num;
    private TextView take_bank_num;
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_take_change);
        // Registration must come before any binding starts, because the WeChat auth result and
        // bank-change notices arrive only as EventBus events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // bindView must run first: it sets userToken, which the request in initData sends.
        bindView();
        initData();
    }

    private void bindView() {
        title_left = (TextView) findViewById(R.id.title_left);
        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        cb_wx = (CheckBox) findViewById(R.id.cb_wx);
        cb_yl = (CheckBox) findViewById(R.id.cb_yl);
        title_right = (TextView) findViewById(R.id.title_right);
        take_zfb_num = (TextView) findViewById(R.id.take_zfb_num);
        take_wx_num = (TextView) findViewById(R.id.take_wx_num);
        take_bank_num = (TextView) findViewById(R.id.take_bank_num);

        // With no stored user, login is opened and this activity is removed; bindView still
        // returns, so initData then runs with userToken left null.
        Object objectFromFile = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (objectFromFile != null) {
            UserBean userBean = (UserBean) objectFromFile;
            userToken = userBean.getToken();
        } else {
            startActivity(new Intent(TakeChangeActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(TakeChangeActivity.this);
        }

        // Preselection codes are 1 WeChat, 2 Alipay and 3 bank card; a missing extra gives 0,
        // which selects nothing. The account response later unchecks any of the three if it turns
        // out unbound.
        int default_type = getIntent().getIntExtra("default_type",0);
        Log.e("tyl","default_type=" + default_type);
        if (default_type == 1) {
            cb_wx.setChecked(true);
        }else if (default_type == 2) {
            cb_zfb.setChecked(true);
        }else if (default_type == 3) {
            cb_yl.setChecked(true);
        }
    }

    @Override
    protected void initClick() {
        // Both title views share one click listener and all three boxes share one checked
        // listener, which switch on the view id.
        title_left.setOnClickListener(onclick);

        cb_zfb.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_wx.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_yl.setOnCheckedChangeListener(onCheckedChangeListener);
        title_right.setOnClickListener(onclick);
    }

    //拦截返回键，带回所选账户
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the selection is always delivered through setBackValue rather than a
        // plain finish.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            setBackValue();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String userToken;
    private void initData() {
        // Each call first resets all three labels to the unbound placeholders, so an account no
        // longer in the server list reverts to unbound once the fetch returns.
        take_wx_num.setText("去绑定");
        take_wx_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));
        take_zfb_num.setText("去绑定");
        take_zfb_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));
        take_bank_num.setText("去添加");
        take_bank_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));

        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetTake(okCallBack,userToken,true);
    }

    /**
     * Only checks are handled; an uncheck does nothing. The setChecked(false) calls inside
     * therefore re-enter this listener with isChecked false and stop there. Example: cb_zfb is
     * checked and the user checks bound cb_wx; cb_zfb is set false and its callback ignores it,
     * leaving only cb_wx checked.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                switch (buttonView.getId()) {
                    case R.id.cb_zfb:
                        // For an unbound Alipay account the check is undone and the auth flow
                        // starts with the authInfo fetched earlier by getZFBCode; if that fetch
                        // has not succeeded yet, only a toast is shown.
                        if (take_zfb_num.getText().equals("去绑定")) {
                            cb_zfb.setChecked(false);
                            if (authInfo != null && !TextUtils.isEmpty(authInfo)) {
                                bingZfb(authInfo);
                            } else {
                                MyUtils.showToast("获取authInfo失败");
                            }
                        }else {
                            cb_wx.setChecked(false);
                            cb_yl.setChecked(false);
                        }
                        break;
                    case R.id.cb_wx:
                        if (take_wx_num.getText().toString().equals("去绑定")) {
                            cb_wx.setChecked(false);
                            bindWx();
                        }else {
                            cb_zfb.setChecked(false);
                            cb_yl.setChecked(false);
                        }
                        break;
                    case R.id.cb_yl:
                        // The bank label uses the 去添加 placeholder instead of 去绑定, so the unbound
                        // test compares against that text before opening the add-card screen for a
                        // result.
                        if (take_bank_num.getText().toString().equals("去添加")) {
                            cb_yl.setChecked(false);
                            Intent intent = new Intent(TakeChangeActivity.this,AddBankActivity.class);
                            startActivityForResult(intent,Constants.BIND_BANK_CODE);
                        }else {
                            cb_zfb.setChecked(false);
                            cb_wx.setChecked(false);
                        }
                        break;
                }
            }
        }
    };

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    setBackValue();
                    break;
                case R.id.title_right:
                    // This view is visible only when the account list is non-empty; okCallBack
                    // sets that.
                    startActivity(new Intent(TakeChangeActivity.this,ManageBankActivity.class));
                    break;
            }
        }
    };

    /**
     * Checks the boxes in the order Alipay, WeChat, bank and returns the first one checked.
     * choose_type uses its own numbering (0 Alipay, 1 WeChat, 2 bank, -1 none), not the
     * default_type codes; for example default_type 2 preselects Alipay and returns choose_type 0.
     * choose_value is the label text, which is the nickname. The result code is 1000 on every
     * path.
     */
    private void setBackValue() {
        if (cb_zfb.isChecked()) {
            Intent intent = new Intent();
            intent.putExtra("choose_type",0);
            intent.putExtra("choose_value",take_zfb_num.getText().toString());
            setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else if (cb_wx.isChecked()) {
            Intent intent = new Intent();
            intent.putExtra("choose_type",1);
            intent.putExtra("choose_value",take_wx_num.getText().toString());
            setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else if (cb_yl.isChecked()) {
            Intent intent = new Intent();
            intent.putExtra("choose_type",2);
            intent.putExtra("choose_value",take_bank_num.getText().toString());
            setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else {
            Intent intent = new Intent();
            intent.putExtra("choose_type",-1);
            intent.putExtra("choose_value",take_bank_num.getText().toString());
            setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /*****************************支付宝授权*****************************/

    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Auth request string for the Alipay SDK, taken from data.url of the auth-info response; it
     * stays null until zfbCode succeeds.
     */
    private String authInfo;
    /**
     * Success stores the auth string; a non-success ret goes to MyUtils.checkRet. A JSON error is
     * only printed, leaving authInfo unchanged, so a later Alipay tap shows the failure toast.
     */
    private OkCallBack zfbCode = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"zfbCode_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag,"zfbCode_result=" + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        authInfo = data.getString("url");
                        Log.e(tag, "authInfo received");
                    }
                }else {
                    MyUtils.checkRet(TakeChangeActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called only from okCallBack, and only when the Alipay account is unbound, so the auth string
     * is ready before the user taps.
     */
    private void getZFBCode() {
        RequestManager.getInstance().requestGetZFBCode(zfbCode,userToken);
    }

    /**
     * authV2 blocks while the Alipay flow runs, so it runs on a new thread; the result map goes
     * back through mHandler so parsing and UI updates happen on the main thread.
     */
    private void bingZfb(final String info){
        final Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(TakeChangeActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(info, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用授权接口
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    Log.e(tag,"authResult=" + authResult);
                    // resultStatus 为“9000”且result_code 为“200”时视为授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e(tag,"授权成功");

                        MyUtils.showProgress(TakeChangeActivity.this,null);
                        RequestManager.getInstance().requestBindZfb(bindZfbCallBack,userToken,authResult.getAuthCode());
                        Log.e(tag,"auth_code received");
                    } else {
                        // 其他状态值则为授权失败
                        MyUtils.showToast("支付宝授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The progress shown before the bind request is dismissed on any parsed response. On success
     * the server's result text is shown and initData reloads the labels, so the Alipay label then
     * shows the nickname.
     */
    private OkCallBack bindZfbCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "bindZfbCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "bindZfbCallBack_onResponse=" + result);
            MyUtils.dismissProgress();
            BindZfbBean bindZfbBean = new Gson().fromJson(result,new TypeToken<BindZfbBean>(){}.getType());
            if (bindZfbBean.getRet() == Constants.SUCCESS) {

                MyUtils.showErrorMsg(bindZfbBean.getData().getResult());
                initData();

            } else {
                MyUtils.checkRet(TakeChangeActivity.this,bindZfbBean.getRet());
                MyUtils.showErrorMsg(bindZfbBean.getMsg());
            }
        }
    };



    /*****************************微信授权*****************************/
    private IWXAPI wx_api;
    /**
     * A new WeChat API object is created and registered with the app id on each call. The request
     * is sent only if WeChat is installed. The authorization answer does not come back here; it
     * arrives as a LoginEventsBeean handled by Event.
     */
    private void bindWx() {
        wx_api = WXAPIFactory.createWXAPI(this, Constants.wx_appId,true);
        wx_api.registerApp(Constants.wx_appId);
        if (wx_api != null && wx_api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com.chuxingjia.driver";
            wx_api.sendReq(req);
        }else {
            MyUtils.dismissProgress();
            MyUtils.showToast("未安装微信");
        }

    }

    //微信授权回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEventsBeean evens) {
        BaseResp resp = evens.getResp();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                MyUtils.showToast("微信授权成功",900);
                String code = ((SendAuth.Resp) resp).code;
                Log.e(tag, "code received");
                bindWxCode(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                MyUtils.showToast("取消微信授权成功",900);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                MyUtils.showToast("微信授权异常",900);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MyUtils.showToast("发送被拒绝",900);
                break;
        }
    }

    private void bindWxCode(String wxCode) {
        Log.e(tag,"getWxCode");
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetWxCode(wxCodeCallBack,userToken,wxCode);
    }

    /**
     * Progress is dismissed on both failure and response. A success reloads the account list, and
     * the server message is shown whether or not the bind worked.
     */
    private OkCallBack wxCodeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"onFailure=" + e.getMessage());
            MyUtils.dismissProgress();

        }

        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e(tag,"wxCodeCallBack_result=" + result);
            BindWxBean bindWxBean = new Gson().fromJson(result,new TypeToken<BindWxBean>(){}.getType());
            if (bindWxBean.getRet() == Constants.SUCCESS) {
                initData();
            }else {
                MyUtils.checkRet(TakeChangeActivity.this,bindWxBean.getRet());
            }
            MyUtils.showErrorMsg(bindWxBean.getMsg());
        }
    };

    /*****************************获取提现账户*****************************/
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"onFailure=" + e.getMessage());

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag,"onResponse=" + result);
            MyUtils.dismissProgress();
            RevenueTakeBean revenueTakeBean = new Gson().fromJson(result,new TypeToken<RevenueTakeBean>(){}.getType());
            if (revenueTakeBean.getRet() == Constants.SUCCESS) {
                List<RevenueTakeBean.DataBean.AccountsBean> accounts = revenueTakeBean.getData().getAccounts();
                if (accounts != null && accounts.size() > 0) {
                    title_right.setVisibility(View.VISIBLE);
                    // atype uses the same codes as default_type: 1 WeChat, 2 Alipay, 3 bank; other
                    // values are skipped. A null nickname becomes an empty string, which differs
                    // from the placeholder, so that account still counts as bound. Example: one
                    // account with atype 2 and nickname A sets the Alipay label to A, shows
                    // title_right and leaves the other two labels unbound.
                    for (int i = 0; i < accounts.size(); i++) {
                        String nickname = accounts.get(i).getNickname() == null ? "" : accounts.get(i).getNickname();
                        switch (accounts.get(i).getAtype()) {
                            case 1:
                                take_wx_num.setText(nickname);
                                take_wx_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                break;
                            case 2:
                                take_zfb_num.setText(nickname);
                                take_zfb_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                break;
                            case 3:
                                take_bank_num.setText(nickname);
                                take_bank_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                break;
                        }
                    }
                }else {
                    title_right.setVisibility(View.GONE);
                }
                // A box preselected through default_type is unchecked here if its account is still
                // unbound.
                Log.e(tag,"wx=" + take_wx_num.getText().toString());
                // A box preselected through default_type is cleared here if its account is still
                // unbound.
                if (take_wx_num.getText().toString().equals("去绑定")) {
                    cb_wx.setChecked(false);
                }

                if (take_zfb_num.getText().equals("去绑定")) {
                    cb_zfb.setChecked(false);
                    // This is where getZFBCode is called, so authInfo is fetched only after the
                    // list shows Alipay unbound.
                    getZFBCode();
                }

                if (take_bank_num.getText().toString().equals("去添加")) {
                    cb_yl.setChecked(false);
                }

            } else {
                MyUtils.checkRet(TakeChangeActivity.this, revenueTakeBean.getRet());
                MyUtils.showErrorMsg(revenueTakeBean.getMsg());
            }
        }
    };
    /**
     * Handles bind-change notices. When change is true, the box of the given type (1 WeChat, 2
     * Alipay, 3 bank) is unchecked and the list reloaded, so a removed account cannot stay
     * selected. Events with change false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(BindBankChangeBean event) {
        if (event != null) {
            if (event.getChange()) {
                switch (event.getType()) {
                    case 1:
                        cb_wx.setChecked(false);
                        break;
                    case 2:
                        cb_zfb.setChecked(false);
                        break;
                    case 3:
                        cb_yl.setChecked(false);
                        break;
                }
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
