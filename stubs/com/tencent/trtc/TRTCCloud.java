/*
 * Stand-in for the TRTC SDK's TRTCCloud. The real one needs a phone's camera and microphone,
 * Android native libraries and Tencent's servers, so it can't run here. This one joins no room,
 * raises no event and starts no thread: it keeps, in plain public fields, what the app asked of it.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud sharedInstance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams params;
    public int scene;
    public boolean inRoom;
    public boolean localAudio;
    public boolean frontCamera = true;
    public TXCloudVideoView localPreview;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public int debugLevel;

    /**
     * The context is ignored here; the SDK builds its shared instance with it.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    /**
     * This only drops the reference; the SDK's call also releases the instance's resources.
     */
    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.scene = scene;
        inRoom = true;
    }

    public void exitRoom() {
        inRoom = false;
        remoteViews.clear();
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localPreview = view;
    }

    public void stopLocalPreview() {
        localPreview = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void showDebugView(int level) {
        debugLevel = level;
    }
}
