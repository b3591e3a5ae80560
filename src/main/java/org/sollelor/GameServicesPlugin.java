/*
 * Exposes Google Play Games sign-in, achievements and leaderboards to the ralnevo host through one
 * entry point that dispatches on a method name. The host first calls execute with "init", which
 * fills two name-to-id maps from a config object and builds a GoogleApiClient whose connection
 * listeners report state as onConnectionStatusChanged events. It then calls "signin", which starts
 * the connection on the UI thread. Each achievement and leaderboard call needs a connected client
 * and looks up the Games id by the host's name. It returns true only to say the request was sent,
 * and the outcome comes later as an event carrying that same name. Sign-in resolution and the
 * Games screens report back through onActivityResult, matched by the request codes they were
 * started with.
 */
package org.sollelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.ralnevo;
import org.ralnevo.lib.ralnevo_plugin;

/**
 * Bridges Google Play Games to the ralnevo host. Calls come in by name through execute, and
 * results from the Games API come back only as named events raised on the host after each
 * asynchronous callback.
 */
public class GameServicesPlugin implements ralnevo_plugin {
    /**
     * Returned by getName and passed as the source of every event raised through
     * ralnevo.raiseRalneVoEvent, so host listeners must listen under this name.
     */
    private static String pluginName = "game_services";

    /**
     * Event names sent to the host. Most operations pair a success event with an error event, and
     * the error payloads built in the Games callbacks carry error_code and error_description next
     * to the name key.
     */
    private static String connectionStatusEvent = "onConnectionStatusChanged";
    private static String loadAchievementsEvent = "onLoadAchievements";
    private static String loadAchievementsErrorEvent = "onLoadAchievementsError";
    private static String achievementsUnlockedEvent = "onAchievementsUnlocked";
    private static String achievementUnlockErrorEvent = "onAchievementUnlockError";
    private static String incrementedAchievementStepEvent = "onIncrementedAchievementStep";
    private static String incrementedAchievementUnlockedEvent = "onIncrementedAchievementUnlocked";
    private static String incrementedAchievementErrorEvent = "onIncrementedAchievementError";
    private static String setAchievementStepsEvent = "onSetAchievementSteps";
    private static String setAchievementStepsErrorEvent = "onSetAchievementStepsError";
    private static String scoreSubmittedEvent = "onScoreSubmitted";
    private static String scoreSubmittedErrorEvent = "onScoreSubmittedError";
    private static String myScoreEvent = "onMyScore";
    private static String myScoreErrorEvent = "onMyScoreError";
    private static String revealEvent = "onReveal";
    private static String revealErrorEvent = "onRevealError";

    /**
     * Created only by init(JSONObject) and null until then. Each operation that uses it checks for
     * null first, so calls made before "init" return false.
     */
    private GoogleApiClient apiClient;
    /**
     * Mode of the connect attempt now running. It is set on the UI thread in connect and read by
     * onConnectionFailed to decide whether a failure stays silent or is shown to the user.
     */
    private boolean silentSignIn = false;
    /**
     * Guards against overlapping connect calls. It is set only in connect and cleared on each way
     * an attempt ends: connected, suspended, failed, a resolution returning on request code 12321,
     * or a resolution that fails to start. If some path left it true, connect would ignore every
     * later sign-in.
     */
    private boolean signInInProgress = false;
    /**
     * Maps host-side leaderboard names to Games ids and is filled by init. A name that is not in
     * the map yields a null id.
     */
    private HashMap<String, String> leaderboardIds = new HashMap<String, String>();
    /**
     * Maps host-side achievement names to Games ids in the same way, also filled by init.
     */
    private HashMap<String, String> achievementIds = new HashMap<String, String>();

    @Override //ralnevo_plugin
    public String getName() {
        return pluginName;
    }

    @Override //ralnevo_plugin
    public void init(Activity activity) {

    }

