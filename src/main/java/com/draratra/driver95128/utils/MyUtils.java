/*
 * Static UI helpers shared across the app: custom centered toasts, a top network banner that hides
 * itself after three seconds through mhandler and netWorkRunnable, and progress dialogs tracked in
 * progressList so dismissProgress can close them all. They also cover a GPS prompt and the
 * forced-logout flow that checkRet starts on a 401 code. Dialogs attach to activities from
 * MyActivityManager and are held in static fields, so each new show replaces the previous
 * reference. The rest are pure conversions: dp to pixels, MD5 hex, and fen to a yuan string.
 */
package com.draratra.driver95128.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.android.tpush.XGPushManager;

import io.sentry.core.Sentry;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Toast弹窗
 */
public class MyUtils {
    //    toast弹窗
    private static Toast toast;
    /**
     * Logs at error level only when tag and message are both non-empty; otherwise nothing is
     * logged.
     */
    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {

            Log.e(tag, msg);
        }
    }

    public static void showToast(String msg) {

        try {
            Log.e("SVIPActivity", "toast_msg=" + msg);
            // The toast is built on the application context with the toast_layout view, so it does
            // not depend on any activity; this local variable shadows the static toast field. Any
            // exception, such as building a toast on a thread without a Looper, is logged and
            // swallowed.
            Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflate = (LayoutInflater) MyApplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.toast_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.toast_msg);
            tv.setText(msg);
            toast.setView(v);
            toast.show();
        } catch (Exception e) {
            Log.e("SVIPActivity", "toast_error=" + e.getMessage());
        }

    }

    /**
     * Same as the one-argument version, but with a caller-given duration (Toast.LENGTH_SHORT or
     * LENGTH_LONG), fallback text for null, and exceptions dropped without a log.
     */
    public static void showToast(String msg, int length) {

        try {
            Toast toast = Toast.makeText(MyApplication.getInstance(), msg, length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflate = (LayoutInflater) MyApplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.toast_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.toast_msg);
            tv.setText(msg == null ? "数据异常" : msg);
            toast.setView(v);
            toast.show();
        } catch (Exception e) {
        }

    }
    public static Dialog gpsDialog;
    private static Dialog netWorkDialog;

    private static QMUITipDialog progressDialog;

    /**
     * Shows at most one network banner at a time. A call while one is showing returns at once, and
     * a missing or finishing current activity skips the banner.
     */
    public static void showNetWorkDialog() {
        if (netWorkDialog != null && netWorkDialog.isShowing()) {
            return;
        }
        Activity mAactivity = MyActivityManager.getInstance().currentActivity();
        if (mAactivity == null || mAactivity.isFinishing()) {
            return;
        }
        netWorkDialog = new Dialog(mAactivity, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity())
                .inflate(R.layout.layout_network_dialog, null);
        Window dialogWindow = netWorkDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        netWorkDialog.setContentView(view);
        netWorkDialog.getWindow().setDimAmount(0f);
        rl_net_work = (RelativeLayout) netWorkDialog.findViewById(R.id.rl_net_work);


        if (mAactivity != null && !mAactivity.isFinishing()) {
            netWorkDialog.show();
        } else {
            return;
        }
        // The banner hides itself after 3000 ms. A tap on its root layout runs the same runnable
        // at once, while the delayed post stays queued.
        mhandler.postDelayed(netWorkRunnable, 3000);


        rl_net_work.clearAnimation();
        Animation showAnimation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_in_anim);
        // setAnimation only attaches the enter animation, which plays when the freshly shown view
        // is first drawn.
        rl_net_work.setAnimation(showAnimation);

        view.findViewById(R.id.rl_main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mhandler.post(netWorkRunnable);
            }
        });
    }

    /**
     * Banner container of the current network dialog; both showNetWorkDialog and netWorkRunnable
     * reassign it from netWorkDialog.
     */
    private static RelativeLayout rl_net_work;
    @SuppressLint("HandlerLeak")
    private static Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.arg1 == 1) {
                if (netWorkDialog != null) {
                    netWorkDialog.dismiss();
                }
            }
        }
    };
    /**
     * Hides the banner: it looks up the container again, plays the exit animation and dismisses
     * the dialog only in onAnimationEnd, so the slide-out finishes before the window goes away. A
     * null dialog or a missing view ends it early.
     */
    private static Runnable netWorkRunnable = new Runnable() {
        @Override
        public void run() {
            if (netWorkDialog == null) {
                return;
            }
            rl_net_work = (RelativeLayout) netWorkDialog.findViewById(R.id.rl_net_work);
            if (rl_net_work == null) {
                return;
            }
            rl_net_work.clearAnimation();
            Animation showAnimation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_out_anim);
            rl_net_work.startAnimation(showAnimation);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    netWorkDialog.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    /**
     * Holds every progress dialog shown by showProgress, so dismissProgress can close ones that
     * progressDialog no longer references.
     */
    private static List<QMUITipDialog> progressList = new ArrayList<>();

    /**
     * Creates a dialog only when none is showing; a call while one is up is ignored, even with a
     * different message. An empty message keeps the layout's own text, and the dialog cannot be
     * cancelled with the back key.
     */
    public static void showProgress(Activity mActivity, String msg) {

        if (mActivity.isFinishing()) {
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new QMUITipDialog(mActivity);
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.create();
            if (!TextUtils.isEmpty(msg)) {
                TextView tv_msg = (TextView) progressDialog.findViewById(R.id.tv_msg);
                tv_msg.setText(msg);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressList.add(progressDialog);
        }

    }

    /**
     * Dismisses and removes every tracked dialog, emptying the list. Afterwards progressDialog
     * still points at the last one, but its isShowing is false, so the next showProgress builds a
     * new dialog. Exceptions are swallowed.
     */
    public static void dismissProgress() {
        try {
            for (int i = 0; i < progressList.size(); i++) {
                QMUITipDialog pDialog = progressList.get(i);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                progressList.remove(pDialog);
                // 移除后下一个元素前移到当前下标
                i--;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites gpsDialog. The confirm button
     * opens the system location settings with startActivityForResult, so the outcome comes back to
     * the given activity's onActivityResult under PERMISSION_GPS_CODE.
     */
    public static void showGpsDialog(Activity context) {

        gpsDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_open_gps, null);

        Window dialogWindow = gpsDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        gpsDialog.setContentView(view);
        gpsDialog.setCanceledOnTouchOutside(false);
        gpsDialog.setCancelable(false);
        gpsDialog.show();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);

        TextView tv_confirm = (TextView) gpsDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivityForResult(intent, Constants.PERMISSION_GPS_CODE);
                if (gpsDialog != null) {
                    gpsDialog.dismiss();
                }
            }
        });
    }

    // 401时按账号在其他设备登录处理
    public static void checkRet(final Context context, final int code) {
        if (code == 401) {
            if (context != null) {
                otherPhoneLogin(context, true);
            }
        }
    }

    /**
     * Posts the logout to a Handler on the calling thread, which must have a Looper. Without one,
     * creating the Handler throws, the catch drops the exception, and nothing happens. A null
     * context also does nothing.
     */
    public static void otherPhoneLogin(final Context mContext, final Boolean isOtherPhone) {
        Log.e("mqtt", "otherPhoneLogin=" + isOtherPhone);
        if (mContext != null) {
            try {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.getInstance().stopService();
                        // The stored user is read before it is cleared below, because its uid
                        // names the push account to remove; a uid of 0 skips that removal.
                        Object obj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
                        if (obj != null) {
                            UserBean userBean = (UserBean) obj;
                            if (userBean != null && userBean.getUid() != 0) {
                                XGPushManager.delAccount(mContext, "driver_" + userBean.getUid());//移除信鸽推送账号
                            }
                        }
                        Sentry.removeTag("userName");
                        Sentry.removeTag("uid");
                        if (Constants.XG_TAGS != null && Constants.XG_TAGS.length > 0) {
                            for (int i = 0; i < Constants.XG_TAGS.length; i++) {
                                Log.e("xg_123", "tag=" + Constants.XG_TAGS[i]);
                                XGPushManager.deleteTag(mContext, Constants.XG_TAGS[i]);  //根据tag列表移除信鸽推送
                            }
                        }
                        // finish() does not remove an activity from activityStack right away,
                        // since onDestroy does that later, so the loop walks the stack unchanged.
                        // LoginActivity is skipped, so an already open login screen stays.
                        for (Activity activity : MyActivityManager.activityStack) {
                            if (!"LoginActivity".equals(activity.getClass().getSimpleName())) {
                                activity.finish();
                            }
                        }

                        SerializeUtils.writeToFile(Constants.USER_BEAN, null);

                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
                        // The extra is added only when isOtherPhone is true.
                        Intent mIntent = new Intent(mContext, LoginActivity.class);
                        if (isOtherPhone) {
                            mIntent.putExtra("isOthrePhone", true);
                        }
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mIntent);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes every progress dialog before showing the message, using fallback text when it is
     * null.
     */
    public static void showErrorMsg(String msg) {
        dismissProgress();
        showToast(msg == null ? "数据异常" : msg);
    }


    /**
     * Dp转成像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28. A null context returns 0.
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
        return 0;
    }

    /**
     * 检查是否有权限
     */
    public static Boolean hasPermission(Context mContext, String... permissions) {
        // Returns true only if every listed permission is granted, and true when none are passed.
        // The loop checks them all without stopping early.
        Boolean isHasPermission = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                isHasPermission = false;
            }
        }
        return isHasPermission;
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(Activity mActivity, int code, String... permissions) {
        // The outcome arrives in the activity's onRequestPermissionsResult with the same code.
        ActivityCompat.requestPermissions(mActivity, permissions, code);
    }

    /**
     * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters. If no MD5 provider is
     * available, it prints a message and ends the process.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // 0xFF & turns the signed byte into 0..255, e.g. -1 becomes 255 and "ff". A one-digit
            // result such as 0x0A gives "a" and is padded to "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    /**
     * Formats a non-negative amount in fen as yuan with two decimals: 1234 splits into 12 and 34,
     * giving "12.34"; 1205 gives fen 5, padded to "12.05".
     */
    public static String minuteToYuan(int price) {
        int yuan = price / 100;
        int fen = price % 100;
        String s = yuan + ".";
        if (fen < 10) {
            s += "0" + fen;
        } else {
            s += fen;
        }
        return s;
    }

}
