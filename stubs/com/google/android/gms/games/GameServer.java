// Stand-in for the Play Games game server, behind Games.Leaderboards, Achievements and Players. It
// holds, in memory for the app's process, the signed-in local player, the player's best score per
// leaderboard and time span, and each achievement's state. Each request it would have been sent is
// written to logcat with the tag PlayGamesStandIn.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class GameServer implements Leaderboards, Achievements, Players {
    private static final String TAG = "PlayGamesStandIn";
    private static final String[] SPANS = {"DAILY", "WEEKLY", "ALL_TIME"};
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The server's achievements: each is incremental with this many steps, and hidden at first. */
    private static final int TOTAL_STEPS = 5;
    private static final int HIDDEN = 0, REVEALED = 1, UNLOCKED = 2;

    /** The app (process) the records below belong to; a new process starts afresh. */
    private Context process;
    private LocalPlayer player;
    /** Achievement id to {state, steps}. */
    private final Map<String, int[]> achievements = new HashMap<>();
    /** Leaderboard id to, per time span, {best score, day or week it was made in}, or null. */
    private final Map<String, long[][]> bests = new HashMap<>();

    @Override
    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return progress(client, id, "unlock", TOTAL_STEPS, false, GamesStatusCodes.STATUS_OK);
    }

    @Override
    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        // Every achievement takes steps here; on the real server, incrementing a standard
        // achievement answers STATUS_ACHIEVEMENT_NOT_INCREMENTAL.
        return progress(client, id, "increment steps=" + numSteps, numSteps, true,
                GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
    }

    @Override
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return progress(client, id, "setStepsAtLeast steps=" + numSteps, numSteps, false,
                GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
    }

    @Override
    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        send(client, "achievements/" + id + " reveal");
        if (id == null) {
            return later(new Answer(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, "unknown achievement"));
        }
        int[] a = achievement(id);
        a[0] = Math.max(a[0], REVEALED);
        return later(new Answer(GamesStatusCodes.STATUS_OK, id + (a[0] == UNLOCKED ? " unlocked" : " revealed")));
    }

    @Override
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return screen(client, "SHOW_ACHIEVEMENTS", null);
    }

    @Override
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        send(client, "leaderboards/" + leaderboardId + "/scores score=" + score);
        if (leaderboardId == null) {
            return later(new Answer(GamesStatusCodes.STATUS_APP_MISCONFIGURED, "unknown leaderboard"));
        }
        // Any non-null leaderboard id is accepted here; the real server knows only the
        // leaderboards set up for the game.
        long[][] best = bests.get(leaderboardId);
        if (best == null) {
            bests.put(leaderboardId, best = new long[SPANS.length][]);
        }
        long now = System.currentTimeMillis();
        boolean[] newBest = new boolean[SPANS.length];
        for (int span = 0; span < SPANS.length; span++) {
            long period = period(span, now);
            // A higher score always wins here; a real leaderboard can rank lower scores as better.
            if (best[span] == null || best[span][1] != period || score > best[span][0]) {
                best[span] = new long[] {score, period};
                newBest[span] = true;
            }
        }
        Answer answer = new Answer(GamesStatusCodes.STATUS_OK, "score " + score + " on " + leaderboardId);
        answer.scoreData = new ScoreSubmissionData(newBest);
        return later(answer);
    }

    @Override
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        send(client, "leaderboards/" + leaderboardId + "/scores/" + SPANS[span]
                + (leaderboardCollection == LeaderboardVariant.COLLECTION_SOCIAL ? " social" : " public"));
        if (leaderboardId == null) {
            return later(new Answer(GamesStatusCodes.STATUS_APP_MISCONFIGURED, "unknown leaderboard"));
        }
        // The local player is in both collections, so the collection does not change the answer.
        long[][] best = bests.get(leaderboardId);
        final long[] mine = best == null ? null : best[span];
        Answer answer = new Answer(GamesStatusCodes.STATUS_OK, "score of " + leaderboardId);
        if (mine != null && mine[1] == period(span, System.currentTimeMillis())) {
            answer.score = new LeaderboardScore() {
                @Override
                public long getRawScore() {
                    return mine[0];
                }
            };
        }
        return later(answer);
    }

    @Override
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return screen(client, "VIEW_LEADERBOARD_SCORES", leaderboardId);
    }

    @Override
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return screen(client, "VIEW_LEADERBOARDS", null);
    }

    @Override
    public String getCurrentPlayerId(GoogleApiClient client) {
        return signedIn(client).id;
    }

    @Override
    public Player getCurrentPlayer(GoogleApiClient client) {
        return signedIn(client);
    }

    /** The local player of the client's app; connecting signed them in. */
    private LocalPlayer signedIn(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context app = client.getContext().getApplicationContext();
        // A new process loses all records here; the real server keeps scores and achievements with
        // the player's account.
        if (app != process) {
            process = app;
            player = new LocalPlayer();
            achievements.clear();
            bests.clear();
        }
        return player;
    }

    /** Writes what the game server would have been sent. */
    private void send(GoogleApiClient client, String request) {
        Log.i(TAG, "player " + signedIn(client).id + " -> " + request);
    }

    /**
     * Adds or sets steps (they never go down) and unlocks at the total, answering unlockedCode then.
     * An achievement already unlocked answers STATUS_ACHIEVEMENT_UNLOCKED.
     */
    private PendingResult<UpdateAchievementResult> progress(GoogleApiClient client, String id, String request,
            int steps, boolean add, int unlockedCode) {
        send(client, "achievements/" + id + " " + request);
        if (id == null) {
            return later(new Answer(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, "unknown achievement"));
        }
        // Any non-null id becomes an achievement here, while the real server answers
        // STATUS_ACHIEVEMENT_UNKNOWN for an id the game does not define.
        int[] a = achievement(id);
        if (a[0] == UNLOCKED) {
            return later(new Answer(GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED, id + " was already unlocked"));
        }
        a[1] = Math.min(TOTAL_STEPS, Math.max(a[1], add ? a[1] + steps : steps));
        if (a[1] < TOTAL_STEPS) {
            return later(new Answer(GamesStatusCodes.STATUS_OK, id + " at " + a[1] + "/" + TOTAL_STEPS));
        }
        a[0] = UNLOCKED;
        return later(new Answer(unlockedCode, id + " unlocked"));
    }

    private int[] achievement(String id) {
        int[] a = achievements.get(id);
        if (a == null) {
            achievements.put(id, a = new int[] {HIDDEN, 0});
        }
        return a;
    }

    /** The day or week (UTC, from Sunday) a time falls in; all-time has one period. */
    private static long period(int span, long time) {
        long day = time / DAY;
        return span == LeaderboardVariant.TIME_SPAN_DAILY ? day
                : span == LeaderboardVariant.TIME_SPAN_WEEKLY ? (day + 4) / 7 : 0;
    }

    private Intent screen(GoogleApiClient client, String action, String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games." + action).setPackage("com.google.android.gms")
                .putExtra("com.google.android.gms.games.PLAYER_ID", signedIn(client).id);
        if (leaderboardId != null) {
            intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
        return intent;
    }

    /** Delivers the answer on the main thread, after the call that asked has returned. */
    private static <R> PendingResult<R> later(final R answer) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(final ResultCallback<R> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        };
    }

    /** One answer of the server, for any of the requests. */
    private static final class Answer implements UpdateAchievementResult, SubmitScoreResult, LoadPlayerScoreResult {
        private final Status status;
        private ScoreSubmissionData scoreData;
        private LeaderboardScore score;

        Answer(int statusCode, String message) {
            status = new Status(statusCode, message);
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public ScoreSubmissionData getScoreData() {
            return scoreData;
        }

        @Override
        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public String toString() {
            return status.toString();
        }
    }

    /** The one local player, made when the app's process first signs in. */
    private static final class LocalPlayer implements Player {
        /**
         * A random id per process here; a real player's id stays the same for the account.
         */
        private final String id = String.format("g%019d", new Random().nextLong() & Long.MAX_VALUE);
        private final long retrieved = System.currentTimeMillis();

        @Override
        public String getDisplayName() {
            return "Player " + id.substring(id.length() - 4);
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public String getTitle() {
            return "Newcomer";
        }

        @Override
        public Uri getIconImageUri() {
            return Uri.parse("content://com.google.android.gms.games/players/" + id + "/icon");
        }

        @Override
        public Uri getHiResImageUri() {
            return Uri.parse("content://com.google.android.gms.games/players/" + id + "/hires");
        }

        /** -1: the player has not played with themselves. */
        @Override
        public long getLastPlayedWithTimestamp() {
            return -1;
        }

        @Override
        public long getRetrievedTimestamp() {
            return retrieved;
        }
    }
}
