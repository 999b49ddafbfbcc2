/*
 * Shows the driver's service types in a list and lets each one be opened, checked or closed
 * according to its status. initView reads the saved user token, shows a progress dialog and calls
 * initData, whose response refills takeList; the adapter holds that same list, so clear, addAll
 * and notifyDataSetChanged refresh the rows. Tapping a row chooses by status: 1 sends an open
 * request, 2 and 3 start ExamineActivity with the takeId, and 4 sends a close request. Open and
 * close responses either reload the list through initData or, when open reports info, start
 * RegisterDirverActivity. An EventBus subscription reloads the list on ServiceTypeChangeBean
 * events, and each load posts the names of status-4 types as an ExanineTypeChangeBean.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.DriverServiceTypeAdapter;
import com.draratra.driver95128.beans.CloseTypeBean;
import com.draratra.driver95128.beans.DriverServiceTypeBean;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.OpenTypeBean;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.beans.ServiceTypeChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.RegisterDirverActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriverServiceTypeActivity extends BaseActivity {
    /**
     * Log tag shared by all three callbacks and the click handler.
     */
    private String tag=DriverServiceTypeActivity.class.getSimpleName();

    private TextView title_left;
    private RecyclerView recy_service_types;
    private DriverServiceTypeAdapter driverServiceTypeAdapter;
    /**
     * Shared by reference with the adapter built in initRecy, so it must be refilled in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<DriverServiceTypeBean.DataBean.TakeListBean> takeList=new ArrayList<>();
    /**
     * Stays null when no saved user bean is found, and is then passed as it is to every request
     * below.
     */
    private String userToken;
    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(DriverServiceTypeActivity.this);
                    break;

            }
        }
    };

    /**
     * Handles the service type list response; a failure is only logged.
     */
    private OkCallBack okCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag,"onResponse="+result);
            MyUtils.dismissProgress();
            Gson gson=new Gson();
            DriverServiceTypeBean driverServiceTypeBean=gson.fromJson(result,new TypeToken<DriverServiceTypeBean>(){}.getType());
            int ret=driverServiceTypeBean.getRet();
            if(ret==Constants.SUCCESS){
                takeList.clear();
                DriverServiceTypeBean.DataBean dataBean=driverServiceTypeBean.getData();
                takeList.addAll(dataBean.getTakeList());
                driverServiceTypeAdapter.notifyDataSetChanged();
                // Joins the names of every status-4 entry with commas. For example, names A and B
                // give "A,B,", and the substring below cuts the last comma to give "A,B". The
                // event is posted only when at least one such entry exists.
                String takeType="";
                for(int i=0;i<takeList.size();i++){
                    if(takeList.get(i).getStatus()==4){
                        takeType+=takeList.get(i).getName()+",";
                    }
                }
                if(!TextUtils.isEmpty(takeType)){
                    takeType=takeType.substring(0,takeType.length()-1);
                    ExanineTypeChangeBean exanineTypeChangeBean=new ExanineTypeChangeBean();
                    exanineTypeChangeBean.setTakeType(takeType);
                    EventBus.getDefault().post(exanineTypeChangeBean);
                }
            }else{
                // Any code other than Constants.SUCCESS goes to checkRet with that code, then the
                // server message is shown.
                MyUtils.checkRet(DriverServiceTypeActivity.this,ret);
                MyUtils.showErrorMsg(driverServiceTypeBean.getMsg());
            }
        }
    };

    /**
     * Handles the reply to openType; the progress dialog shown there is dismissed here.
     */
    private OkCallBack openCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag,"result="+result);
            MyUtils.dismissProgress();
            Gson gson=new Gson();
            OpenTypeBean openTypeBean=gson.fromJson(result,new TypeToken<OpenTypeBean>(){}.getType());
            int ret=openTypeBean.getRet();
            if(ret==Constants.SUCCESS){
                OpenTypeBean.DataBean dataBean=openTypeBean.getData();
                int hasInfo=dataBean.getHasInfo();
                // A hasInfo of 0 just reloads the list. Any other value opens the registration
                // screen, passing the returned info as "toExpand" together with the menuId and
                // takeId extras.
                if(hasInfo==0){
                    initData();
                }else{
                    Intent intent=new Intent(DriverServiceTypeActivity.this,RegisterDirverActivity.class);
                    RegisterTypeInfoBean toExpand=dataBean.getDataInfo();
                    intent.putExtra("toExpand",toExpand);
                    int menuId=dataBean.getMenuId();
                    int takeid=dataBean.getTakeId();
                    intent.putExtra("menuId",menuId);
                    intent.putExtra("takeId",takeid);
                    startActivity(intent);
                }
            }else{
                MyUtils.checkRet(DriverServiceTypeActivity.this,ret);
                MyUtils.showErrorMsg(openTypeBean.getMsg());
            }
        }
    };

    /**
     * Handles the reply to closeType. Unlike the other callbacks, it shows the server message on
     * success as well as on failure.
     */
    private OkCallBack closeCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag,"result="+result);
            MyUtils.dismissProgress();
            Gson gson=new Gson();
            CloseTypeBean closeTypeBean=gson.fromJson(result,new TypeToken<CloseTypeBean>(){}.getType());
            int ret=closeTypeBean.getRet();
            if(ret==Constants.SUCCESS){
                initData();
            }else{
                MyUtils.checkRet(DriverServiceTypeActivity.this,ret);
            }
            MyUtils.showErrorMsg(closeTypeBean.getMsg());
        }
    };

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_driver_service_type);
        recy_service_types = findViewById(R.id.recy_service_types);
        title_left = findViewById(R.id.title_left);
        initRecy();
        // Registered here and unregistered in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
        // The cached object is cast to UserBean; without it userToken stays null.
        Object object= SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if(object!=null){
            UserBean userBean= (UserBean) object;
            userToken=userBean.getToken();
        }
        // This first dialog is dismissed by okCallBack when the list arrives. Reloads started from
        // the callbacks or from events show no dialog of their own.
        MyUtils.showProgress(DriverServiceTypeActivity.this,null);
        initData();
    }

    private void initRecy() {

        recy_service_types.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets takeList itself, so later changes to the list show up after
        // notifyDataSetChanged.
        driverServiceTypeAdapter = new DriverServiceTypeAdapter(this, takeList);
        recy_service_types.setAdapter(driverServiceTypeAdapter);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        // Uses driverServiceTypeAdapter, so it depends on initRecy having created the adapter
        // first.
        driverServiceTypeAdapter.setOnItemClickListener(new DriverServiceTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int takeId=takeList.get(position).getId();
                int status=takeList.get(position).getStatus();
                Log.e(tag,"id="+takeId);
                Log.e(tag,"status="+status);
                // Status values other than 1 to 4 fall through the switch and do nothing.
                switch (status){
                    case 1:
                        openType(takeId);
                        break;
                    case 2:
                        Intent intentCheck=new Intent(DriverServiceTypeActivity.this,ExamineActivity.class);
                        intentCheck.putExtra("takeId",takeId);
                        startActivity(intentCheck);
                        break;
                    case 3:
                        Intent intentReason=new Intent(DriverServiceTypeActivity.this,ExamineActivity.class);
                        intentReason.putExtra("takeId",takeId);
                        startActivity(intentReason);
                        break;
                    case 4:
                        closeType(takeId);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });


    }
    /**
     * Sends the list request alone, with no progress dialog; okCallBack then refills takeList.
     */
    private void initData() {
        RequestManager.getInstance().requestGetServiceType(okCallBack,userToken);
    }

    /**
     * Shows a progress dialog that openCallBack dismisses when the reply arrives.
     */
    private void openType(int takeId) {
        MyUtils.showProgress(DriverServiceTypeActivity.this,null);
        RequestManager.getInstance().requestOpenType(openCallBack,userToken,takeId);
    }

    /**
     * Shows a progress dialog that closeCallBack dismisses when the reply arrives.
     */
    private void closeType(int takeId) {
        MyUtils.showProgress(DriverServiceTypeActivity.this,null);
        RequestManager.getInstance().requestCloseType(closeCallBack,userToken,takeId);
    }

    /**
     * Runs on the main thread. Any non-null ServiceTypeChangeBean starts a reload, whatever it
     * contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ServiceTypeChangeBean changeBean){
        if(changeBean!=null){
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
