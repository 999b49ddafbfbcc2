/*
 * Shows a list of recruit menu entries fetched from the server with the user token passed in the
 * launching intent, and lets the user open registration for a chosen entry. initView inflates the
 * layout, binds the RecyclerView to driveList through the adapter, and then sends the request. The
 * callback fills driveList and stores the rule link, which the title-right button later opens in a
 * web page. Leaving by either the title-left button or the back key starts LoginActivity if it is
 * not running, then removes this activity through MyActivityManager.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.DriverRecruitAdapter;
import com.draratra.driver95128.beans.DriverRecruitBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 司机招募
 */

public class DriverRecruitActivity extends BaseActivity {

    private RecyclerView recy_driver_recruit;
    private DriverRecruitAdapter driverRecruitAdapter;
    /**
     * The adapter is given this same list object, so the callback can append to it and call
     * notifyDataSetChanged without building a new adapter.
     */
    private List<DriverRecruitBean.DataBean.OrderMenusBean> driveList = new ArrayList<>();
    private TextView title_left;
    private TextView title_right;
    private String user_token;
    /**
     * Link taken from the response data; it stays null until a successful response arrives, which
     * the title-right handler checks.
     */
    private String rule;
    /**
     * Static reference assigned to the current instance in initView; each new instance overwrites
     * it.
     */
    public static DriverRecruitActivity driverRecruitActivity;

    @Override
    protected void initView() {
        driverRecruitActivity = this;
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_driver_recruit);

        // Passed unchanged to the recruit request; it is null when the extra is absent.
        user_token = getIntent().getStringExtra("user_token");

        recy_driver_recruit =  findViewById(R.id.recy_driver_recruit);
        title_left = findViewById(R.id.title_left);
        title_right = findViewById(R.id.title_right);

        // The adapter must exist before the request goes out, because the response callback calls
        // notifyDataSetChanged on it.
        initRecy();

        initData();
    }

    private void initRecy() {

        recy_driver_recruit.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        driverRecruitAdapter = new DriverRecruitAdapter(this,driveList);
        recy_driver_recruit.setAdapter(driverRecruitAdapter);
        driverRecruitAdapter.setOnItemClickListener(new DriverRecruitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a click position past the end of the list.
                if (driveList != null && driveList.size() > position){
                    Intent intent  = new Intent(DriverRecruitActivity.this,RegisterDirverActivity.class);
                    // The chosen entry's id travels to the registration screen as the "menuId"
                    // extra.
                    intent.putExtra("menuId",driveList.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    // Starts the login screen only when one is not already running, so a second
                    // copy is not stacked.
                    if (!MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
                        Intent loginIntent = new Intent(DriverRecruitActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    MyActivityManager.getInstance().removeActivity(DriverRecruitActivity.this);
                    break;
                case R.id.title_right:
                    // Before a successful response rule is null, so a tap at that point shows the
                    // link error toast instead.
                    if (rule != null && !TextUtils.isEmpty(rule)){
                        Intent intent = new Intent(DriverRecruitActivity.this,MyWebActivity.class);
                        intent.putExtra(Constants.WEB_URL, rule);
                        startActivity(intent);
                    }else {
                        MyUtils.showErrorMsg("链接信息错误");
                    }
                    break;
            }
        }
    };

    private void initData() {
        // The progress dialog is dismissed in onResponse; onFailure only logs the exception
        // message.
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetDriverRecruit(okCallBack,user_token);
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e("tyl","recruit_onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl","recruit_result="+result);
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            DriverRecruitBean driverRecruitBean = gson.fromJson(result,new TypeToken<DriverRecruitBean>(){}.getType());
            if (driverRecruitBean.getRet() == Constants.SUCCESS){
                DriverRecruitBean.DataBean data = driverRecruitBean.getData();
                if (data != null){
                    rule = data.getRule();
                    // addAll appends, so each successful response adds its entries after any
                    // already in the list.
                    driveList.addAll(data.getOrderMenus());
                    driverRecruitAdapter.notifyDataSetChanged();
                }
            }else {
                // For any non-success code, the code goes to MyUtils.checkRet and the server
                // message is shown.
                MyUtils.checkRet(DriverRecruitActivity.this, driverRecruitBean.getRet());
                MyUtils.showErrorMsg(driverRecruitBean.getMsg());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling does not run;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }
            MyActivityManager.getInstance().removeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
