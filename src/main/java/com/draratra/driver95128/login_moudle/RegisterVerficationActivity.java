/*
 * Takes the phone number, a code key and the expected code length from the intent, limits the
 * input to that length, and starts a 60-second countdown that keeps resending disabled. When the
 * typed text reaches that length, it sends an SMS login with the phone, code and key. On success
 * it passes the returned token and the phone to PasswordActivity and removes this screen; on
 * failure it clears the field. Resending uses the current key, may replace it from the response
 * and restarts the countdown, so mCodeKey is shared by both requests.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * SMS code entry after the image code. A right code logs in with the code and leads to setting
 * the password.
 */
public class RegisterVerficationActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvCodeTip, mTvReGet;
    private EditText mEditCode;
    private String mPhone;
    /**
     * Sent with both the login and the resend request; a resend response that carries a non-empty
     * key replaces it.
     */
    private String mCodeKey;
    private int mCodeNumber;
    private CountDownTimer mDownTimer;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_register_verfication);
        mPhone = getIntent().getStringExtra(Constants.PHONE_NUM);
        mCodeKey = getIntent().getStringExtra(Constants.CODE_KEY);
        // A missing extra gives 4, and zero or less is also forced to 4, since a length of 0 would
        // match the empty field and send a login whenever the field is cleared.
        mCodeNumber = getIntent().getIntExtra(Constants.CODE_NUM, 4);
        if (mCodeNumber <= 0) {
            mCodeNumber = 4;
        }
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getBooleanExtra("isForgetPwd", false) ? "忘记密码" : "输入验证码");
        mTvCodeTip = findViewById(R.id.tv_code_tip);
        mTvReGet = findViewById(R.id.tv_re_get);
        mEditCode = findViewById(R.id.edit_code);
        mTvCodeTip.setText("验证码已发送至 " + mPhone);
        // The filter stops the text from growing past the length, so the watcher's equality check
        // is reached exactly once per full entry.
        mEditCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCodeNumber)});
        // The code was just sent, so resending is locked from the start.
        startDownTimer();
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvReGet.setOnClickListener(onclick);
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is sent as soon as it has the length the server asked for.
                if (s.length() == mCodeNumber) {
                    MyUtils.showProgress(RegisterVerficationActivity.this, "验证中");
                    RequestManager.getInstance().requestMsgLogin(loginCallBack, mPhone, s.toString(), mCodeKey);
                }
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(RegisterVerficationActivity.this);
                    break;
                case R.id.tv_re_get:
                    MyUtils.showProgress(RegisterVerficationActivity.this, null);
                    // The resend asks with the current key; the countdown restarts only in
                    // reGetCallBack, on success.
                    RequestManager.getInstance().requestReGetVerfication(reGetCallBack, mPhone, mCodeKey);
                    break;
            }
        }
    };

    private void startDownTimer() {
        // Disabled while the countdown runs; an earlier timer is cancelled first, so two timers
        // never write the label.
        mTvReGet.setEnabled(false);
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        // 60 000 ms in 1 000 ms ticks; the label shows the whole seconds left, e.g. 45 300 ms
        // gives 45.
        mDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvReGet.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                mTvReGet.setText("重新获取");
                // Resending becomes possible only once the full minute has passed.
                mTvReGet.setEnabled(true);
            }
        }.start();
    }

    private OkCallBack loginCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "msg_login_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "msg_login=" + result);
            // Dismissed before parsing, so the dialog closes even when the body is not valid JSON.
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    Intent intent = new Intent(RegisterVerficationActivity.this, PasswordActivity.class);
                    // getString throws when data or token is missing; the catch below then skips
                    // navigation, and this screen stays.
                    intent.putExtra("login_token", json.getJSONObject("data").getString("token"));
                    intent.putExtra(Constants.PHONE_NUM, mPhone);
                    intent.putExtra("isSetPassword", true);
                    startActivity(intent);
                    MyActivityManager.getInstance().removeActivity(RegisterVerficationActivity.this);
                } else {
                    MyUtils.checkRet(RegisterVerficationActivity.this, ret);
                    // Clearing fires the watcher with length 0, which never equals mCodeNumber (at
                    // least 1), so no new request goes out.
                    mEditCode.setText("");
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack reGetCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "re_get_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "re_get=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    JSONObject data = json.optJSONObject("data");
                    // A missing or empty key keeps the previous one, so the next login still sends
                    // a key.
                    if (data != null && !TextUtils.isEmpty(data.optString("key"))) {
                        mCodeKey = data.optString("key");
                    }
                    // On failure the countdown is not restarted, and resending stays enabled as it
                    // was when clicked.
                    startDownTimer();
                } else {
                    MyUtils.checkRet(RegisterVerficationActivity.this, json.getInt("ret"));
                }
                // The server message is shown for both outcomes; optString gives null when there
                // is none.
                MyUtils.showErrorMsg(json.optString("msg", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks from writing to the label after the activity is destroyed.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }
}
