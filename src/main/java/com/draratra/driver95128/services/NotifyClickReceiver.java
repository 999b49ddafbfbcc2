/*
 * Handles the "notifClick" broadcast sent when a notification is tapped by working out the app's
 * state and acting on it. If the app is not running, it is relaunched through the package's launch
 * intent. If it is in the foreground, nothing happens. If it is in the background, the current
 * activity's task is moved to the front. isAppAlive combines the running-task list with process
 * importance to pick among these three cases.
 */
package com.draratra.driver95128.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draratra.driver95128.MyActivityManager;

import java.util.List;

/**
 * 通知点击广播接受者
 * 程序在后台时，点击通知将其调到前台；程序已被回收时，重新启动APP
 */

public class NotifyClickReceiver extends BroadcastReceiver {
    private Context mContext;
    private String tag = "NotifyClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that formBackToBefore, which takes no context argument, can reach the activity
        // service.
        mContext = context;
        Log.e(tag, "onReceive");
        String action = intent.getAction();
        Log.e(tag, "action=" + action);
        // The intent must carry an action, because equals is called on it.
        if (action.equals("notifClick")) {
            int alive = isAppAlive(context, context.getPackageName());    // 判断程序是否在内存中
            Log.e(tag, "appAlive=" + alive);
            switch (alive) {
                case 0:    // 程序被系统回收了或者第一次被打开
                    // 重新打开程序，程序的入口
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent1 = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    // A package without a launcher entry yields null, and then nothing is started.
                    if (intent1 == null) {
                        break;
                    }
                    // NEW_TASK is needed because a receiver's context is not an activity;
                    // RESET_TASK_IF_NEEDED brings an existing task back to its root state.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent1);
                    break;
                case 1:    // 程序还在前台，不需要处理
                    break;
                case 2:    // 程序在内存中，将后台程序调到前台
                    formBackToBefore();
                    break;
            }
        }
    }

    /**
     * @param mContext
     * @param pkgName  应用包名
     * @return 应用进程状态
     */
    private int isAppAlive(Context mContext, String pkgName) {
        // Returns 1 only when the first running task's top activity belongs to the package and a
        // process of that name has foreground importance. It returns 2 when any listed task's top
        // activity belongs to the package, and 0 otherwise.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 1: foreground 2: background 0:killed
        // 20: The maximum number of tasks that are retrieved.
        List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(20);
        // The list may be empty, or hold only this app's own tasks, so the foreground is also told
        // by the process's importance.
        boolean foreground = false;
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            foreground |= info.processName.equals(pkgName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        if (!appTasks.isEmpty() && appTasks.get(0).topActivity.getPackageName().equals(pkgName) && foreground) {
            return 1;
        }
        for (ActivityManager.RunningTaskInfo info : appTasks) {
            if (info.topActivity.getPackageName().equals(pkgName)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 将后台程序调到前台
     */
    private void formBackToBefore() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // If no current activity is tracked, the null dereference is caught by the handler
            // below and the tap does nothing.
            mActivityManager.moveTaskToFront(MyActivityManager.getInstance().currentActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            mActivityManager.moveTaskToFront(MyActivityManager.getInstance().currentActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
