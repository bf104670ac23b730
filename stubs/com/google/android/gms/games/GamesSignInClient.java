// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.isSignedIn()));
    }

    /** No sign-in UI here: signs in the player the run has set up, if any. */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = PlayGames.playerId != null;
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.isSignedIn() ? Tasks.forResult(PlayGames.serverAuthCode) : PlayGames.signInRequired();
    }
}
