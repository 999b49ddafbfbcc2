/*
 * initView sends two requests at once with the stored user's token, one for the collection code
 * image and one for an optional ad. Each callback parses its JSON with org.json and loads the
 * image with Glide. The ad image stays hidden unless its data has a non-empty img, and its link is
 * kept in mAdLink for the click handler. One listener serves the back title, the history title and
 * the ad image by switching on the view id. Without a stored user, login opens and this screen
 * closes without requesting anything.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The driver's collection QR code (passengers scan it to pay), an optional ad below it, and the
 * way to the collection history.
 */
public class CollectMoneyActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvTitleRight;
    private ImageView mIvCode, mIvAd;
    /**
     * This stays null until an ad response with an image arrives, and clicking the ad does nothing
     * while it is empty.
     */
    private String mAdLink;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_collect_money);
        mTvTitleLeft = findViewById(R.id.title_left);
        mTvTitleRight = findViewById(R.id.title_right);
        ((TextView) findViewById(R.id.title_center)).setText("收款码");
        mTvTitleRight.setText("收款记录");
        mTvTitleRight.setVisibility(View.VISIBLE);
        mIvCode = findViewById(R.id.iv_collect_code);
        mIvAd = findViewById(R.id.iv_collect_ad);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        String token = ((UserBean) user).getToken();
        // Only codeCallBack dismisses the progress dialog. The dialog stays up until the code
        // response arrives, whichever of the two responses comes first.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetCollectMoneyCode(codeCallBack, token);
        RequestManager.getInstance().requestGetCollectMoneyAd(adCallBack, token);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvTitleRight.setOnClickListener(onclick);
        mIvAd.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectMoneyActivity.this);
                    break;
                case R.id.title_right:
                    startActivity(new Intent(CollectMoneyActivity.this, CollectMoneyHistoryActivity.class));
                    break;
                case R.id.iv_collect_ad:
                    if (!TextUtils.isEmpty(mAdLink)) {
                        // The ad link opens in the in-app web screen, passed through the
                        // Constants.WEB_URL extra.
                        startActivity(new Intent(CollectMoneyActivity.this, MyWebActivity.class).putExtra(Constants.WEB_URL, mAdLink));
                    }
                    break;
            }
        }
    };

    private OkCallBack codeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "code_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "collect_code=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    // The image URL comes from data.url. A missing data object throws
                    // JSONException, which is caught below and leaves the code image empty.
                    Glide.with(CollectMoneyActivity.this).load(json.getJSONObject("data").optString("url")).into(mIvCode);
                } else {
                    // On a non-success ret, the code goes to MyUtils.checkRet and the server's msg
                    // (or null if absent) goes to showErrorMsg.
                    MyUtils.checkRet(CollectMoneyActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack adCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "ad_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "collect_ad=" + result);
            try {
                JSONObject json = new JSONObject(result);
                // optJSONObject returns null instead of throwing when data is missing or is not an
                // object, so a bad ad payload just keeps the ad hidden.
                JSONObject data = json.optJSONObject("data");
                // getInt still throws when ret is missing. That case is caught below, and the ad
                // stays hidden.
                if (json.getInt("ret") == Constants.SUCCESS && data != null && !TextUtils.isEmpty(data.optString("img"))) {
                    // The link may be empty even when an image is shown; the click handler checks
                    // for that before opening it.
                    mAdLink = data.optString("link");
                    Glide.with(CollectMoneyActivity.this).load(data.optString("img")).into(mIvAd);
                    mIvAd.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
