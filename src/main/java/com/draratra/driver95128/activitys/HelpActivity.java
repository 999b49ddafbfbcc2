/*
 * Builds a help menu of three TextRow rows and sends every click, the title back button included,
 * through one shared listener that tells the views apart by identity.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.TextRow;
import com.draratra.driver95128.webview.MyWebActivity;

/**
 * Help during a trip: drunk passenger, emergency call, and the usage tutorial.
 */
public class HelpActivity extends BaseActivity {

    private TextView mTvTitleLeft;
    /**
     * The views returned by TextRow.add are kept so the shared listener can compare against them.
     */
    private View mRowDrunk, mRowPolice, mRowTutorial;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_help);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("帮助");
        LinearLayout llHelp = findViewById(R.id.ll_help);
        mRowDrunk = TextRow.add(llHelp, "乘客醉酒", ">", "乘客醉酒时可无责取消订单或申请保障服务");
        mRowPolice = TextRow.add(llHelp, "紧急求助", "110", "遇到危险时拨打报警电话");
        mRowTutorial = TextRow.add(llHelp, "使用教程", ">", null);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mRowDrunk.setOnClickListener(onclick);
        mRowPolice.setOnClickListener(onclick);
        mRowTutorial.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view that is not the back button, the drunk row or the police row falls to the
            // last branch, so only the tutorial row should be wired to it.
            if (v == mTvTitleLeft) {
                MyActivityManager.getInstance().removeActivity(HelpActivity.this);
            } else if (v == mRowDrunk) {
                startActivity(new Intent(HelpActivity.this, DrunkennessActivity.class));
            } else if (v == mRowPolice) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110")));
            } else {
                // WEB_URLS may still be null here; a null holder or a null or empty tutorial URL
                // shows an error message instead of opening a page.
                String tutorial = Constants.WEB_URLS == null ? null : Constants.WEB_URLS.getTutorial();
                if (TextUtils.isEmpty(tutorial)) {
                    MyUtils.showErrorMsg("信息异常");
                    return;
                }
                startActivity(new Intent(HelpActivity.this, MyWebActivity.class).putExtra(Constants.WEB_URL, tutorial));
            }
        }
    };
}
