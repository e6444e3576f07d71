/*
 * Receives the intent that WeChat sends back to the app. onCreate builds an IWXAPI with
 * WxSendAuthPlugin's static appId and hands it the intent, and the SDK calls onReq or onResp on
 * this same object. The activity then finishes at once, so it never stays on screen. Only sign-in
 * answers go on to the plugin.
 */
package com.welrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrelio.wx.WxSendAuthPlugin;

/**
 * WeChat sends its answers to this activity of the app's package; a sign-in answer goes on to
 * WxSendAuthPlugin's caller.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WxSendAuthPlugin.appId);
        api.handleIntent(getIntent(), this);
        // finish follows handleIntent directly: by then the answer has been forwarded, and the
        // screen is never shown.
        finish();
    }

    /**
     * Requests from WeChat to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are forwarded, so share answers end here and a share's caller gets
        // nothing from this path.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WxSendAuthPlugin.sendResult(resp);
        }
    }
}
