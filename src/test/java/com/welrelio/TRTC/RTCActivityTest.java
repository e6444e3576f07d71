/*
 * Drives the call screen against the stub SDK. Each test opens RTCActivity from the intent that
 * TRTCPlugin.enterRoom started. It then reads what the screen asked of the shared TRTCCloud from
 * the stub's public fields, or plays SDK events by calling the listener the screen registered. The
 * test and the screen reach the same static instance through sharedInstance, which is dropped
 * before each test. Toasts, permission requests and result intents are read from Robolectric's
 * shadows.
 */
package com.welrelio.TRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.welrelio.Host;
import com.welrelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RTCActivityTest {

    /** The SDK's shared instance outlives a test, as it outlives a screen. */
    @Before
    public void dropTheSharedInstance() {
        // Without this, a test would see inRoom, views or a listener left over from the previous
        // test.
        TRTCCloud.destroySharedInstance();
    }

    /** The call screen as enterRoom opens it, with the caller's extra keys. */
    private static ActivityController<RTCActivity> open(String extraKeys, boolean granted)
            throws Exception {
        // A new Host for each screen gives each its own MainActivity and intent, so a test can
        // open two screens.
        Host host = new Host();
        host.execute("TRTCPlugin", "enterRoom", "[{\"roomId\":1234,\"userId\":\"alice\","
                + "\"sdkAppId\":1400000001,\"userSig\":\"sig\"" + extraKeys + "}]");
        // The intent comes from the plugin rather than being built here, so these tests also cover
        // which keys it copies into extras.
        Intent intent = shadowOf(host.main).getNextStartedActivity();
        // Granting before setup lets the screen enter the room during setup; without it the screen
        // requests the permissions and waits.
        if (granted) {
            Host.grantCallPermissions();
        }
        // setup runs create, start and resume; the controller is returned so a test can later
        // drive pause, stop and destroy.
        return Robolectric.buildActivity(RTCActivity.class, intent).setup();
    }

    private static TRTCCloud cloud(RTCActivity screen) {
        // This is the screen's own instance, because sharedInstance returns the existing one until
        // destroySharedInstance clears it.
        return TRTCCloud.sharedInstance(screen);
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialEntersNoRoom() throws Exception {
        RTCActivity screen = open(",\"audioPermissDeniedStr\":\"no microphone\"", false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Without a grant, all four permissions are requested and the room is not entered until
        // the answer comes.
        assertEquals(4, request.requestedPermissions.length);
        assertFalse(cloud(screen).inRoom);

        // Denying only the second permission shows the caller's audioPermissDeniedStr, so the test
        // expects the microphone in that position.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("no microphone", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud(screen).inRoom);

        RTCActivity plain = open("", false).get();
        request = shadowOf(plain).getLastRequestedPermission();
        // With no caller texts, denying the first permission shows the built-in Chinese message,
        // which says that the needed permissions were not allowed and joining the call failed.
        plain.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertEquals("您没有允许需要的权限，加入通话失败", ShadowToast.getTextOfLatestToast());

        // A later answer with every permission granted still enters the room on the same screen,
        // and the preview goes to the local container.
        plain.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, 0, 0, 0});
        assertTrue(cloud(plain).inRoom);
        assertSame(plain.findViewById(R.id.local_video_view_container), cloud(plain).localPreview);
    }

    @Test
    public void grantedPermissionsEnterTheRoomWithTheCallersValues() throws Exception {
        RTCActivity screen = open("", true).get();
        TRTCCloud cloud = cloud(screen);
        assertTrue(cloud.inRoom);
        // The caller's sdkAppId, userId, roomId and userSig reach TRTCParams unchanged; the role
        // and scene are set by the screen, not by the caller.
        assertEquals(1400000001, cloud.params.sdkAppId);
        assertEquals("alice", cloud.params.userId);
        assertEquals(1234, cloud.params.roomId);
        assertEquals("sig", cloud.params.userSig);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.params.role);
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL, cloud.scene);
        // Entering also starts the microphone and the front-camera preview.
        assertTrue(cloud.localAudio);
        assertTrue(cloud.frontCamera);
        assertSame(screen.findViewById(R.id.local_video_view_container), cloud.localPreview);
        // The keep-screen-on flag lasts for the call; closingTheScreenLeavesTheRoom checks that it
        // is cleared.
        assertTrue((screen.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aRemoteUsersVideoIsShownWhileAvailable() throws Exception {
        RTCActivity screen = open("", true).get();
        TRTCCloud cloud = cloud(screen);
        View remote = screen.findViewById(R.id.remote_video_view_container);
        // A false for a user who was never shown must not hide or bind anything, since the later
        // asserts still find bob bound and the container visible.
        cloud.listener.onUserVideoAvailable("carol", false);
        cloud.listener.onUserVideoAvailable("bob", true);
        assertEquals(View.VISIBLE, remote.getVisibility());
        // The single remote container is handed to the user whose video became available.
        assertSame(remote, cloud.remoteViews.get("bob"));

        // A repeated true does no harm; the following false calls stopRemoteView for bob and hides
        // the container.
        cloud.listener.onUserVideoAvailable("bob", true);
        cloud.listener.onUserVideoAvailable("bob", false);
        assertEquals(View.GONE, remote.getVisibility());
        assertFalse(cloud.remoteViews.containsKey("bob"));
    }

    @Test
    public void muteSwitchCameraAndTheLocalTapSwapWork() throws Exception {
        RTCActivity screen = open("", true).get();
        TRTCCloud cloud = cloud(screen);
        ImageView mute = screen.findViewById(R.id.btn_mute);
        // Each tap flips local audio. The icon follows the state: btn_mute_normal while muted and
        // btn_unmute_normal while sending.
        mute.performClick();
        assertFalse(cloud.localAudio);
        assertEquals(R.drawable.btn_mute_normal, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertTrue(cloud.localAudio);
        assertEquals(R.drawable.btn_unmute_normal, shadowOf(mute.getDrawable()).getCreatedFromResId());

        // The camera starts at the front, so one switch leaves frontCamera false.
        screen.findViewById(R.id.btn_switch_camera).performClick();
        assertFalse(cloud.frontCamera);
        cloud.listener.onUserVideoAvailable("bob", true);
        View local = screen.findViewById(R.id.local_video_view_container);
        View remote = screen.findViewById(R.id.remote_video_view_container);
        // Tapping the local container swaps the two views: bob is drawn in the local one and the
        // preview in the remote one. The preview is restarted with the current camera, so
        // frontCamera stays false rather than going back to the front default.
        local.performClick();
        assertSame(local, cloud.remoteViews.get("bob"));
        assertSame(remote, cloud.localPreview);
        assertFalse(cloud.frontCamera);
        // A second tap swaps them back.
        local.performClick();
        assertSame(remote, cloud.remoteViews.get("bob"));
        assertSame(local, cloud.localPreview);
    }

    @Test
    public void aTapOnTheRemoteVideoHidesAndShowsTheButtons() throws Exception {
        RTCActivity screen = open("", true).get();
        View remote = screen.findViewById(R.id.remote_video_view_container);
        // Each tap on the remote container toggles the three buttons together between GONE and
        // VISIBLE.
        remote.performClick();
        for (int id : new int[]{R.id.btn_mute, R.id.btn_switch_camera, R.id.btn_call}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        remote.performClick();
        for (int id : new int[]{R.id.btn_mute, R.id.btn_switch_camera, R.id.btn_call}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void closingTheScreenLeavesTheRoom() throws Exception {
        ActivityController<RTCActivity> controller = open("", true);
        RTCActivity screen = controller.get();
        TRTCCloud cloud = cloud(screen);
        // The hang-up button finishes the screen; the room checks come only after the controller
        // has run it down to destroy.
        screen.findViewById(R.id.btn_call).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, audio, preview and listener are cleared and the shared instance is
        // dropped, so sharedInstance now builds a new object.
        assertFalse(cloud.inRoom);
        assertFalse(cloud.localAudio);
        assertNull(cloud.localPreview);
        assertNull(cloud.listener);
        assertNotSame(cloud, cloud(screen));
        assertEquals(0, screen.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void onlyTheLocalUsersBadNetworkShowsTheText() throws Exception {
        // Only the caller's own user counts. bob's quality of 6 passes as localQuality yet shows
        // nothing, because his userId is not alice. alice's 3 shows nothing and her 4 shows the
        // text, so the threshold lies between 3 and 4; on the SDK's scale, higher numbers are
        // worse.
        RTCActivity screen = open(",\"badNetWorkStr\":\"slow\"", true).get();
        TRTCCloudDef.TRTCQuality other = new TRTCCloudDef.TRTCQuality();
        other.userId = "bob";
        other.quality = 6;
        TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        local.userId = "alice";
        local.quality = 3;
        cloud(screen).listener.onNetworkQuality(other, new ArrayList<>());
        cloud(screen).listener.onNetworkQuality(local, new ArrayList<>());
        // Robolectric resets the toast record for each test, so 0 means none of these calls showed
        // a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        local.quality = 4;
        cloud(screen).listener.onNetworkQuality(local, new ArrayList<>());
        assertEquals("slow", ShadowToast.getTextOfLatestToast());

        RTCActivity plain = open("", true).get();
        cloud(plain).listener.onNetworkQuality(local, new ArrayList<>());
        // With no badNetWorkStr, the built-in Chinese warning is shown instead.
        assertEquals("您的网络质量不佳,请调整网络以免影响通话质量！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSdkErrorShowsItsMessageAndClosesWithIt() throws Exception {
        RTCActivity screen = open("", true).get();
        cloud(screen).listener.onError(-100018, "sig expired", null);
        // The toast is built as "onError: " + message + "[" + code + "]", giving exactly this text
        // for these arguments.
        assertEquals("onError: sig expired[-100018]", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The error also ends the screen, with a result whose resultType is onError and whose data
        // is the SDK's message.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("onError", result.getStringExtra("resultType"));
        assertEquals("sig expired", result.getStringExtra("data"));
    }
}
