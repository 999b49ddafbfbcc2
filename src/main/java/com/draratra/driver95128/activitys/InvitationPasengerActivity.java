/*
 * Loads two independent things for the logged-in driver: the invite code with its QR image, and
 * the list of passengers invited so far. Both requests go out together with the same token, and
 * their callbacks may arrive in either order because each one touches separate views. The detail
 * callback refills mInviteList in place, which is the list the adapter was built on, and then
 * toggles the empty hint.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.InvitationDetailsAdapter;
import com.draratra.driver95128.beans.InvitationDetailsBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Invite passengers: the driver's invitation QR code and code, and the passengers invited so far.
 */
public class InvitationPasengerActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvInviteCode, mTvEmpty;
    private ImageView mIvInviteQr;
    private InvitationDetailsAdapter mAdapter;
    /**
     * Shared with mAdapter by reference; refill it in place rather than replacing it so the
     * adapter sees the change.
     */
    private List<InvitationDetailsBean.DataBean.ListBean> mInviteList = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_invitation_passenger);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("邀请乘客");
        mTvInviteCode = findViewById(R.id.tv_invite_code);
        mTvEmpty = findViewById(R.id.tv_invite_empty);
        mIvInviteQr = findViewById(R.id.iv_invite_qr);
        RecyclerView recyInvitation = findViewById(R.id.recy_invitation);
        mAdapter = new InvitationDetailsAdapter(this, mInviteList);
        recyInvitation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyInvitation.setAdapter(mAdapter);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // Both requests below use this token, and neither waits for the other.
        String token = ((UserBean) user).getToken();
        RequestManager.getInstance().requestGetInvitationCode(codeCallBack, token);
        RequestManager.getInstance().requestGetInvitationDetail(detailCallBack, token);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(InvitationPasengerActivity.this);
            }
        });
    }

    private OkCallBack codeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "code_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            // The full reply body is logged at error level.
            Log.e(tag, "invite_code=" + result);
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    // optString yields an empty string for a missing key, so a reply without
                    // inviteCode shows only the label.
                    mTvInviteCode.setText("我的邀请码:" + data.optString("inviteCode"));
                    // Glide is bound to this activity and loads the QR image from the "url" field
                    // into mIvInviteQr.
                    Glide.with(InvitationPasengerActivity.this).load(data.optString("url")).into(mIvInviteQr);
                } else {
                    MyUtils.checkRet(InvitationPasengerActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack detailCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "detail_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "invite_detail=" + result);
            try {
                JSONObject json = new JSONObject(result);
                // A non-success ret is ignored here: no message is shown and checkRet is not
                // called.
                if (json.getInt("ret") == Constants.SUCCESS) {
                    mInviteList.clear();
                    // The "list" array sits inside "data"; if either is absent, getJSONObject or
                    // getJSONArray throws and control jumps to the catch.
                    mInviteList.addAll((List<InvitationDetailsBean.DataBean.ListBean>) new Gson().fromJson(
                            json.getJSONObject("data").getJSONArray("list").toString(),
                            new TypeToken<List<InvitationDetailsBean.DataBean.ListBean>>() {
                            }.getType()));
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after success, after a non-success ret and after a parse error, so the hint
            // reflects whatever the list holds at that point.
            mTvEmpty.setVisibility(mInviteList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
