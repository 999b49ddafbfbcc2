package com.draratra.driver95128;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stack of the app's open activities, newest last. Copy-on-write, so callers may finish
 * activities (and onDestroy may remove them) while iterating.
 */
public class MyActivityManager {

    public static List<Activity> activityStack = new CopyOnWriteArrayList<>();
    private static MyActivityManager instance;

    private MyActivityManager() {
    }

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Takes the activity off the stack and finishes it.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void removeALLActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * The newest activity, or null when none is open.
     */
    public Activity currentActivity() {
        Activity current = null;
        for (Activity activity : activityStack) {
            current = activity;
        }
        return current;
    }

    public boolean activityIsRunning(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
