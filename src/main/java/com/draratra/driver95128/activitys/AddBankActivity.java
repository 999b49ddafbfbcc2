/*
 * Collects the holder's name, card number, phone and SMS code, then binds the card for a user who
 * has a stored token. On start it fetches the bind info only to prefill the real name. The code
 * button checks the phone, requests an SMS, and then locks itself for a 60-second countdown. The
 * bind button checks all four fields before sending. Each reply is parsed as JSON, and its ret
 * field chooses between the success path and MyUtils.checkRet. A successful bind posts a change
 * event, sets RESULT_OK and closes the screen.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Binds a bank card as withdrawal account (atype 3), confirmed by an SMS code to the card's phone.
 */
public class AddBankActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvGetCode, mTvBind;
    private EditText mEditName, mEditCard, mEditPhone, mEditCode;
    private String mUserToken;
    /**
     * Kept so onDestroy can cancel the countdown and stop ticks after the screen is gone.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_add_bank);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("添加银行卡");
        mTvGetCode = findViewById(R.id.tv_bank_get_code);
        mTvBind = findViewById(R.id.tv_bank_bind);
        mEditName = findViewById(R.id.edit_real_name);
        mEditCard = findViewById(R.id.edit_card_num);
        mEditPhone = findViewById(R.id.edit_bank_phone);
        mEditCode = findViewById(R.id.edit_bank_code);
        // Without a stored user the screen opens login and finishes, and no info request is sent.
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        // This reply only prefills the name and never blocks binding.
        RequestManager.getInstance().requestGetBindBankInfo(infoCallBack, mUserToken);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvGetCode.setOnClickListener(onclick);
        mTvBind.setOnClickListener(onclick);
    }

    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Read on every click, because both the code branch and the bind branch need it.
            String phone = mEditPhone.getText().toString().trim();
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(AddBankActivity.this);
                    break;
                case R.id.tv_bank_get_code:
                    // Checks only the length, which must be exactly 11 characters after trimming
                    // the ends. For example, "1380000000" has 10 and is rejected. Digits are not
                    // checked.
                    if (phone.length() != 11) {
                        MyUtils.showToast("请输入11位手机号");
                        return;
                    }
                    MyUtils.showProgress(AddBankActivity.this, null);
                    RequestManager.getInstance().requestBindBankSendMsg(codeCallBack, mUserToken, phone);
                    break;
                case R.id.tv_bank_bind:
                    String name = mEditName.getText().toString().trim();
                    String card = mEditCard.getText().toString().trim();
                    String code = mEditCode.getText().toString().trim();
                    // Checks run in field order and stop at the first failure, so only one toast
                    // appears. The card needs at least 12 characters, with no check that they are
                    // digits.
                    if (TextUtils.isEmpty(name)) {
                        MyUtils.showToast("请输入持卡人姓名");
                    } else if (card.length() < 12) {
                        MyUtils.showToast("请输入正确的银行卡号");
                    } else if (phone.length() != 11) {
                        MyUtils.showToast("请输入11位手机号");
                    } else if (TextUtils.isEmpty(code)) {
                        MyUtils.showToast("请输入短信验证码");
                    } else {
                        MyUtils.showProgress(AddBankActivity.this, null);
                        RequestManager.getInstance().requestBindBankCard(bindCallBack, mUserToken, name, card, phone, code);
                    }
                    break;
            }
        }
    };

    private OkCallBack infoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "info_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "bank_info=" + result);
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    JSONObject data = json.optJSONObject("data");
                    // Fills the name only when the server has a non-empty one, and leaves the
                    // field untouched otherwise.
                    if (data != null && !TextUtils.isEmpty(data.optString("realName"))) {
                        mEditName.setText(data.optString("realName"));
                    }
                } else {
                    MyUtils.checkRet(AddBankActivity.this, json.getInt("ret"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack codeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "code_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "bank_code=" + result);
            // Dismisses the progress shown by the code request before parsing, so a JSON error
            // still removes it.
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    // Disabled for the whole countdown to stop repeat SMS requests. onFinish
                    // re-enables it.
                    mTvGetCode.setEnabled(false);
                    mDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Shows whole seconds left. For example, 59999 ms left shows "59s".
                            mTvGetCode.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mTvGetCode.setText("获取验证码");
                            mTvGetCode.setEnabled(true);
                        }
                    }.start();
                } else {
                    MyUtils.checkRet(AddBankActivity.this, json.getInt("ret"));
                }
                // The server message is shown on success and on failure alike.
                MyUtils.showErrorMsg(json.optString("msg", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack bindCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "bind_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "bank_bind=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                // Shows the message before branching, so the user sees it even as the screen
                // closes.
                MyUtils.showErrorMsg(json.optString("msg", null));
                if (ret == Constants.SUCCESS) {
                    // The withdrawal-account screen reloads on this event (type 3 = bank card).
                    BindBankChangeBean changeBean = new BindBankChangeBean();
                    changeBean.setChange(true);
                    changeBean.setType(3);
                    EventBus.getDefault().post(changeBean);
                    // Sets RESULT_OK as well as posting the event, so a caller that started this
                    // screen for a result is also told.
                    setResult(RESULT_OK);
                    MyActivityManager.getInstance().removeActivity(AddBankActivity.this);
                } else {
                    MyUtils.checkRet(AddBankActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested successfully.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }
}
