/*
 * Carries one BaseResp from the WeChat open SDK, which is null until setResp runs.
 */
package com.draratra.driver95128.beans;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class LoginEventsBeean {

    private BaseResp resp;

    public BaseResp getResp() {
        return resp;
    }

    public void setResp(BaseResp resp) {
        this.resp = resp;
    }
}
