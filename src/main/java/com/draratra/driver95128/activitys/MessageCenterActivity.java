/*
 * Builds two stacked sections in code under ll_messages: mLlNotices for the server's notices and
 * mLlMessages for system messages stored in DBManager. Stored messages for the user's uid are
 * drawn at once, while the notice request is still running. Each path rebuilds only its own
 * section and then calls checkEmpty, which counts the rows in both, so the hint is right whichever
 * finishes last.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.ClearSysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.TextRow;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;

/**
 * Message centre: the server's notices, then the system messages stored from MQTT (marked read
 * when shown). "清空" deletes the stored ones and clears the Work tab's list too.
 */
public class MessageCenterActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvTitleRight, mTvEmpty;
    private LinearLayout mLlNotices, mLlMessages;
    private UserBean mUserBean;
    private StamToDate mStamToDate = new StamToDate();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_message_center);
        mTvTitleLeft = findViewById(R.id.title_left);
        mTvTitleRight = findViewById(R.id.title_right);
        ((TextView) findViewById(R.id.title_center)).setText("消息中心");
        mTvTitleRight.setText("清空");
        mTvTitleRight.setVisibility(View.VISIBLE);
        mTvEmpty = findViewById(R.id.tv_msg_empty);
        LinearLayout llRoot = findViewById(R.id.ll_messages);
        // Added to llRoot in this order, so notices sit above the stored messages no matter which
        // loads first.
        mLlNotices = new LinearLayout(this);
        mLlNotices.setOrientation(LinearLayout.VERTICAL);
        mLlMessages = new LinearLayout(this);
        mLlMessages.setOrientation(LinearLayout.VERTICAL);
        llRoot.addView(mLlNotices);
        llRoot.addView(mLlMessages);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserBean = (UserBean) user;
        showLocalMessages();
        RequestManager.getInstance().requestGetMessageCenter(noticeCallBack, mUserBean.getToken());
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvTitleRight.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only title_left and title_right use this listener, so any view other than title_left
            // is the "清空" button.
            if (v.getId() == R.id.title_left) {
                MyActivityManager.getInstance().removeActivity(MessageCenterActivity.this);
            } else if (mUserBean != null) {
                DBManager.getInstance().deleteAllSystemMsg();
                EventBus.getDefault().post(new ClearSysMsgBean());
                showLocalMessages();
            }
        }
    };

    /**
     * Treats the value as seconds and scales it to milliseconds for stampToDate, e.g. 90 becomes
     * 90000; zero or less gives an empty string, so a row without a time shows none.
     */
    private String time(long seconds) {
        return seconds > 0 ? mStamToDate.stampToDate(seconds * 1000) : "";
    }

    private void showLocalMessages() {
        mLlMessages.removeAllViews();
        // The numeric uid is turned into a String for the query.
        List<LocalSystemMsg> msgList = DBManager.getInstance().queryAllSysMsg("" + mUserBean.getUid());
        if (msgList != null) {
            for (LocalSystemMsg msg : msgList) {
                TextRow.add(mLlMessages, msg.getTitle(), time(msg.getAuto_time()), msg.getContent());
                // Each message is updated by its msgId right after its row is added, so drawing
                // the list is what updates them.
                DBManager.getInstance().upDateLocalSysMsg(msg.getMsgId());
            }
        }
        checkEmpty();
    }

    private void checkEmpty() {
        mTvEmpty.setVisibility(mLlNotices.getChildCount() + mLlMessages.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private OkCallBack noticeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "notices_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "notices=" + result);
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    // Only the notice section is cleared; stored messages drawn earlier stay in
                    // place.
                    mLlNotices.removeAllViews();
                    // optJSONArray returns null when "list" is absent, and the loop's null check
                    // then adds nothing.
                    JSONArray list = json.getJSONObject("data").optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // optLong yields 0 for a missing insert_time, which time() turns into an
                        // empty string.
                        TextRow.add(mLlNotices, item.optString("title"), time(item.optLong("insert_time")), item.optString("content"));
                    }
                } else {
                    MyUtils.checkRet(MessageCenterActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on every reply, parse errors included, so the hint takes the current rows of
            // both sections into account.
            checkEmpty();
        }
    };
}
