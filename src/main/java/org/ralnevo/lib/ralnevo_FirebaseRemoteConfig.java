/*
 * Exposes Firebase Remote Config to the host through execute: setDefaults seeds values, fetch
 * requests remote ones asynchronously, activateFetched applies them, and the get actions read one
 * value by key into result.value. No state is kept here; every call goes to
 * FirebaseRemoteConfig.getInstance(). The outcome of a fetch comes back only as an onSuccess or
 * onFailed event under the firebase_remote_config plugin name.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo_FirebaseRemoteConfig implements ralnevo_plugin {
    private static String successEvent = "onSuccess";
    private static String failureEvent = "onFailed";

    private String pluginName = "firebase_remote_config";

    private boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /**
     * Copies each top-level value as it is, so nested objects and arrays stay JSON types. A key
     * whose value cannot be read is skipped, and true is returned in every case.
     */
    private boolean setDefaults(JSONObject params) {
        Map<String, Object> defaults = new HashMap<String, Object>();
        Iterator<String> it = params.keys();
        while(it.hasNext()) {
            String key = it.next();
            Object val;
            try {
                val = params.get(key);
            } catch (JSONException ex) {
                continue;
            }

            defaults.put(key, val);
        }

        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        return true;
    }

    private double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    private long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    private String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Returns true as soon as the request is queued, not when it finishes. The listener raises
     * onSuccess with an empty object, or onFailed with error set to the exception's toString when
     * the task has one.
     */
    private boolean fetch() {
        OnCompleteListener<Void> completeListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                JSONObject evObj = new JSONObject();
                String event;

                if (task.isSuccessful()) {
                    event = successEvent;
                } else {
                    event = failureEvent;
                    Exception ex = task.getException();
                    if (ex != null)
                    try {
                        evObj.put("error", ex.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ralnevo.raiseRalneVoEvent(pluginName, event, evObj);
            }
        };

        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(completeListener);
        return true;
    }

    private boolean activateFetched() {
        // Returns the library's answer unchanged, so false goes back to the host as a failed
        // action.
        return  FirebaseRemoteConfig.getInstance().activateFetched();
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean execute(String action, JSONObject json, JSONObject result) {
        // A missing params or key field throws JSONException and gives false; an unknown action
        // returns true and leaves result empty.
        boolean status = true;
        try {
            if (action.equals("setDefaults")) {
                status = setDefaults(json.getJSONObject("params"));
            } else if (action.equals("fetch")) {
                status = fetch();
            } else if (action.equals("activateFetched")) {
                status = activateFetched();
            } else if (action.equals("getBoolean")) {
                // Each getter needs the key field and writes the library's value under value,
                // typed per action.
                boolean val = getBoolean(json.getString("key"));
                result.put("value", val);
            } else if (action.equals("getDouble")) {
                double val = getDouble(json.getString("key"));
                result.put("value", val);
            } else if (action.equals("getLong")) {
                long val = getLong(json.getString("key"));
                result.put("value", val);
            } else if (action.equals("getString")) {
                String val = getString(json.getString("key"));
                result.put("value", val);
            }
        }catch(JSONException je) {
            status = false;
            je.printStackTrace();
        }
        return status;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
