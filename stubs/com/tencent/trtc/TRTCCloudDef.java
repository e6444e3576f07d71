/*
 * Stand-in for the TRTC SDK's definitions: the room parameters, the quality entry and the two
 * constants that RTCActivity uses.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 1;
    public static final int TRTCRoleAnchor = 2;

    /**
     * The SDK's TRTCParams also has strRoomId and privateMapKey.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
