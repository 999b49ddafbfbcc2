/*
 * Shows four route checkboxes and a voice radio group, filled first from the values held in
 * Constants and then from the server's copy when it arrives. writeConstants maps the server's data
 * into Constants and is public static, so other code can apply the same reply. Save sends the
 * widgets' state as 0/1 flags plus a voice number. Only when the server accepts it does the screen
 * copy the widgets into Constants, post a NaviSetBean.DataBean on EventBus and close.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.NaviSetBean;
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
 * Driver's navigation preferences (the four route flags given to strategyConvert and the voice
 * mode 0 mute / 1 concise / 2 detailed). Saving updates Constants and tells a running trip to
 * re-plan its route.
 */
public class NaviSetActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvSave;
    private CheckBox mCbCongestion, mCbNoHighSpeed, mCbCharges, mCbHighSpeed;
    private RadioGroup mRgVoice;
    /**
     * Stays null when no user was stored, and the save handler then returns early.
     */
    private String mUserToken;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_navi_set);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("导航设置");
        mTvSave = findViewById(R.id.tv_navi_save);
        mCbCongestion = findViewById(R.id.cb_evade_congestion);
        mCbNoHighSpeed = findViewById(R.id.cb_no_high_speed);
        mCbCharges = findViewById(R.id.cb_avoid_charges);
        mCbHighSpeed = findViewById(R.id.cb_priority_high_speed);
        mRgVoice = findViewById(R.id.rg_navi_voice);
        // Draws the in-memory values first so the screen is filled before the server reply, which
        // may replace them.
        showSetting(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, Constants.naviVoiceType);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        RequestManager.getInstance().requestGetNaviSet(getCallBack, mUserToken);
    }

    private void showSetting(boolean congestion, boolean noHighSpeed, boolean charges, boolean highSpeed, int voiceType) {
        mCbCongestion.setChecked(congestion);
        mCbNoHighSpeed.setChecked(noHighSpeed);
        mCbCharges.setChecked(charges);
        // Once the exclusion listeners are set, the order here matters: if both no-high-speed and
        // high-speed are true, checking mCbHighSpeed last unchecks mCbNoHighSpeed.
        mCbHighSpeed.setChecked(highSpeed);
        // Voice 0 selects mute and 2 selects detailed; any other value, including 1, selects
        // concise.
        mRgVoice.check(voiceType == 0 ? R.id.rb_voice_mute : voiceType == 2 ? R.id.rb_voice_detail : R.id.rb_voice_simple);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(NaviSetActivity.this);
            }
        });
        // "不走高速" and "高速优先" exclude each other.
        mCbNoHighSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking clears the other box, so both may be off at once; the clear fires
                // the other listener with isChecked false, which does nothing, so the two
                // listeners never loop.
                if (isChecked) {
                    mCbHighSpeed.setChecked(false);
                }
            }
        });
        mCbHighSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbNoHighSpeed.setChecked(false);
                }
            }
        });
        mTvSave.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A null token means initView returned before reading a user, so nothing is sent.
                if (mUserToken == null) {
                    return;
                }
                MyUtils.showProgress(NaviSetActivity.this, null);
                // Each box goes out as 1 or 0 in the order congestion, no high speed, charges,
                // high speed, followed by the voice number.
                RequestManager.getInstance().requestSaveNaviSet(saveCallBack, mUserToken, mCbCongestion.isChecked() ? 1 : 0,
                        mCbNoHighSpeed.isChecked() ? 1 : 0, mCbCharges.isChecked() ? 1 : 0, mCbHighSpeed.isChecked() ? 1 : 0, voiceType());
            }
        });
    }

    private int voiceType() {
        int checked = mRgVoice.getCheckedRadioButtonId();
        // Reverses showSetting's mapping; when no button is checked, getCheckedRadioButtonId
        // returns -1, which maps to 1.
        return checked == R.id.rb_voice_mute ? 0 : checked == R.id.rb_voice_detail ? 2 : 1;
    }

    /** The driver's saved settings (GET_NAVI_SET_TYPE's data) become the ones that trips route and speak by. */
    public static void writeConstants(JSONObject data) {
        // A missing key reads as 0 and so as false; only voice_type falls back to 1 when absent.
        Constants.isWall = data.optInt("evade_congestion") == 1;
        Constants.isLowSpeed = data.optInt("no_high_speed") == 1;
        Constants.isCharge = data.optInt("avoid_charges") == 1;
        Constants.isHightSpeed = data.optInt("priority_high_speed") == 1;
        Constants.naviVoiceType = data.optInt("voice_type", 1);
    }

    private OkCallBack getCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "get_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "navi_set=" + result);
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    // Overwrites Constants before redrawing, so the server's copy replaces the
                    // values the screen opened with even though the user has not saved.
                    writeConstants(json.getJSONObject("data"));
                    showSetting(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, Constants.naviVoiceType);
                } else {
                    MyUtils.checkRet(NaviSetActivity.this, json.getInt("ret"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack saveCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "save_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "navi_save=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                // The server's msg is shown whether or not the save succeeded.
                MyUtils.showErrorMsg(json.optString("msg", null));
                if (ret == Constants.SUCCESS) {
                    // Constants are copied from the widgets rather than from the reply, so they
                    // hold exactly what was sent.
                    Constants.isWall = mCbCongestion.isChecked();
                    Constants.isLowSpeed = mCbNoHighSpeed.isChecked();
                    Constants.isCharge = mCbCharges.isChecked();
                    Constants.isHightSpeed = mCbHighSpeed.isChecked();
                    Constants.naviVoiceType = voiceType();
                    // The posted bean carries no values; the new settings are already in Constants
                    // when it goes out.
                    EventBus.getDefault().post(new NaviSetBean.DataBean());
                    // The screen closes only on success; after a failure it stays open with the
                    // user's choices intact.
                    MyActivityManager.getInstance().removeActivity(NaviSetActivity.this);
                } else {
                    MyUtils.checkRet(NaviSetActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
