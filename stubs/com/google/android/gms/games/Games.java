// Stand-in for Play Games' entry points: the API and scope to sign in with, and the Leaderboards,
// Achievements and Players APIs, all answered by the stand-in's game server (GameServer).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    private static final GameServer SERVER = new GameServer();

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = SERVER;
    public static final Achievements Achievements = SERVER;
    public static final Players Players = SERVER;

    private Games() {
    }
}
