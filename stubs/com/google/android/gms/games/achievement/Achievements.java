// Stand-in for Play Games' Achievements API.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Achievements {
    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id);

    /** The intent of the achievements screen. */
    Intent getAchievementsIntent(GoogleApiClient client);

    /**
     * Only the status is given here, while Play Games' result also gives the achievement id.
     */
    interface UpdateAchievementResult {
        Status getStatus();
    }
}