    /**
     * Handles results of activities this plugin started, recognised by request code, and always
     * returns false. Code 12321 is the sign-in resolution started in onConnectionFailed: it ends
     * the attempt and, on RESULT_OK, retries with a non-silent connect unless the client is
     * already connecting.
     */
    @Override //ralnevo_plugin
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (apiClient != null) {
            if (requestCode == 12321) {
                signInInProgress = false;
                if (resultCode == Activity.RESULT_OK) {
                    if (!apiClient.isConnecting()) {
                        // Ready to try to connect again.
                        connect(false);
                    }
                }
            }
            // Each Games screen was started with its own request code (achievements 34423423, one
            // leaderboard 578234, all leaderboards 578235), so the same result-code check is
            // repeated for each, and result code 10001 signs out.
            if (requestCode == 34423423 && resultCode == 10001) {
                // Force sign out also if the user disconnected from achievements activity
                this.signOut();
            }

            if (requestCode == 578234 && resultCode == 10001) {
                // Force sign out also if the user disconnected from leaderboards activity
                this.signOut();
            }

            if (requestCode == 578235 && resultCode == 10001) {
                // Force sign out also if the user disconnected from show all leaderboards activity
                this.signOut();
            }
        }
        return false;
    }

    /**
     * Dispatches on methodName. Each branch reads its arguments with JSONObject getters, which
     * throw JSONException when a key is missing or has the wrong type, and the catch below turns
     * that into false. isConnected, getIdentifier, getPlayerAccountField and getVersion write into
     * resultObject at once; the other branches report later through events. A methodName that
     * matches no branch leaves ret true.
     */
    @Override //ralnevo_plugin
    public boolean execute(String methodName, JSONObject args, JSONObject resultObject) {
        boolean ret = true;

        try {
            if (methodName.equals("init")) {
                JSONObject config = args.getJSONObject("config");
                // Returns false when the config cannot be parsed, and in that case no client is
                // built.
                ret = this.init(config);
            }
            else if(methodName.equals("isConnected")) {
                // Reports the connection as it stands now, so it stays false while a sign-in is
                // still in progress.
                resultObject.put("status", this.isConnected());
            }
            else if(methodName.equals("signin")) {
                boolean silence = args.getBoolean("silence");
                // True means a connect was queued, not that the player is connected. Success or
                // suspension arrives as onConnectionStatusChanged, and a failed attempt sends no
                // event.
                ret = this.signIn(silence);
            }
            else if(methodName.equals("signout")) {
                ret = this.signOut();
            }
            else if(methodName.equals("getIdentifier")) {
                ret = this.getIdentifier(resultObject);
            }
            else if(methodName.equals("getPlayerAccountField")) {
                ret = this.getPlayerAccountField(resultObject);
            }
            else if(methodName.equals("loadAchievements")) {
                ret = this.loadAchievements();
            }
            else if(methodName.equals("showAchievements")) {
                ret = this.showAchievements();
            }
            else if(methodName.equals("unlockAchievement")) {
                ret = this.unlockAchievement(args.getString("ach_name"), args.getBoolean("show_banner"));
            }
            else if(methodName.equals("incrementAchievement")) {
                ret = this.incrementAchievement(args.getString("ach_name"), args.getInt("increment"));
            }
            else if(methodName.equals("setAchievementSteps")) {
                ret = this.setAchievementSteps(args.getString("ach_name"), args.getInt("steps"));
            }
            else if(methodName.equals("revealAchievement")) {
                ret = this.revealAchievement(args.getString("ach_name"));
            }
            else if(methodName.equals("submitScore")) {
                // For example, args {"board_name":"main","score":120} become submitScore("main",
                // 120), which looks up the id for "main" and later raises onScoreSubmitted or
                // onScoreSubmittedError with name "main".
                ret = this.submitScore(args.getString("board_name"), args.getInt("score"));
            }
            else if(methodName.equals("getMyScore")) {
                // getMyScore can throw InvalidParameterException, which is not a JSONException, so
                // it is not caught here and propagates to the caller of execute.
                ret = this.getMyScore(args.getString("board_name"), args.getInt("span"), args.getInt("collection_type"));
            }
            else if(methodName.equals("showLeaderboard")) {
                ret = this.showLeaderboard(args.getString("board_name"));
            }
            else if(methodName.equals("showAllLeaderboards")) {
                ret = this.showAllLeaderboards();
            }
            else if(methodName.equals("getVersion")){
                // Reads only the compiled-in
                // GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE constant, so it works
                // before init and without a connection.
                resultObject.put("version", this.getVersion());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped argument in any branch ends here, and none of the later
            // branches run.
            return false;
        }

        return ret;
    }

    /**
     * The lifecycle hooks do nothing: the client is never connected or disconnected with the
     * activity, only by signin and signout calls.
     */
    @Override //ralnevo_plugin
    public void onPause() {

    }

    @Override //ralnevo_plugin
    public void onResume() {

    }

    @Override //ralnevo_plugin
    public void onDestroy() {

    }

    @Override //ralnevo_plugin
    public void onStart() {

    }

    @Override //ralnevo_plugin
    public void onStop() {

    }

    @Override //ralnevo_plugin
    public boolean handlesBackPress() {
        return false;
    }

    ///// ----------------- /////
    ///// Implementation /////

    private boolean showAllLeaderboards(){
        // Returns false without opening anything when not connected. Request code 578235 is
        // matched in onActivityResult to sign out on result code 10001.
        if (apiClient != null && apiClient.isConnected()) {
            Activity activity = ralnevo.getActivity();
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), 578235);
            return true;
        }
        return false;
    }

    private String getVersion(){
        return String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    private boolean showLeaderboard(String boardName){
        if (apiClient != null && apiClient.isConnected()) {
            // An unconfigured board name gives a null id, which is still passed to the Games
            // intent.
            String boardId = this.leaderboardIds.get(boardName);
            Activity activity = ralnevo.getActivity();
            // Request code 578234 lets onActivityResult tell this screen apart from the
            // all-leaderboards one.
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, boardId), 578234);
            return true;
        }
        return false;
    }

    private boolean submitScore(final String boardName,final int score){
        if(apiClient !=null && apiClient.isConnected()){
            String boardId = this.leaderboardIds.get(boardName);
            // boardName and score are final so the callback can echo them in its payload after the
            // asynchronous reply.
            Games.Leaderboards.submitScoreImmediate(apiClient, boardId, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult result) {
                    JSONObject data = new JSONObject();
                    try { data.put("name", boardName); }
                    catch (JSONException e) { }

                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        // getScoreResult tells, for each span, whether this submission is a new
                        // best. For example, a score that beats today's best but not this week's
                        // gives is_max_score_today true and is_max_score_week false.
                        boolean is_max_score_today = result.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY).newBest;
                        boolean is_max_score_week = result.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest;
                        boolean is_max_score_all_time = result.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest;

                        try {
                            data.put("is_max_score_all_time", is_max_score_all_time);
                            data.put("is_max_score_week", is_max_score_week);
                            data.put("is_max_score_today", is_max_score_today);
                        }
                        catch (JSONException e) { }

                        ralnevo.raiseRalneVoEvent(pluginName,scoreSubmittedEvent,data);
                    }
                    else {
                        try {
                            // Only the error payload echoes the submitted score, so the host can
                            // retry with the same value.
                            data.put("score", score);
                            data.put("error_code",  result.getStatus().getStatusCode());
                            // error_description is the result object's toString, not a status
                            // message.
                            data.put("error_description",  result.toString());
                        }
                        catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,scoreSubmittedErrorEvent,data);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean getMyScore(final String boardName,final int timeSpan,final int collectionType){
        if(apiClient != null && apiClient.isConnected()) {
            // Arguments are checked only after the connection check, so on a disconnected client
            // invalid values return false instead of throwing. span must be one of the three
            // LeaderboardVariant time spans, and collection_type one of the two collections.
            if (timeSpan != LeaderboardVariant.TIME_SPAN_DAILY &&
                    timeSpan != LeaderboardVariant.TIME_SPAN_WEEKLY &&
                    timeSpan != LeaderboardVariant.TIME_SPAN_ALL_TIME) {
                throw new InvalidParameterException("span arg is invalid, value : " + timeSpan);
            }
            if (collectionType != LeaderboardVariant.COLLECTION_PUBLIC &&
                    collectionType != LeaderboardVariant.COLLECTION_SOCIAL) {
                throw new InvalidParameterException("collection_type arg is invalid, value : " + collectionType);
            }

            String boardId = this.leaderboardIds.get(boardName);
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, boardId, timeSpan, collectionType).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                    JSONObject data = new JSONObject();
                    try { data.put("name", boardName); }
                    catch (JSONException e) { }

                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        LeaderboardScore score = result.getScore();
                        // A STATUS_OK reply can still hold no score. This is sent as
                        // onMyScoreError with the fixed code -999 instead of as a success.
                        if(score != null) {
                            try {
                                // The span and collection are echoed so the host can match replies
                                // when it asks several variants of one board.
                                data.put("time_span", timeSpan);
                                data.put("collection_type", collectionType);
                                // getRawScore returns the numeric score as a long, without the
                                // display formatting.
                                data.put("score", score.getRawScore());
                            } catch (JSONException e) {
                            }
                            ralnevo.raiseRalneVoEvent(pluginName, myScoreEvent, data);
                        }
                        else{
                            try {
                                data.put("error_code",  -999);
                                data.put("error_description",  "this is ralnevo error : the result contain null score");
                            }
                            catch (JSONException e) { }
                            ralnevo.raiseRalneVoEvent(pluginName, myScoreErrorEvent, data);
                        }
                    } else {
                        try {
                            data.put("error_code", result.getStatus().getStatusCode());
                            data.put("error_description", result.toString());
                        } catch (JSONException e) {}
                        ralnevo.raiseRalneVoEvent(pluginName,myScoreErrorEvent,data);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean unlockAchievement(final String achievementName,final boolean showBanner){
        if(apiClient != null && apiClient.isConnected()) {
            String achId = this.achievementIds.get(achievementName);
            // The show_banner argument read in execute does not reach the Games call.
            Games.Achievements.unlockImmediate(apiClient, achId).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                    JSONObject data = new JSONObject();
                    try { data.put("name", achievementName); }
                    catch (JSONException e) { }

                    // STATUS_ACHIEVEMENT_UNLOCKED also counts as success. first_time is true only
                    // for STATUS_OK, so when the Games API answers that the achievement is already
                    // unlocked, the host gets onAchievementsUnlocked with first_time false.
                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK
                            || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
                        try {
                            data.put("first_time", result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK );
                        } catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,achievementsUnlockedEvent,data);
                    }
                    else {
                        try {
                            data.put("error_code", result.getStatus().getStatusCode());
                            data.put("error_description", result.toString());
                        } catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,achievementUnlockErrorEvent,data);
                    }
                }
            });

            // showBanner is not used
            return true;
        }
        return false;
    }

    private boolean init(JSONObject config){
        // Both "leaderboards" and "achievements" must be objects whose entries each hold an "id".
        // For example, {"leaderboards":{"main":{"id":"abc"}},"achievements":{}} maps "main" to
        // "abc". A failure partway keeps the entries already added, and calling init again adds to
        // the maps and overwrites names that repeat.
        try {
            JSONObject boards = config.getJSONObject("leaderboards");
            Iterator<String> boardKeys = boards.keys();
            while (boardKeys.hasNext()) {
                String boardName = boardKeys.next();
                JSONObject item = boards.getJSONObject(boardName);
                String boardId = item.getString("id");

                this.leaderboardIds.put(boardName, boardId);
            }

            JSONObject achievements = config.getJSONObject("achievements");
            Iterator<String> achievementKeys = achievements.keys();
            while (achievementKeys.hasNext()) {
                String achievementName = achievementKeys.next();
                JSONObject item = achievements.getJSONObject(achievementName);
                String achievementId = item.getString("id");

                this.achievementIds.put(achievementName, achievementId);
            }
        } catch (JSONException e) {
            Log.d("cocos2d-x", "[ralnevo_GameServices] Configuration error. Error: " + e.toString());
            return false;
        }

        // build the Games API client
        final Activity activity = ralnevo.getActivity();
        // Builds the client but does not connect it, so connecting is left to signIn. A later init
        // replaces this reference with a new client.
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A silent attempt only clears the flag: no dialog, no resolution screen
                        // and no event, so silent sign-in never opens any UI.
                        if (silentSignIn) {
                            signInInProgress = false;
                        } else if (!connectionResult.hasResolution()) {
                            // Without a resolution, the Play Services error dialog, where there
                            // is one for the code, is the only feedback. No event is sent to the host.
                            Dialog errorDialog = GoogleApiAvailability.getInstance()
                                    .getErrorDialog(ralnevo.getActivity(),
                                            connectionResult.getErrorCode(), 0);
                            if (errorDialog != null) errorDialog.show();
                            signInInProgress = false;
                        } else {
                            // Starts the resolution UI with request code 12321. signInInProgress
                            // stays true until onActivityResult receives that code.
                            try {
                                connectionResult
                                        .startResolutionForResult(ralnevo.getActivity(), 12321);
                            } catch (IntentSender.SendIntentException e) {
                                signInInProgress = false;
                            }
                        }
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "connected");
                        } catch (JSONException e) { }

                        // Clearing the flag before raising the event lets a later connect run
                        // again.
                        signInInProgress = false;
                        ralnevo.raiseRalneVoEvent(pluginName,connectionStatusEvent,data);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "suspended");
                        } catch (JSONException e) { }

                        // A suspension also ends the attempt, so signin can be called again.
                        signInInProgress = false;
                        ralnevo.raiseRalneVoEvent(pluginName,connectionStatusEvent,data);
                    }
                })
                .build();
        return true;
    }

    private boolean signIn(boolean silent){
        // Returns false when init has not built a client or when the client is already connected.
        if (apiClient != null && !apiClient.isConnected()) {
            final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            final int errorCode = availability.isGooglePlayServicesAvailable(ralnevo.getActivity());
            // A silent sign-in skips the availability check and always tries to connect. A
            // non-silent one connects only when Play Services reports SUCCESS.
            if (silent || errorCode == ConnectionResult.SUCCESS) {
                connect(silent);
            } else {
                // For a user-resolvable code the Play Services dialog is shown on the UI thread.
                // Either way this returns false and starts no connect, so the host must call
                // signin again afterwards.
                if (availability.isUserResolvableError(errorCode)) {
                    final Activity activity = ralnevo.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availability.getErrorDialog(ralnevo.getActivity(), errorCode, 0).show();
                        }
                    });
                }
                return false;
            }
            return true;
        }
        return false;
    }

    private void connect(final boolean silent){
        Activity activity = ralnevo.getActivity();
        // The check-and-set of signInInProgress runs on the UI thread, so calls from other threads
        // are serialized there. A call made while an attempt is running is dropped together with
        // its silent value. For example, a non-silent signin during a silent attempt is ignored,
        // and that attempt's failure stays silent.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!signInInProgress) {
                    signInInProgress = true;
                    silentSignIn = silent;
                    apiClient.connect();
                }
            }
        });
    }

    private boolean revealAchievement(final String achievementName){
        // Returns false when not connected. The callback sends onReveal only for STATUS_OK; any
        // other status goes to onRevealError with its code.
        if(apiClient != null && apiClient.isConnected()) {
            String achId = achievementIds.get(achievementName);
            Games.Achievements.revealImmediate(apiClient, achId).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                    JSONObject data = new JSONObject();
                    try {  data.put("name", achievementName); }
                    catch (JSONException e) { }

                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        ralnevo.raiseRalneVoEvent(pluginName,revealEvent,data);
                    }
                    else {
                        try {
                            data.put("error_code", result.getStatus().getStatusCode());
                            data.put("error_description", result.toString());
                        } catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,revealErrorEvent,data);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean incrementAchievement(final String achievementName,final int increment){
        if(apiClient != null && apiClient.isConnected()) {
            String achId = achievementIds.get(achievementName);
            // increment is passed to the Games call as given by the host. The reply raises one of
            // three events, and each carries only the name unless it is the error event.
            Games.Achievements.incrementImmediate(apiClient, achId, increment).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                    JSONObject data = new JSONObject();
                    try {  data.put("name", achievementName); }
                    catch (JSONException e) { }

                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        ralnevo.raiseRalneVoEvent(pluginName,incrementedAchievementStepEvent,data);
                    }
                    else if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED){
                        ralnevo.raiseRalneVoEvent(pluginName,incrementedAchievementUnlockedEvent,data);
                    }
                    else {
                        try {
                            data.put("error_code", result.getStatus().getStatusCode());
                            data.put("error_description", result.toString());
                        } catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,incrementedAchievementErrorEvent,data);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean getIdentifier(final JSONObject data){
        // Works synchronously and writes into execute's resultObject. A null player id puts an
        // "error" key but still returns true, so the host must check which key is present. It
        // returns false only when not connected or when put fails.
        if(apiClient != null && apiClient.isConnected()) {
            String id = Games.Players.getCurrentPlayerId(apiClient);
            if(id != null){
                try{ data.put("id", id); }
                catch (JSONException e){ return false; }
            }
            else{
                try{ data.put("error", "can't get the player id"); }
                catch (JSONException e){ return false; }
            }

            return true;
        }
        return false;
    }

    private boolean setAchievementSteps(final String achievementName,final int steps){
        if(apiClient != null && apiClient.isConnected()) {
            String achId = achievementIds.get(achievementName);
            // steps is passed to the Games call as given by the host.
            Games.Achievements.setStepsImmediate(apiClient, achId, steps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                    JSONObject data = new JSONObject();
                    try {  data.put("name", achievementName); }
                    catch (JSONException e) { }

                    // Only STATUS_OK counts as success here. Unlike incrementAchievement,
                    // STATUS_ACHIEVEMENT_UNLOCKED goes to the error event with its code.
                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        ralnevo.raiseRalneVoEvent(pluginName,setAchievementStepsEvent,data);
                    }
                    else {
                        try {
                            data.put("error_code", result.getStatus().getStatusCode());
                            data.put("error_description", result.toString());
                        } catch (JSONException e) { }
                        ralnevo.raiseRalneVoEvent(pluginName,setAchievementStepsErrorEvent,data);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean getPlayerAccountField(final JSONObject data){
        if(apiClient != null && apiClient.isConnected()) {
            // Synchronous like getIdentifier. A null player gives an "error" key with a true
            // return, otherwise the seven fields below.
            Player player = Games.Players.getCurrentPlayer(apiClient);
            if (player != null) {
                try {
                    data.put("display_name", player.getDisplayName());
                    data.put("player_id", player.getPlayerId());
                    data.put("title", player.getTitle());
                    data.put("icon_image_uri", player.getIconImageUri());
                    data.put("hires_image_uri", player.getHiResImageUri());
                    // Both timestamps are longs returned by Player and are put without conversion.
                    data.put("last_play_timestamp", player.getLastPlayedWithTimestamp());
                    data.put("retrieved_timestamp", player.getRetrievedTimestamp());
                } catch (JSONException e) {
                    return false;
                }
            } else {
                try {
                    data.put("error", "can't get the player field");
                } catch (JSONException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean signOut(){
        // Returns false only before init. It returns true even when the client was already
        // disconnected, and the sign-in flags are left as they are.
        if (apiClient == null) {
            return false;
        }
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        return true;
    }

    private boolean isConnected(){
        return apiClient != null && apiClient.isConnected();
    }

    private boolean loadAchievements(){
        if(apiClient != null && apiClient.isConnected()) {
            JSONObject data = new JSONObject();
            try { data.put("error", "this function didn't implemented"); }
            catch (JSONException e) { }

            ralnevo.raiseRalneVoEvent(pluginName,loadAchievementsErrorEvent,data);
            return true;
        }
        return false;
    }

    private boolean showAchievements(){
        if (apiClient != null && apiClient.isConnected()) {
            // Request code 34423423 is matched in onActivityResult to sign out on result code
            // 10001.
            Activity activity = ralnevo.getActivity();
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 34423423);
            return true;
        }
        return false;
    }
}
