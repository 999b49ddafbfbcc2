/*
 * Keeps location tracking going from a keep-alive work service: the start step asks the
 * application to set up location, then starts the shared location client if it is not already
 * running. Two static flags carry state between the base class's callbacks. sShouldStopService
 * answers the stop query. sWorkRunning answers the running query; stopWork and onServiceKilled
 * clear it, and stopWork also sets the stop flag.
 */
package com.draratra.driver95128.services;

import android.content.Intent;
import android.os.IBinder;

import com.draratra.driver95128.MyApplication;
import com.xdandroid.hellodaemon.AbsWorkService;

/**
 * Keep-alive service (HelloDaemon): while it runs, location tracking is kept started.
 */
public class TraceServiceImpl extends AbsWorkService {

    /** Set true to have the service stop at its next start or wake-up. */
    public static boolean sShouldStopService;
    private static boolean sWorkRunning;

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        sWorkRunning = true;
        MyApplication.getInstance().initLocation();
        // The null check keeps a missing client from throwing, and isStarted avoids calling
        // startLocation on a client that is already running.
        if (MyApplication.mlocationClient != null && !MyApplication.mlocationClient.isStarted()) {
            MyApplication.mlocationClient.startLocation();
        }
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        sShouldStopService = true;
        sWorkRunning = false;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return sWorkRunning;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        sWorkRunning = false;
    }
}
