/*
 * Forwards host analytics actions to Firebase Analytics: logEvent turns a flat JSON object into a
 * Bundle and logs it, and setUserProperty sets each key as a string user property. init(Activity)
 * must run first, since both use the instance it stores.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo_FirebaseAnalytics implements ralnevo_plugin {
    private FirebaseAnalytics analytics;
    private String pluginName = "firebase_analytics";

    /**
     * Each value is typed by trial. For 3, getDouble 3.0 equals getLong 3, so putLong. For 2.5,
     * the values differ from 2, so the thrown JSONException leads to putDouble 2.5. For "abc",
     * getDouble throws and optDouble is NaN, so putString. A string such as "5" is coerced and
     * stored as long 5. The method returns true in every case.
     */
    private boolean logEvent(String event, JSONObject params) {
        Bundle bundle = new Bundle();
        Iterator<String> it = params.keys();

        while (it.hasNext()) {
            String key = it.next();

            try {
                if (params.getDouble(key) != params.getLong(key)) throw new JSONException(key);
                bundle.putLong(key, params.getLong(key));
            } catch (JSONException e) {
                Double d = params.optDouble(key);
                String s = params.optString(key);
                if (!d.isNaN())
                    bundle.putDouble(key, d);
                else if(s != null)
                    bundle.putString(key, s);
                else {
                    Log.e("ralnevo_firebase", "unable to transform json to bundle " + key);
                    bundle.putString("err_key", key);
                }
            }
        }

        analytics.logEvent(event, bundle);
        return true;

    }

    private boolean setUserProperties(JSONObject params) {

        try {
            Iterator<String> it = params.keys();
            while(it.hasNext()) {
                String key = it.next();
                // getString coerces numbers and booleans to text. On the first exception the loop
                // stops, properties set earlier stay set, and false is returned.
                String value = params.getString(key);
                analytics.setUserProperty(key, value);
            }

            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public void init(Activity activity) {
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean execute(String action, JSONObject json, JSONObject result) {
        boolean status = true;
        try {
            // The Firebase instance comes from init(Activity), so this action has nothing left to
            // do.
            if (action.equals("init")) {
                // nothing to do
            } else if (action.equals("logEvent")) {
                status = logEvent(json.getString("event_name"), json.getJSONObject("params"));
            } else if (action.equals("setUserProperty")) {
                status = setUserProperties(json.getJSONObject("params"));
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
