/*
 * Receives the WeChat SDK's callback intents, posts each response on the default EventBus wrapped
 * in a LoginEventsBeean, and closes itself. onCreate builds the API with the configured app id and
 * lets it parse the launching intent; onNewIntent does the same for a reused instance, and onResp
 * then posts and finishes.
 */
package com.draratra.driver95128.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.beans.LoginEventsBeean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this activity with its answer to the app's request; the SDK reads the intent, and the
 * answer goes on as a LoginEventsBeean to TakeChangeActivity's handler.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wx_api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wx_api = WXAPIFactory.createWXAPI(this, Constants.wx_appId, true);
        // An intent the SDK does not handle finishes the activity at once, since no response will
        // follow from it.
        if (!wx_api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback.
        setIntent(intent);
        wx_api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LoginEventsBeean evens = new LoginEventsBeean();
        evens.setResp(resp);
        EventBus.getDefault().post(evens);
        finish();
    }
}
