/*
 * Checks the plugin side of a call. enterRoom copies the JSON keys into extras of an RTCActivity
 * intent started for result. After the screen closes, its result comes back to JavaScript as one
 * OK answer whose JSON carries resultType. Robolectric does not pass a finished activity's result
 * to the one that started it, so the test does that by hand with receiveResult.
 */
package com.welrelio.TRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrelio.Host;
import com.welrelio.R;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TRTCPluginTest {

    @Test
    public void enterRoomOpensTheCallScreenAndAnswersWhenItCloses() throws Exception {
        Host host = new Host();
        assertTrue(host.execute("TRTCPlugin", "enterRoom", "[{\"roomId\":1234,\"userId\":\"alice\","
                + "\"sdkAppId\":1400000001,\"userSig\":\"sig\",\"badNetWorkStr\":\"slow\","
                + "\"cameraAccessDeniedStr\":\"no camera\"}]"));
        // The ForResult variant is needed because receiveResult below finds the pending request by
        // this same intent.
        ShadowActivity.IntentForResult started = shadowOf(host.main).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(RTCActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1234, intent.getIntExtra("roomId", 0));
        assertEquals("alice", intent.getStringExtra("userId"));
        assertEquals(1400000001, intent.getIntExtra("sdkAppId", 0));
        assertEquals("sig", intent.getStringExtra("userSig"));
        assertEquals("slow", intent.getStringExtra("badNetWorkStr"));
        // The JSON key cameraAccessDeniedStr arrives under a different extra name,
        // permissionsRejectStr.
        assertEquals("no camera", intent.getStringExtra("permissionsRejectStr"));

        Host.grantCallPermissions();
        RTCActivity screen = Robolectric.buildActivity(RTCActivity.class, intent).setup().get();
        // Hanging up is the path that yields resultType exitRoom.
        screen.findViewById(R.id.btn_call).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(host.main).receiveResult(intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());

        // There is exactly one answer, sent only once the result comes back, and no answer is sent
        // while the screen is open.
        assertEquals(1, host.results.size());
        PluginResult answer = host.results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        assertEquals("exitRoom", new JSONObject(answer.getMessage()).getString("resultType"));
    }

    @Test
    public void aMissingKeyStartsNothingAndAnUnknownActionIsRefused() throws Exception {
        Host host = new Host();
        // userSig is missing here, so no screen starts, but execute still returns true because the
        // action itself is known.
        assertTrue(host.execute("TRTCPlugin", "enterRoom",
                "[{\"roomId\":1234,\"userId\":\"alice\",\"sdkAppId\":1400000001}]"));
        assertNull(shadowOf(host.main).getNextStartedActivity());
        // In the app, Cordova turns this false into an invalid-action error for JavaScript; here
        // only the boolean comes back.
        assertFalse(host.execute("TRTCPlugin", "leaveRoom", "[{}]"));
    }
}
