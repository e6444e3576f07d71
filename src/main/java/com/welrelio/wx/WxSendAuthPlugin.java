/*
 * Starts a WeChat OpenSDK login authorization from the JavaScript "sendAuth" action and later
 * reports the outcome to the caller. execute keeps the Cordova callback in a static field, then
 * sendAuth registers the app id and sends a SendAuth request built from the options. The reply
 * arrives separately through the static sendResult. It resolves whichever callback was stored
 * last, so a newer request replaces an earlier pending one.
 */
package com.welrelio.wx;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxSendAuthPlugin extends CordovaPlugin {
    static CallbackContext authCallback;
    public static String appId;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("sendAuth")) {
            Log.e("wxpay","sendAuth============= "+args.getJSONObject(0));
            // Stored before sending so the error branch below and the later sendResult can both
            // reach it.
            WxSendAuthPlugin.authCallback = callbackContext;
            this.sendAuth(args.getJSONObject(0));
            // The callback stays open after returning; it is settled only by an error here or by
            // sendResult.
            return true;
        }
        return false;
    }

    private void sendAuth(JSONObject options) {
        try {
            appId = options.getString("wxappid");
            IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);
            api.registerApp(appId);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = options.getString("scope");
            req.state = options.getString("state");
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            authCallback.error(e.getMessage());
        }
    }

    public static void sendResult(BaseResp resp) {
        try {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast assumes a successful response is an authorization reply; a failed cast
                // lands in the catch.
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                JSONObject obj = new JSONObject();
                obj.put("code", sendResp.code);
                obj.put("state", sendResp.state);
                obj.put("lang", sendResp.lang);
                obj.put("country", sendResp.country);
                authCallback.success(obj);
            }else{
                // A non-OK result is reported as the bare integer error code.
                authCallback.error(resp.errCode);
            }
        } catch (Exception e) {
            // Failures from the cast or JSON building are only printed.
            e.printStackTrace();
        }
    }
}
