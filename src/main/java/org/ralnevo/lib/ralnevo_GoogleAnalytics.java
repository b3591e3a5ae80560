/*
 * Translates host actions into Google Analytics hits: execute reads named fields from the JSON
 * request, passes them to a send method and returns that method's flag. The init action must come
 * first with a config.id tracker id. Each send method fetches
 * GoogleAnalytics.getInstance(ralnevo.getActivity()) again rather than keeping a field, and builds
 * its hit with a MapBuilder factory. A missing or mistyped field makes execute return false
 * without sending.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps host actions onto the Google Analytics tracker. Every send uses the tracker returned by
 * getDefaultTracker(), which is the one initTracker sets up.
 */
public class ralnevo_GoogleAnalytics implements ralnevo_plugin {

    private String pluginName = "google_analytics";

    private boolean dispatchPeriodically(int seconds){
        return false;
    }

    /**
     * &cid is the client ID field, so later hits from the default tracker carry this userID.
     */
    private boolean setUserId(String userID){
        GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker().set("&cid", userID);
        return true;
    }

    /**
     * execute passes timingInterval as durationMS and timingLabel as the last argument, named
     * catAction here, which createTiming takes as the timing label.
     */
    private boolean sendTiming(String category, long durationMS, String name, String catAction){
        GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker().send(MapBuilder
                .createTiming(category, durationMS, name, catAction)
                .build());
        return true;
    }

    /**
     * execute fills storeName from affiliation and total from revenue; the doubles read by
     * getDouble are boxed on the way in.
     */
    private boolean sendTransaction(String identifier, String storeName, Double total, Double tax, Double shipping, String currencyCode){
        Tracker tracker = GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker();
        tracker.send(MapBuilder
                .createTransaction(
                        identifier,
                        storeName,
                        total,
                        tax,
                        shipping,
                        currencyCode
                )
                .build());
        return true;
    }

    private boolean sendSocial(String network, String action, String target){
        GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker().send(MapBuilder
                .createSocial(network, action, target)
                .build());
        return true;
    }

    /**
     * execute requires all four fields, value included, so an event without a value key returns
     * false and nothing is sent.
     */
    private boolean sendEvent(String category, String action, String label, long value){
        GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker().send(MapBuilder
                .createEvent(category, action, label, value)
                .build());
        return true;
    }

    /**
     * Sends one item hit. execute reads the same identifier field as for logTransaction, boxes
     * price, and reads quantity with getLong.
     */
    private boolean sendTransactionItem(String identifier, String name, String sku, String category, Double price, long quantity, String currencyCode){
        Tracker tracker = GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker();
        tracker.send(MapBuilder
                .createItem(
                        identifier,
                        name,
                        sku,
                        category,
                        price,
                        quantity,
                        currencyCode
                )
                .build());
        return true;
    }

    private boolean sendException(String description, boolean isFatal){
        Tracker tracker = GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker();
        tracker.send(MapBuilder
                .createException(
                        description,
                        isFatal
                )
                .build());
        return true;
    }

    /**
     * trackId stays null only when getString throws, that is when config has no usable id; then
     * false is returned and no tracker is requested.
     */
    private boolean initTracker(JSONObject config){
        String trackId = null;
        try {
            trackId = config.getString("id");
        }catch (JSONException ex){
            /* ignore */
        }
        if(trackId == null) {
            Log.d("cocos2d-x","[ralnevo_GoogleAnalytics] Tracker id not found");
            return  false;
        }
        GoogleAnalytics.getInstance(ralnevo.getActivity()).getTracker(trackId);
        return true;
    }

    /**
     * Dry run is set on the GoogleAnalytics instance, so it covers every tracker, not just the
     * default one.
     */
    private boolean setDryRun(boolean dryRun){
        GoogleAnalytics.getInstance(ralnevo.getActivity()).setDryRun(dryRun);
        return true;
    }

    /**
     * &cd is stored on the tracker before the app-view hit is built, so this hit and later ones
     * carry the screen name until the next logScreen.
     */
    private boolean sendScreen(String view){
        Tracker t = GoogleAnalytics.getInstance(ralnevo.getActivity()).getDefaultTracker();
        t.set("&cd", view);
        t.send(MapBuilder.createAppView().build());
        return true;
    }

    private boolean setDebug(boolean debug){
        return true;
    }

    private boolean dispatchHits(){
        return false;
    }

    private String getVersion(){
        return "3.02";
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public void init(Activity activity) {
        /* Nothing to init */
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }



    @Override
    public boolean handlesBackPress(){
        return false;
    }

    @Override
    public boolean execute(String action, JSONObject json, JSONObject result) {
        // Unknown actions leave status true and result empty. Every field is read as an argument
        // before the send method runs, so a JSONException from any missing field gives false
        // before anything is sent.
        boolean status = true;
        try {
            if (action.equals("init")) {
                status = initTracker(json.getJSONObject("config"));
            } else if(action.equals("dispatchHits")) {
                status = dispatchHits();
            } else if(action.equals("dispatchPeriodically")) {
                status = dispatchPeriodically(json.getInt("seconds"));
            } else if(action.equals("setUser")) {
                status = setUserId(json.getString("userID"));
            } else if(action.equals("logScreen")) {
                status = sendScreen(json.getString("title"));
            } else if(action.equals("logEvent")) {
                status = sendEvent(
                        json.getString("eventCategory"),
                        json.getString("eventAction"),
                        json.getString("eventLabel"),
                        json.getLong("value")
                );
            } else if(action.equals("logException")) {
                // isFatal must be a boolean or the string true or false; getBoolean throws for
                // anything else.
                status = sendException(
                        json.getString("exceptionDescription"),
                        json.getBoolean("isFatal")
                );
            } else if(action.equals("logTiming")) {
                status = sendTiming(
                        json.getString("timingCategory"),
                        json.getLong("timingInterval"),
                        json.getString("timingName"),
                        json.getString("timingLabel")
                );
            } else if(action.equals("logSocial")) {
                status = sendSocial(
                        json.getString("socialNetwork"),
                        json.getString("socialAction"),
                        json.getString("socialTarget")
                );
            } else if(action.equals("logTransaction")) {
                // All six fields are required, tax and shipping included, so a zero must be sent
                // explicitly.
                status = sendTransaction(
                        json.getString("identifier"),
                        json.getString("affiliation"),
                        json.getDouble("revenue"),
                        json.getDouble("tax"),
                        json.getDouble("shipping"),
                        json.getString("currencyCode")
                );
            } else if(action.equals("logTransactionItem")) {
                status = sendTransactionItem(
                        json.getString("identifier"),
                        json.getString("name"),
                        json.getString("sku"),
                        json.getString("category"),
                        json.getDouble("price"),
                        json.getLong("quantity"),
                        json.getString("currencyCode")
                );
            } else if(action.equals("setDryRun")) {
                status = setDryRun(json.getBoolean("enable"));
            } else if(action.equals("enableAdvertisingTracking")) {
                result.put("error", "Not implemented");
                status = false;
            } else if(action.equals("setDebug")) {
                status = setDebug(json.getBoolean("enable"));
            } else if(action.equals("getVersion")) {
                result.put("version", getVersion());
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
}
