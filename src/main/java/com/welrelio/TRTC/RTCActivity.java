/*
 * Runs a video call in a TRTC room, started with room, user and signature extras, and hands a
 * result intent back to its caller. onCreate reads the extras and checks runtime permissions; when
 * all are granted it sets up the views and enters the room at once, otherwise
 * onRequestPermissionsResult does so after the user answers. The SDK listener keeps mRemoteUidList
 * of users whose video is on and maps it by index onto mRemoteViewList. Tapping the local view
 * swaps the local preview and the first remote stream between the two containers, tracked by
 * updateViewStatus. onDestroy leaves the room and releases the shared SDK instance.
 */
package com.welrelio.TRTC;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RTCActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "RTCActivity";
    private TXCloudVideoView mLocalPreviewView;
    private ImageView mMuteAudio;
    private ImageView mEndCall;
    private ImageView mSwitchCamera;
    /**
     * Passed to startLocalPreview on entering the room and on every swap, so a swap keeps the
     * camera that switchCamera chose.
     */
    private boolean mIsFrontCamera = true;
    private TRTCCloud mTRTCCloud;
    /**
     * Every layout, view id and drawable in this class is looked up through fakeR.getId by type
     * and name, not through R constants.
     */
    FakeR fakeR;

    /**
     * Index-parallel with mRemoteViewList: uid i plays in view i. The view list holds only the
     * remote container, so only the first uid is shown; later uids wait and move up when earlier
     * ones leave.
     */
    private List<String> mRemoteUidList;
    private List<TXCloudVideoView> mRemoteViewList;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to checkPermission's request.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;
    /**
     * Counts grants within one permission result and is reset to 0 afterwards, so a later request
     * starts from zero.
     */
    private int mGrantedCount = 0;
    private int mUserCount = 0;
    /**
     * Cycles through 0, 1 and 2 in showDebugView.
     */
    private int mLogLevel = 0;
    /**
     * False while the local preview is in the local container and the first remote stream in the
     * remote container; true while they are swapped.
     */
    private boolean updateViewStatus;

    // start传入的参数
    private int roomId;
    private String userId;
    private int sdkAppId;
    private String userSig;
    /**
     * Default messages, replaced only when the intent carries the matching extras.
     */
    private String badNetWorkStr = "您的网络质量不佳,请调整网络以免影响通话质量！";
    private String permissionsRejectStr = "您没有允许需要的权限，加入通话失败";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's answer when the user leaves; onError replaces it when the SDK fails.
        setResult(RESULT_OK, new Intent().putExtra("resultType", "exitRoom"));
        // Keeps the screen on during the call; exitRoom clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, so this stays above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fakeR = new FakeR(this);
        setContentView(fakeR.getId("layout" ,"activity_video_chat_view"));
        // Must run before enterRoom, which reads roomId, userId, sdkAppId and userSig from the
        // fields set here.
        handleIntent();
        // A false result means a permission request was sent; setup then waits for
        // onRequestPermissionsResult.
        if (checkPermission()) {
            initView();
            enterRoom();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Each field is overwritten only by a non-zero int or non-null string, so a missing extra
        // leaves 0, null or the default message.
        if (intent.getIntExtra("roomId", 0) != 0) {
            roomId = intent.getIntExtra("roomId", 0);
        }
        if (intent.getStringExtra("userId") != null) {
            userId = intent.getStringExtra("userId");
        }
        if (intent.getIntExtra("sdkAppId", 0) != 0) {
            sdkAppId = intent.getIntExtra("sdkAppId", 0);
        }
        if (intent.getStringExtra("userSig") != null) {
            userSig = intent.getStringExtra("userSig");
        }
        if (intent.getStringExtra("badNetWorkStr") != null) {
            badNetWorkStr = intent.getStringExtra("badNetWorkStr");
        }
        if (intent.getStringExtra("permissionsRejectStr") != null) {
            permissionsRejectStr = intent.getStringExtra("permissionsRejectStr");
        }

    }

    /**
     * Runs before enterRoom because enterRoom renders into mLocalPreviewView and the listener it
     * installs reads the two lists created here.
     */
    private void initView() {
        mLocalPreviewView = findViewById(fakeR.getId("id" , "local_video_view_container"));
        mMuteAudio = findViewById(fakeR.getId("id" , "btn_mute"));
        mSwitchCamera = findViewById(fakeR.getId("id" , "btn_switch_camera"));
        mEndCall = findViewById(fakeR.getId("id" , "btn_call"));
        TXCloudVideoView remoteContainer = findViewById(fakeR.getId("id" , "remote_video_view_container"));
        // A tap on the remote container shows or hides the call buttons through remoteClick.
        remoteContainer.setOnClickListener(this);
        mLocalPreviewView.setOnClickListener(this);
        mMuteAudio.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mEndCall.setOnClickListener(this);

        mRemoteUidList = new ArrayList<>();
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add(remoteContainer);
    }

    private void enterRoom() {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        TRTCCloudImplListener listener = new TRTCCloudImplListener(this);
        // Installed before enterRoom so events raised while entering reach the listener.
        mTRTCCloud.setListener(listener);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = userId;
        trtcParams.roomId = roomId;
        trtcParams.userSig= userSig;
        // Anchor role, so the local audio and camera started below are published to the room.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
    }

    /**
     * Also runs after finish from the end-call button or from onError, so the room is left on
     * every exit path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitRoom();
    }

    private void exitRoom() {
        // mTRTCCloud is still null if permissions were never granted; the SDK calls are then
        // skipped, but the shared instance is still destroyed.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            // Clearing the listener stops callbacks into this activity once it is gone.
            mTRTCCloud.setListener(null);
        }
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * TRTC SDK内部封装的接口事件监听器
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {
        /**
         * Read through get(), which returns null once the activity has been collected.
         */
        private WeakReference<RTCActivity> mContext;

        public TRTCCloudImplListener(RTCActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.d(TAG, "onUserVideoAvailable userId " + userId + ", mUserCount " + mUserCount + ","
                            + "available " + available);
            // -1 when the uid is not tracked; this drives both branches below.
            int usrIndex = mRemoteUidList.indexOf(userId);
            if (available) {
                // A repeated "available" event for a tracked uid is ignored, so no uid appears
                // twice.
                if (usrIndex != -1) {
                    return;
                }
                mRemoteUidList.add(userId);
                refreshRemoteVideoViews();
            } else {
                if (usrIndex == -1) {
                    return;
                }
                // Swapped views are swapped back first, so the local preview leaves the remote
                // container before the refresh hides it. The view is stopped before the uid is
                // removed. The refresh then shifts the remaining uids onto the views by index.
                if (updateViewStatus) {
                    localClick();
                }
                mTRTCCloud.stopRemoteView(userId);
                mRemoteUidList.remove(usrIndex);
                refreshRemoteVideoViews();
            }
        }

        /**
         * With uids [A, B] and one view, A plays in view 0 and B is not shown; if A leaves, the
         * list becomes [B] and B starts in view 0. With no uids the view is set to GONE.
         */
        private void refreshRemoteVideoViews() {
            for (int i = 0; i < mRemoteViewList.size(); i++) {
                if (i < mRemoteUidList.size()) {
                    String remoteUid = mRemoteUidList.get(i);
                    mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(remoteUid, mRemoteViewList.get(i));
                } else {
                    mRemoteViewList.get(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality,
                                     ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            RTCActivity activity = mContext.get();
            // Only the local user's own quality triggers the warning; values of 4 and above show
            // it.
            if(TextUtils.equals(trtcQuality.userId, userId)){
            if(trtcQuality.quality > 3){
                Toast.makeText(activity, badNetWorkStr, Toast.LENGTH_SHORT).show();

            }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            RTCActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]",
                        Toast.LENGTH_LONG).show();
                activity.setResult(RESULT_OK,
                        new Intent().putExtra("resultType", "onError").putExtra("data", errMsg));
                RTCActivity.this.finish();
            }
        }
    }

    private boolean checkPermission() {
        // Runtime permissions exist only from Android M; below it the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }

            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // All missing permissions are requested in one call and setup is deferred.
            if (!(lackedPermission.size() == 0)) {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                ActivityCompat.requestPermissions(this, requestPermissions, REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            // Example: four permissions requested and three granted gives 3 against 4, so the
            // toast shows and the room is not entered.
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }

            if (mGrantedCount == permissions.length) {
                initView();
                enterRoom();
            } else {
                Toast.makeText(this, permissionsRejectStr, Toast.LENGTH_SHORT).show();
            }
            mGrantedCount = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == fakeR.getId("id", "btn_call")) {
            finish();
        } else if (vId == fakeR.getId("id", "btn_mute")) {
            muteAudio();
        } else if (vId == fakeR.getId("id", "btn_unmute")) {
            muteAudio();
        } else if (vId == fakeR.getId("id", "btn_switch_camera")) {
            switchCamera();
        } else if (vId == fakeR.getId("id", "local_video_view_container")) {
            localClick();
        } else if (vId == fakeR.getId("id", "remote_video_view_container")) {
            remoteClick();
        }
    }

    /**
     * With updateViewStatus false, the first remote stream moves into the local container and the
     * preview into the remote one; the next call reverses this. Without remote users only the
     * preview moves. The preview is stopped before it restarts in its new view.
     */
    private void localClick() {
        if (!mRemoteUidList.isEmpty()) {
            mTRTCCloud.startRemoteView(mRemoteUidList.get(0), updateViewStatus ? mRemoteViewList.get(0) : mLocalPreviewView);
        }
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.startLocalPreview(mIsFrontCamera, updateViewStatus ? mLocalPreviewView : mRemoteViewList.get(0));
        updateViewStatus = !updateViewStatus;
    }
    private void remoteClick() {
        // buttonHidden starts false, so the first tap hides the buttons and the second shows them.
        buttonHidden = !buttonHidden;
        mMuteAudio.setVisibility(buttonHidden?View.GONE : View.VISIBLE);
        mSwitchCamera.setVisibility(buttonHidden?View.GONE : View.VISIBLE);
        mEndCall.setVisibility(buttonHidden?View.GONE : View.VISIBLE);
    }

    private boolean buttonHidden;
    /**
     * The button's selected state means muted: an unselected button stops local audio, shows the
     * mute icon and becomes selected; a selected one does the reverse.
     */
    private void muteAudio() {
        boolean isSelected = mMuteAudio.isSelected();
        if (!isSelected) {
            mTRTCCloud.stopLocalAudio();
            mMuteAudio.setImageDrawable(getResources().getDrawable(fakeR.getId("drawable", "btn_mute_normal")));
        } else {
            mTRTCCloud.startLocalAudio();
            mMuteAudio.setImageDrawable(getResources().getDrawable(fakeR.getId("drawable", "btn_unmute_normal")));
        }
        mMuteAudio.setSelected(!isSelected);
    }

    private void switchCamera() {
        mTRTCCloud.switchCamera();
        boolean isSelected = mSwitchCamera.isSelected();
        // The button is selected while the back camera is on, so the new state is the old
        // selection.
        mIsFrontCamera = isSelected;
        mSwitchCamera.setSelected(!isSelected);
    }

    /**
     * From level 2 the next value is (2 + 1) % 3 = 0, so the debug view wraps back to its first
     * level.
     */
    private void showDebugView() {
        mLogLevel = (mLogLevel + 1) % 3;
        mTRTCCloud.showDebugView(mLogLevel);
    }
}
