package com.draratra.driver95128.check_version;

import java.io.File;

/**
 * Progress of an APK download started by CheckVersionAndAdvert.startDownLoad.
 */
public interface UpdateListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error();
}
