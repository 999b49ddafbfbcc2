/*
 * initView reads the serialized user and sends the user to login if none is stored. Otherwise it
 * requests the remittance history with the user's token while a progress dialog shows. onResponse
 * reads ret and msg with org.json and maps the record array with Gson into mRecordList, the list
 * the adapter was built with, and then notifies the adapter. The empty-state text is updated after
 * every response, whether it succeeded or not.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.CollectArrivlAdapter;
import com.draratra.driver95128.beans.CollectArrivlBean;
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
 * Remittances of collected money to the driver's bank card.
 */
public class CollectArrivlActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    private CollectArrivlAdapter mAdapter;
    /**
     * The adapter holds this same list object. It must be cleared and refilled in place, never
     * reassigned, or notifyDataSetChanged would not show the new rows.
     */
    private List<CollectArrivlBean.DataBean.RecordBean> mRecordList = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_collect_arrivl);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("到账记录");
        mTvEmpty = findViewById(R.id.tv_arrivl_empty);
        RecyclerView recyArrivl = findViewById(R.id.recy_arrivl);
        mAdapter = new CollectArrivlAdapter(this, mRecordList);
        recyArrivl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyArrivl.setAdapter(mAdapter);
        // No stored user means no session. Login opens and this screen closes before any request
        // is sent.
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // The progress dialog is dismissed in onResponse.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetArrivlHistory(okCallBack, ((UserBean) user).getToken());
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(CollectArrivlActivity.this);
            }
        });
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "arrivl=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws JSONException when ret is missing. The catch below logs it and the
                // previous records stay.
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    mRecordList.clear();
                    // The record array is turned back into a string so Gson can map it with the
                    // generic list type from TypeToken. A missing data or record key throws after
                    // the clear above, which leaves the list empty and the adapter un-notified.
                    mRecordList.addAll((List<CollectArrivlBean.DataBean.RecordBean>) new Gson().fromJson(
                            json.getJSONObject("data").getJSONArray("record").toString(),
                            new TypeToken<List<CollectArrivlBean.DataBean.RecordBean>>() {
                            }.getType()));
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a non-success ret, the code goes to MyUtils.checkRet and the server's msg
                    // (or null if absent) goes to showErrorMsg. The old records are kept.
                    MyUtils.checkRet(CollectArrivlActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after both branches and after a caught parse error, so the empty text
            // always matches what the list holds now.
            mTvEmpty.setVisibility(mRecordList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
