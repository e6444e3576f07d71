/*
 * Resolves resource ids at run time through Resources.getIdentifier against the app's own package,
 * so one class serves every resource type, such as layout, id or drawable.
 */
package com.welrelio.TRTC;

import android.content.Context;

/**
 * Looks up the app's resource ids by type and name, so that the plugin's code needs no R class of
 * its own. An unknown name gives 0.
 */
public class FakeR {

    private final Context context;

    public FakeR(Context context) {
        this.context = context;
    }

    public int getId(String type, String name) {
        // getIdentifier takes the name before the type, the reverse of this method's order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
