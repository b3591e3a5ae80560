/*
 * Contract every plugin implements: a name, init with the Activity, lifecycle and back-press
 * hooks, activity results, and execute(action, json, result) returning a success flag.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public interface ralnevo_plugin {
    String getName();
    void init(Activity activity);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean execute(String action, JSONObject json, JSONObject result);
    void onPause();
    void onResume();
    void onDestroy();
    void onStart();
    void onStop();
    boolean handlesBackPress();
}
