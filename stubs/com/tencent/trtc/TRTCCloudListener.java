/*
 * Stand-in for the TRTC SDK's listener: the callbacks that RTCActivity overrides, doing nothing.
 * The SDK needs a camera, a microphone, native code and Tencent's servers, so none of them is raised
 * here; a test calls them as the SDK would.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality,
                                 ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }
}
