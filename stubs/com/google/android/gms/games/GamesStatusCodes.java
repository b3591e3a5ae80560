// Stand-in for Play Games' GamesStatusCodes: the status codes of the game server's answers.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;
    /** Answers for ids the game is not configured with (used by the stand-in's server). */
    static final int STATUS_APP_MISCONFIGURED = 8;
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    private GamesStatusCodes() {
    }
}
