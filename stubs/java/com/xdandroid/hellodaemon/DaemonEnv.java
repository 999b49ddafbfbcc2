// Stand-in for HelloDaemon's DaemonEnv (not served): starts and binds the work service and wakes
// it up again every interval, so that it keeps running.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DaemonEnv {
    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval;

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        // A null interval leaves 0 here, so no wake-up alarm is ever set, whereas HelloDaemon
        // falls back to a default interval.
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
    }

    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null) {
            return;
        }
        Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        sApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                startServiceMayBind(serviceClass);
            }
        }, Context.BIND_AUTO_CREATE);
        if (serviceClass == sServiceClass && sWakeUpInterval > 0) {
            AlarmManager alarms = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
            PendingIntent wakeUp = PendingIntent.getService(sApp, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sWakeUpInterval, sWakeUpInterval, wakeUp);
        }
    }
}
