// Stand-in for Play Games' ScoreSubmissionData: what one submitted score did in each time span.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
    private final boolean[] newBest;

    /** newBest[span], by the TIME_SPAN_* values: whether the score beat the player's best. */
    public ScoreSubmissionData(boolean[] newBest) {
        this.newBest = newBest.clone();
    }

    public Result getScoreResult(int timeSpan) {
        return new Result(newBest[timeSpan]);
    }

    public static final class Result {
        public final boolean newBest;

        private Result(boolean newBest) {
            this.newBest = newBest;
        }
    }
}
