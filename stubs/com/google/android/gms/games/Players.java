// Stand-in for Play Games' Players API: who is signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    String getCurrentPlayerId(GoogleApiClient client);

    Player getCurrentPlayer(GoogleApiClient client);
}
