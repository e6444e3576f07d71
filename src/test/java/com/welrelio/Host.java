/*
 * Builds MainActivity with Robolectric, so Cordova reads config.xml and creates its plugin
 * manager. It then reaches a plugin through the private appView field and calls its execute
 * directly. The CallbackContext it passes records each answer in a list instead of posting it to
 * JavaScript. Each Host is a new activity with new plugins, but static fields carry over between
 * Hosts.
 */
package com.welrelio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The Cordova host as the app starts it: MainActivity, and the plugins that Cordova created from
 * config.xml. What a call answers is kept in results, as JavaScript would receive it.
 */
public class Host {

    /**
     * setup runs create through resume, so CordovaActivity.onCreate has already built appView when
     * plugin is first called.
     */
    public final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Every answer from every execute on this Host, in the order it was sent; keep-callback
     * answers each add their own entry.
     */
    public final List<PluginResult> results = new ArrayList<>();

    /** Grants what the call screen asks for, as the user would. */
    public static void grantCallPermissions() {
        // These are the four permissions that RTCActivityTest expects the call screen to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public CordovaPlugin plugin(String service) throws Exception {
        // appView is declared on CordovaActivity, so the lookup must use that class;
        // getDeclaredField on MainActivity would throw NoSuchFieldException.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        // Cordova's getPlugin creates the plugin on its first request if it was not loaded at
        // startup.
        return ((CordovaWebView) appView.get(main)).getPluginManager().getPlugin(service);
    }

    public boolean execute(String service, String action, String args) throws Exception {
        CordovaPlugin plugin = plugin(service);
        // The callback id is always "1". The override stops results from reaching the web view's
        // bridge and keeps them in results.
        return plugin.execute(action, new JSONArray(args), new CallbackContext("1", plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        });
    }
}
