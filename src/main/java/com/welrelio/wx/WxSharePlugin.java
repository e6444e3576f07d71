/*
 * Shares a web page link to WeChat when JavaScript calls the "send" action. The page URL, title
 * and description come from the options object. An optional thumbnail comes from the app's
 * "shareicon" drawable. The message is sent to the scene the caller chooses. Within this class the
 * stored callback is only used to report a JSONException raised while reading the options.
 */
package com.welrelio.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxSharePlugin extends CordovaPlugin {
    static CallbackContext shareCallback;
    public static String appId;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("send")) {
            Log.e("wxpay","send============= "+args.getJSONObject(0));
            WxSharePlugin.shareCallback = callbackContext;
            this.send(args.getJSONObject(0));
            return true;
        }
        return false;
    }

    private void send(JSONObject options) {
        try {
            appId = options.getString("wxappid");
            IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = options.getString("webpageUrl");
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = options.getString("title");
            msg.description = options.getString("description");
            // Looks the drawable up by name at runtime, which returns 0 when the app has no
            // drawable called shareicon; the page is then shared without a thumbnail.
            int shareIcon=cordova.getActivity().getResources().getIdentifier("shareicon","drawable",cordova.getActivity().getPackageName());
            Bitmap thumb = BitmapFactory.decodeResource(cordova.getActivity().getResources(), shareIcon);
            if (thumb != null) {
                msg.thumbData = Util.bmpToByteArray(thumb, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The scene integer is passed to the request unchanged.
            req.scene = options.getInt("scene");
            api.sendReq(req);
            // Recycled only after the bitmap has been encoded into thumbData and the request has
            // been sent.
            if (thumb != null) {
                thumb.recycle();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            shareCallback.error(e.getMessage());
        }
    }

    private String buildTransaction(final String type) {
        // A type of "webpage" at time 1234 ms gives "webpage1234", and a null type gives "1234",
        // so the id differs between calls made in different milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
