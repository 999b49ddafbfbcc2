/*
 * The screen reads versionNumber, versionInfo and downUrl from the intent extras, then hands the
 * URL and a listener to CheckVersionAndAdvert.startDownLoad when the update text is tapped. Each
 * listener callback posts its view changes through runOnUiThread, so the download may report from
 * any thread. The button stays disabled while a download runs. It comes back with the retry label
 * when the download finishes, fails or is cancelled. Back closes every tracked activity instead of
 * returning to an earlier screen.
 */
package com.draratra.driver95128.check_version;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import java.io.File;

/**
 * Forced update: the app can only be left or updated. The download shows its progress here.
 */
public class ForceUpAppActivity extends BaseActivity {

    private TextView mTvVersion, mTvInfo, mTvUpdate;
    private ProgressBar mPbDown;
    private String mDownUrl;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_force_up_app);
        mTvVersion = findViewById(R.id.tv_force_version);
        mTvInfo = findViewById(R.id.tv_force_info);
        mTvUpdate = findViewById(R.id.tv_force_update);
        mPbDown = findViewById(R.id.pb_force_down);
        String versionNumber = getIntent().getStringExtra("versionNumber");
        // When the versionNumber extra is missing or empty, the title shows only the text, with no
        // "V" and no number.
        mTvVersion.setText(TextUtils.isEmpty(versionNumber) ? "发现新版本" : "发现新版本V" + versionNumber);
        mTvInfo.setText(getIntent().getStringExtra("versionInfo"));
        mDownUrl = getIntent().getStringExtra("downUrl");
    }

    @Override
    protected void initClick() {
        mTvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the download starts so a second tap cannot start a
                // parallel download.
                mTvUpdate.setEnabled(false);
                mTvUpdate.setText("下载中...");
                CheckVersionAndAdvert.getInstance().startDownLoad(ForceUpAppActivity.this, mDownUrl, updateListener);
            }
        });
    }

    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void start() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbDown.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void downloading(final int max, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // downloading also makes the bar visible, so progress shows even if start was
                    // never delivered.
                    mPbDown.setVisibility(View.VISIBLE);
                    mPbDown.setMax(max);
                    mPbDown.setProgress(progress);
                }
            });
        }

        @Override
        public void done(File apk) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvUpdate.setEnabled(true);
                    mTvUpdate.setText("重新下载");
                }
            });
        }

        @Override
        public void cancel() {
            // A cancelled download is reported exactly like a failure: the retry label plus the
            // failure toast.
            error();
        }

        @Override
        public void error() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvUpdate.setEnabled(true);
                    mTvUpdate.setText("重新下载");
                    MyUtils.showToast("下载失败,请重试");
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without the update the app cannot be used, so back leaves the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling, which would finish
            // only this activity, never runs.
            MyActivityManager.getInstance().removeALLActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
