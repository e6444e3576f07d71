/*
 * Starts the Cordova host: super.onCreate builds the web view and its plugin manager, and loadUrl
 * then opens the start page.
 */
package com.welrelio;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: the Cordova host, which creates the plugins that res/xml/config.xml names.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is filled from config.xml during super.onCreate, so this call must come after
        // it or the field would still hold its default.
        loadUrl(launchUrl);
    }
}
