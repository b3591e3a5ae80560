// Stand-in for Play Games' Player: the signed-in player's profile.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getDisplayName();

    String getPlayerId();

    String getTitle();

    Uri getIconImageUri();

    Uri getHiResImageUri();

    long getLastPlayedWithTimestamp();

    long getRetrievedTimestamp();
}
