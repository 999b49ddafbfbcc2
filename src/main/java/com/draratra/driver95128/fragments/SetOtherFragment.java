/*
 * Settings screen that shows the app version, update state and device id, and handles cache
 * clearing, update check, password change, web pages and logout. One click listener dispatches
 * every tap by view id. The token and uid come from the serialized UserBean read in onCreateView
 * and are used only to fill placeholders in the feedback and contact URL templates. Cache clearing
 * shows a spinner and waits on a background thread, then posts CATCH to myHandler, which does the
 * clearing and shows the result. Logout first asks for confirmation in a dialog, then sends a
 * logout request and resets local state without waiting for its answer.
 */
package com.draratra.driver95128.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.CleanMessageUtil;
import com.draratra.driver95128.utils.GlideCacheUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import okhttp3.Call;

public class SetOtherFragment extends Fragment{
    private static final String TAG = "SetOtherFragment";
    private RelativeLayout rl_clear_cache, rl_new_version , rl_feedback , rl_contack
        , rl_change_password , rl_rule;
    private TextView tv_version_name, tv_version_clicr, tv_new_version, tv_clear_value
        , tv_divice, tv_exit_login;

    private SpinKitView clear_progress;

    /**
     * Message code shared by the waiting thread and myHandler; only this what value triggers the
     * clearing.
     */
    private final int CATCH = 1549;
    //清除缓存进度线程
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CATCH) {
                //清理完成
                CleanMessageUtil.clearAllCache(getActivity());
                GlideCacheUtil.getInstance().clearImageAllCache(getActivity());
                // Hides the spinner shown by the click and makes tv_clear_value visible again with
                // a done message.
                clear_progress.setVisibility(View.GONE);
                tv_clear_value.setText("清理完成");
                tv_clear_value.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stays 0, and token stays null, until a UserBean is read; the feedback link treats either
     * default as a missing login.
     */
    private int uid;
    private String token;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout_view = inflater.inflate(R.layout.layout_other, container, false);
        initView(layout_view);
        initClick();
        // The stored object is cast to UserBean; when nothing is stored, token and uid keep their
        // defaults.
        Object userBean = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (userBean != null){
            UserBean bean = (UserBean) userBean;
            token = bean.getToken();
            uid = bean.getUid();
        }
        return layout_view;
    }


    //UI相关
    private void initView(View layout_view) {
        rl_clear_cache = layout_view.findViewById(R.id.rl_clear_cache);
        clear_progress = layout_view.findViewById(R.id.clear_progress);
        tv_version_name = layout_view.findViewById(R.id.tv_version_name);
        String version = APKVersionCodeUtils.getVerName(getActivity());
        // E.g. a version name of 2.3.1 shows as v2.3.1.
        tv_version_name.setText("v" + version);

        tv_clear_value = layout_view.findViewById(R.id.tv_clear_value);
        tv_divice = layout_view.findViewById(R.id.tv_divice);
        tv_divice.setText(MyApplication.getInstance().deviceID);
        tv_exit_login = layout_view.findViewById(R.id.tv_exit_login);
        tv_version_clicr = layout_view.findViewById(R.id.tv_version_clicr);
        tv_new_version = layout_view.findViewById(R.id.tv_new_version);
        rl_new_version = layout_view.findViewById(R.id.rl_new_version);
        rl_change_password = layout_view.findViewById(R.id.rl_change_password);
        rl_feedback = layout_view.findViewById(R.id.rl_feedback);
        rl_contack = layout_view.findViewById(R.id.rl_contack);
        rl_rule = layout_view.findViewById(R.id.rl_rule);
        // Constants.HASNEWVERSION is read once here, so the labels don't change if the flag
        // changes while the view lives.
        if (Constants.HASNEWVERSION) {
            tv_new_version.setText("有新版本");
            tv_version_clicr.setVisibility(View.VISIBLE);
        } else {
            tv_new_version.setText("暂无新版本");
            tv_version_clicr.setVisibility(View.GONE);
        }
    }

    private void initClick() {
        rl_clear_cache.setOnClickListener(onclick);
        tv_exit_login.setOnClickListener(onclick);
        rl_new_version.setOnClickListener(onclick);
        rl_change_password.setOnClickListener(onclick);
        rl_feedback.setOnClickListener(onclick);
        rl_contack.setOnClickListener(onclick);
        rl_rule.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_clear_cache:
                    //点击清除缓存
                    clear_progress.setVisibility(View.VISIBLE);
                    tv_clear_value.setVisibility(View.GONE);
                    // The thread only waits 1300 ms and sends CATCH; the clearing itself runs in
                    // myHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(1300);
                                myHandler.sendEmptyMessage(CATCH);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag that catching InterruptedException
                                // cleared; no CATCH is sent in that case.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }.start();
                    break;
                case R.id.tv_exit_login:
                    showExitDialog();
                    break;
                case R.id.rl_new_version:
                    //检查版本升级
                    if (Constants.HASNEWVERSION) {
                        new CheckVersionAndAdvert().initVersion(getActivity());
                    } else {
                        MyUtils.showToast("当前已是最新版本");
                    }
                    break;
                case R.id.rl_change_password:
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    // LoginActivity is opened with isChangePwd true for changing the password.
                    intent2.putExtra("isChangePwd", true);
                    startActivity(intent2);
                    break;
                case R.id.rl_feedback:
                    String feedUrl = Constants.WEB_URLS.getFeedback();
                    // Needs a non-empty URL, a non-empty token and a non-zero uid; if any one is
                    // missing, an error asks the user to log in again.
                    if (feedUrl!= null && !TextUtils.isEmpty(feedUrl) && token!= null && !TextUtils.isEmpty(token) && uid!= 0){
                        // String.replace swaps every literal occurrence, e.g.
                        // id={:DRIVER_ID}&t={:JWT} with uid 42 and token abc becomes id=42&t=abc.
                        String feedbackUrl = feedUrl.replace("{:DRIVER_ID}",""+uid);
                        feedbackUrl = feedbackUrl.replace("{:JWT}",token);
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        intent.putExtra(Constants.WEB_URL, feedbackUrl);
                        startActivity(intent);
                    }else {
                        MyUtils.showErrorMsg("网页/账号异常，请重新登录后重试");
                    }
                    break;
                case R.id.rl_contack:
                    String contackUrl = Constants.WEB_URLS.getContact_us();
                    // Only the URL is required: uid is filled in even when it is 0, no token is
                    // added, and an empty URL does nothing.
                    if (contackUrl!= null && !TextUtils.isEmpty(contackUrl)){
                        String webUrl = contackUrl.replace("{:DRIVER_ID}",""+uid);
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        intent.putExtra(Constants.WEB_URL, webUrl);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_rule:
                    Intent intent3 = new Intent(getActivity(), MyWebActivity.class);
                    // A fixed address from Constants, with no placeholders filled in.
                    intent3.putExtra(Constants.WEB_URL, Constants.PrivacyRule);
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
        }
    };

    //退出登录提示dialog
    private void showExitDialog() {
        // A new dialog is built on each tap; touches outside it don't close it, so the user picks
        // one of its buttons.
        final Dialog exitDialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_exit, null);
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        exitDialog.setContentView(view);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        // Width and height are set on the window's attributes after show(), so the dialog spans
        // the window width and fits its content height.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        exitDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // Runs after the dialog closes; the cancel button only closes it.
                logout();
            }
        });

        exitDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    //退出登录
    private void logout() {
        //推送消息到后台，退出登录
        RequestManager.getInstance().logout(new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int code) {
                // A failure is only logged; the local reset after this request runs straight away
                // either way, since it doesn't wait for this callback.
                Log.d(TAG, "退出登录:失败: "+code);
            }

            @Override
            public void onResponse(int code, String result) {
                // The server's answer is only logged and changes nothing here.
                Log.d(TAG, "退出登录: "+ result);
            }
        });
        //重置本地相关操作
        MyUtils.otherPhoneLogin(getActivity(),false);
    }
}
