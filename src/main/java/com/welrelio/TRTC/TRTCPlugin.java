/*
 * Cordova bridge that, for the "enterRoom" action, starts RTCActivity with the JSON options as
 * intent extras and later answers the JavaScript callback with the activity's resultType and data.
 * The callback of the latest execute call is kept in a field that onActivityResult reads. Other
 * actions return false.
 */
package com.welrelio.TRTC;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRTCPlugin extends CordovaPlugin {

    /**
     * Overwritten on each execute call, so only the latest call receives the activity's result.
     */
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callback = callbackContext;
        // Returning false tells Cordova the action is not handled.
        boolean back = false;
        if (action.equals("enterRoom")) {
            back = true;
            // roomId, userId, sdkAppId and userSig are required. If one is missing, the getter
            // throws, the outer catch answers the error, and no activity starts.
            startEnterRoom(args.getJSONObject(0));
        }
        return back;
    }

    private void startEnterRoom(JSONObject arg_obj){
        try {
            Intent intent = new Intent(cordova.getActivity(), RTCActivity.class);
            intent.putExtra("roomId", arg_obj.getInt("roomId"));
            intent.putExtra("userId", arg_obj.getString("userId"));
            intent.putExtra("sdkAppId", arg_obj.getInt("sdkAppId"));
            intent.putExtra("userSig", arg_obj.getString("userSig"));
            // The message keys are optional: a missing key makes getString throw, which is caught
            // here so the activity keeps its default text.
            try {
                if(arg_obj.getString("badNetWorkStr") != null){
                    intent.putExtra("badNetWorkStr", arg_obj.getString("badNetWorkStr"));
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            try {
                if(arg_obj.getString("cameraAccessDeniedStr") != null){
                    intent.putExtra("permissionsRejectStr", arg_obj.getString("cameraAccessDeniedStr"));
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            // Writes the same extra as the block above, so when both keys are given this message
            // wins.
            try {
                if(arg_obj.getString("audioPermissDeniedStr") != null){
                    intent.putExtra("permissionsRejectStr", arg_obj.getString("audioPermissDeniedStr"));
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            // Request code 223 must match the check in onActivityResult. Started through Cordova,
            // so that the result comes back to this plugin's onActivityResult.
            cordova.startActivityForResult(this, intent, 223);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.error(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 223) {
            try {
                JSONObject result = new JSONObject();
                // For a normal exit data is null, and JSONObject.put with a null value leaves the
                // key out of the answer.
                result.put("resultType", intent.getStringExtra("resultType"));
                result.put("data", intent.getStringExtra("data"));
                callback.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
