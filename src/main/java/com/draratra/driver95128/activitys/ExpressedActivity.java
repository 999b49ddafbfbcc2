/*
 * Shows the delivery orders fetched for the stored user's token in a vertical list, and passes a
 * tapped order to the receipting screen. initView builds the list around mExpressedList, which the
 * adapter and listCallBack share. The callback refills that same list in place and notifies the
 * adapter, so the adapter never needs a new list. When no user is stored, the screen opens login
 * and removes itself before any request is sent.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.ExPressAdapter;
import com.draratra.driver95128.beans.ExpressedBean;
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
 * Delivery orders offered to the driver; "接单" on a row opens it in ExpressReceiptingActivity.
 */
public class ExpressedActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    /**
     * Shared with mAdapter by reference; it must be cleared and refilled rather than reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<ExpressedBean> mExpressedList = new ArrayList<>();
    private ExPressAdapter mAdapter;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_expressed);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("快递订单");
        mTvEmpty = findViewById(R.id.tv_expressed_empty);
        RecyclerView recyExpressed = findViewById(R.id.recy_expressed);
        recyExpressed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ExPressAdapter(this, mExpressedList);
        recyExpressed.setAdapter(mAdapter);
        // A null result means no saved login; the return also skips the request below, since there
        // is no token to send.
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        RequestManager.getInstance().requestExpressList(listCallBack, ((UserBean) user).getToken());
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(ExpressedActivity.this);
            }
        });
        mAdapter.setOnItemClickListener(new ExPressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(ExpressedActivity.this, ExpressReceiptingActivity.class);
                // pos indexes mExpressedList directly, so this relies on the adapter's rows
                // following this list's order.
                intent.putExtra("expressInfo", mExpressedList.get(pos));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        });
    }

    private OkCallBack listCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "express_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    // Clearing first makes a successful reply replace the list rather than append
                    // to it; an empty "data" array leaves it empty and brings up the empty hint.
                    mExpressedList.clear();
                    mExpressedList.addAll(new Gson().<List<ExpressedBean>>fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<ExpressedBean>>() {
                            }.getType()));
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a non-success ret the list keeps what it already held.
                    MyUtils.checkRet(ExpressedActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                // A malformed body or a missing "ret" or "data" ends up here.
                e.printStackTrace();
            }
            // Runs after the success branch, the error branch and a parse error alike, so the hint
            // follows the list's current content; onFailure never reaches it.
            mTvEmpty.setVisibility(mExpressedList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
