/*
 * Bridges Facebook login to the host through string actions passed to execute, which fills a
 * result JSON object and returns a success flag. init must run first: it starts the SDK, logs the
 * app's signing key hashes and creates the callback manager for login outcomes. Login actions hand
 * a permission list to LoginManager. The outcome returns through onActivityResult into the
 * registered callback, which raises onLogin, onCancel or onError through
 * ralnevo.raiseRalneVoEvent. Every query action that dereferences the current token is run only
 * after isLoggedIn.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo_Facebook implements ralnevo_plugin
{
    /**
     * Static, so every instance shares it; it is set only at the end of init and checked by the
     * init action through checkInitialized.
     */
    private static boolean initialized = false;

    private static String pluginName = "facebook";
    private static String loginEvent = "onLogin";
    private static String cancelEvent = "onCancel";
    private static String errorEvent = "onError";

    /**
     * Assigned in registerLoginCallback during init; onActivityResult dereferences it, so results
     * must not be forwarded before init.
     */
    private CallbackManager callbackManager;

    /**
     * Reads each element as a string, but push adds at the head, so the order is reversed:
     * ["email","public_profile"] gives public_profile, then email. If reading an element throws,
     * the elements read so far are still returned.
     */
    private Collection<String> parsePermissions(JSONArray perms){
        LinkedList<String> permissions = new LinkedList<String>();
        try {
            for (int i = 0; i < perms.length(); i++) {
                permissions.push(perms.getString(i));
            }
        }catch (JSONException e){
            Log.e("cocos2d-x", "[ralnevo_facebook] Error parsing permissions list. Error: "+ e.getMessage());
        }
        return permissions;
    }

    /**
     * An empty or unreadable array gives false and starts nothing. Otherwise the login starts on
     * ralnevo.getActivity(), and true only means it started; the outcome arrives later as an
     * event.
     */
    private boolean logInWithReadPermissions(JSONArray perms) {
        Collection<String> permissions = parsePermissions(perms);
        if(permissions.size() == 0){
            return false;
        }
        LoginManager.getInstance().logInWithReadPermissions(ralnevo.getActivity(), permissions);
        return true;
    }

    private boolean putPermissionList(JSONObject json_result){
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The current token is dereferenced without a null check, so execute calls this only
        // while a login's token is current.
        JSONArray perms = new JSONArray(token.getPermissions());
        try {
            json_result.put("permissions", perms);
            return true;
        }catch (JSONException e){
            Log.e("cocos2d-x", "[ralnevo_facebook] Error creating permissions list. Error: "+ e.getMessage());
            return false;
        }
    }

    private boolean logInWithPublishPermissions(JSONArray perms){
        Collection<String> permissions = parsePermissions(perms);
        if(permissions.size() == 0){
            return false;
        }else{
            LoginManager.getInstance().logInWithPublishPermissions(ralnevo.getActivity(), permissions);
            return true;
        }
    }


    /**
     * Must run before any login so that LoginManager has a callback. Each outcome raises its event
     * with an empty JSON object, so the host gets only the event name, with no token or error
     * details.
     */
    private void registerLoginCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ralnevo.raiseRalneVoEvent(pluginName, loginEvent, new JSONObject());
            }
            @Override
            public void onCancel() {
                ralnevo.raiseRalneVoEvent(pluginName, cancelEvent, new JSONObject());
            }

            @Override
            public void onError(FacebookException exception) {
                ralnevo.raiseRalneVoEvent(pluginName, errorEvent, new JSONObject());
            }
        });
    }

    /**
     * Logged in here means only that a current access token exists; expiry is not checked.
     */
    private boolean isLoggedIn(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private boolean logout(){
        LoginManager.getInstance().logOut();
        return true;
    }

    /**
     * Like getAccessToken, this dereferences the current token directly, so execute calls it only
     * while logged in.
     */
    private String getUserId(){
        return AccessToken.getCurrentAccessToken().getUserId();
    }

    private String getAccessToken(){
        return AccessToken.getCurrentAccessToken().getToken();
    }


    /**
     * Reads the BUILD field of com.facebook.FacebookSdkVersion by reflection, with get(null)
     * reading it as a static field. If the class or field cannot be found or read, "x" is
     * returned.
     */
    private String getSdkVersion() {
        String rawVersion = "x";
        ClassLoader loader = ralnevo_Facebook.class.getClassLoader();

        try {
            Class facebookSDKVersionClass = loader.loadClass("com.facebook.FacebookSdkVersion");
            Object fieldResult = facebookSDKVersionClass.getField("BUILD").get(null);
            rawVersion = String.valueOf(fieldResult);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // version stays "x"
        }

        return rawVersion;
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public void init(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity);

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs, at debug level, the Base64 of the SHA-1 digest of each signing certificate;
            // any failure here is logged and init still goes on.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("cocos2d-x", "[ralnevo_facebook] KeyHash: " + keyhash);
            }
        } catch (Exception e) {
            Log.e("cocos2d-x", "[ralnevo_facebook] Failed to load signatures, Exception: "+e.getMessage());
        }

        registerLoginCallback();
        // Set last, so checkInitialized passes only after the login callback is registered.
        initialized = true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the callback manager so the login callback can run;
        // false is returned for all results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
    public boolean execute(String action, JSONObject json, JSONObject json_result) {
        // Unknown actions leave status true; a missing key such as config or permissions throws
        // JSONException and gives false. For isLoggedIn, the answer goes in json_result.status
        // while status stays true.
        boolean status = true;
        try {
            if (action.equals("init")) {
                JSONObject config = json.getJSONObject("config");
                status = checkInitialized(config);
            } else if (action.equals("requestReadPermissions")) {
                JSONArray perms = json.getJSONArray("permissions");
                status = logInWithReadPermissions(perms);
            }else if (action.equals("requestPublishPermissions")) {
                JSONArray perms = json.getJSONArray("permissions");
                status = logInWithPublishPermissions(perms);
            } else if (action.equals("logout")){
                status = logout();
            } else if (action.equals("isLoggedIn")){
                json_result.put("status", isLoggedIn());
            } else if (action.equals("getUserID")){
                // When logged out, getUserID and getAccessToken return false with no result key,
                // so their token dereferences run only with a current token.
                status = isLoggedIn();
                if (status) json_result.put("userID", getUserId());
            } else if (action.equals("getAccessToken")){
                status = isLoggedIn();
                if (status) json_result.put("token", getAccessToken());
            } else if (action.equals("getPermissionList")){
                // && short-circuits, so putPermissionList runs only while logged in.
                status = isLoggedIn() && putPermissionList(json_result);
            } else if (action.equals("getVersion")) {
                json_result.put("version", getSdkVersion());
            }
        }catch(JSONException je) {
            status = false;
            je.printStackTrace();
        }
        return status;
    }


    public boolean checkInitialized(JSONObject cfg){
        // Throws an Error, not a JSONException, so execute does not catch it and it reaches the
        // caller whenever init has not run.
        if (!initialized) {
            throw new ExceptionInInitializerError("Facebook sdk not initialized java code");
        }
        try {
            cfg.getString("id");
        }catch (JSONException jsonException){
            /* ignore */

        }
        return true;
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
