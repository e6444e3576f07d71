/*
 * Tests both WeChat plugins without the WeChat app. weChatAnswers builds the answer bundle as
 * WeChat would and sends it through the SDK's own MMessageActV2, which addresses an intent to the
 * app's WXEntryActivity. Building that activity hands the answer to WxSendAuthPlugin, whose answer
 * lands in the Host's results. The share tests check that send answers nothing on success and
 * answers an error when a key is missing.
 */
package com.welrelio.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welrelio.Host;
import com.welrelio.wxapi.WXEntryActivity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxPluginsTest {

    /** Plays WeChat: sends the answer as the WeChat app would, and starts what it addresses. */
    private static void weChatAnswers(SendAuth.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // toBundle writes the response fields that handleIntent in WXEntryActivity reads back into
        // a response object.
        resp.toBundle(bundle);
        // The SDK's handleIntent looks for this token before treating the intent as coming from
        // WeChat.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // From targetPkgName, MMessageActV2 addresses the intent to that package's
        // wxapi.WXEntryActivity, which is why that class must live in a package named wxapi.
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        // The intent was started from the application context, so it is the application shadow's
        // queue that holds it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs onCreate, which forwards the answer and finishes, so the plugin's answer is
        // already in results when this returns.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void sendAuthAnswersWithWeChatsCodeOrError() throws Exception {
        Host host = new Host();
        // true only means sendAuth was accepted; the answer comes later, when WeChat replies.
        assertTrue(host.execute("WxSendAuthPlugin", "sendAuth",
                "[{\"wxappid\":\"wx0\",\"scope\":\"snsapi_userinfo\",\"state\":\"s1\"}]"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = "s1";
        resp.lang = "zh_CN";
        resp.country = "CN";
        weChatAnswers(resp);
        PluginResult answer = host.results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        // An OK answer carries the response's code, state, lang and country as a JSON object.
        JSONObject login = new JSONObject(answer.getMessage());
        assertEquals("c0de", login.getString("code"));
        assertEquals("s1", login.getString("state"));
        assertEquals("zh_CN", login.getString("lang"));
        assertEquals("CN", login.getString("country"));

        host.execute("WxSendAuthPlugin", "sendAuth",
                "[{\"wxappid\":\"wx0\",\"scope\":\"snsapi_userinfo\",\"state\":\"s2\"}]");
        // errCode was 0, ERR_OK, in the first answer. Setting it to ERR_USER_CANCEL makes the
        // second answer an ERROR whose message is the code as text, even though code is still set.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(resp);
        // The second sendAuth's answer is appended after the first, at index 1.
        answer = host.results.get(1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals(String.valueOf(SendAuth.Resp.ErrCode.ERR_USER_CANCEL), answer.getMessage());
    }

    @Test
    public void sendSharesAWebPageAndAnswersAMissingKey() throws Exception {
        Host host = new Host();
        assertTrue(host.execute("WxSharePlugin", "send", "[{\"wxappid\":\"wx0\","
                + "\"webpageUrl\":\"https://example.org\",\"title\":\"t\",\"description\":\"d\",\"scene\":0}]"));
        // A successful share answers nothing, since WXEntryActivity forwards only sign-in answers.
        assertTrue(host.results.isEmpty());

        // Without webpageUrl, the plugin answers ERROR at once; the returned boolean is not
        // checked.
        host.execute("WxSharePlugin", "send", "[{\"wxappid\":\"wx0\",\"title\":\"t\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.results.get(0).getStatus());
    }

    /** An app whose package holds no drawable called shareicon. */
    public static class AppWithoutShareIcon extends AppCompatActivity {
        @Override
        public String getPackageName() {
            // The framework's own package name makes any identifier lookup made with it search the
            // system's resources instead of the app's.
            return "android";
        }
    }

    @Test
    public void sendSharesWithoutAThumbWhenTheAppHasNoShareIcon() throws Exception {
        Host host = new Host();
        // Replacing the plugin's cordova field makes getActivity return this activity, so the icon
        // lookup uses its package name.
        host.plugin("WxSharePlugin").cordova = new CordovaInterfaceImpl(
                Robolectric.buildActivity(AppWithoutShareIcon.class).setup().get());
        assertTrue(host.execute("WxSharePlugin", "send", "[{\"wxappid\":\"wx0\","
                + "\"webpageUrl\":\"https://example.org\",\"title\":\"t\",\"description\":\"d\",\"scene\":0}]"));
        // The share still goes ahead with nothing answered, so a missing icon is not treated as an
        // error.
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void unknownActionsAreRefused() throws Exception {
        Host host = new Host();
        // Each plugin returns false for an action it does not handle.
        assertFalse(host.execute("WxSendAuthPlugin", "pay", "[{}]"));
        assertFalse(host.execute("WxSharePlugin", "sendImage", "[{}]"));
    }
}
