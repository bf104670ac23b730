// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    static String signedInPlayerId = null;
    static String serverAuthCode = null;

    private PlayGames() {
    }

    /** Test hook: signs a player in; requestServerSideAccess then answers authCode. */
    public static void signInForTest(String playerId, String authCode) {
        signedInPlayerId = playerId;
        serverAuthCode = authCode;
    }

    /** Test hook: back to a signed-out player, with no saved games. */
    public static void signOutForTest() {
        signedInPlayerId = null;
        serverAuthCode = null;
        SnapshotsClient.saved.clear();
        EventsClient.counts.clear();
    }

    static boolean isSignedIn() {
        return signedInPlayerId != null;
    }

    /** The failure every call gets while no player is signed in. */
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity) {
        return new EventsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
