// Stand-in for Play Games' Leaderboards API.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Leaderboards {
    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection);

    /** The intent of one leaderboard's screen. */
    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    /** The intent of the screen listing all leaderboards. */
    Intent getAllLeaderboardsIntent(GoogleApiClient client);

    interface SubmitScoreResult {
        Status getStatus();

        ScoreSubmissionData getScoreData();
    }

    interface LoadPlayerScoreResult {
        Status getStatus();

        /** Null when the player has no score for that span. */
        LeaderboardScore getScore();
    }
}
