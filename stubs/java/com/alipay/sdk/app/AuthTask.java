// Stand-in for the Alipay SDK's AuthTask: the served SDK dials Alipay's gateway, which this machine may not
// reach. Sign-in services are not rebuilt here: without the Alipay app the authorisation always ends
// as the user-cancelled result (resultStatus 6001), so the caller shows its own failure message.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
