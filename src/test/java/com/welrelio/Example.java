/*
 * With no properties set, a run calls TRTCPlugin.enterRoom with a sample room. If the call starts
 * an activity, the test grants the call permissions, builds that activity from the started intent
 * and prints it. It then prints every answer the host recorded. The started screen's result is
 * never fed back to the plugin, so answers sent when a screen closes do not appear here.
 */
package com.welrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: boots the Cordova host, calls one plugin as JavaScript would, and prints what
 * JavaScript receives. Run: mvn -q test -Dtest=Example -Dservice=... -Daction=... -Dargs='[...]'
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Each -D property replaces one default, and args must be a JSON array because Host parses
        // it with JSONArray.
        String service = System.getProperty("service", "TRTCPlugin");
        String action = System.getProperty("action", "enterRoom");
        String args = System.getProperty("args",
                "[{\"roomId\":1234,\"userId\":\"alice\",\"sdkAppId\":1400000001,\"userSig\":\"sig\"}]");
        // The returned boolean only tells whether the plugin knew the action; the answers arrive
        // separately in host.results.
        System.out.println(service + "." + action + " " + args + " returns "
                + host.execute(service, action, args));
        // getNextStartedActivity takes the intent off Robolectric's queue and gives null when the
        // plugin started nothing, as enterRoom does when userSig is missing.
        Intent started = shadowOf(host.main).getNextStartedActivity();
        if (started != null) {
            System.out.println("starts " + started + " extras " + started.getExtras());
            // Permissions are granted before the screen is built, so its setup finds them already
            // given.
            Host.grantCallPermissions();
            Class<? extends Activity> screen =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("shows " + Robolectric.buildActivity(screen, started).setup().get());
        }
        for (PluginResult result : host.results) {
            System.out.println("JavaScript receives: "
                    + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
        }
    }
}
