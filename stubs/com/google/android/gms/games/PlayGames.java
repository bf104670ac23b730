// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player until a player is signed in: the one a
// run sets up (playerId, serverAuthCode) through GamesSignInClient.signIn(), or one a test signs in at once through
// PlayGames.signInForTest. The Play Console's side (achievements, friends) is set through the clients' public fields.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    /** The player's Play Games account on the device, which a run sets up (null: none), and the server auth code
     *  that requestServerSideAccess gives for it. */
    public static String playerId = null;
    public static String serverAuthCode = null;
    static boolean signedIn = false;

    private PlayGames() {
    }

    /** Test hook: sets up a player and signs them in at once; requestServerSideAccess then answers authCode. */
    public static void signInForTest(String playerId, String authCode) {
        PlayGames.playerId = playerId;
        serverAuthCode = authCode;
        signedIn = true;
    }

    /** Test hook: back to no player, with no saved games, events, achievement progress, scores or friends. */
    public static void signOutForTest() {
        playerId = null;
        serverAuthCode = null;
        signedIn = false;
        SnapshotsClient.saved.clear();
        EventsClient.counts.clear();
        AchievementsClient.steps.clear();
        LeaderboardsClient.scores.clear();
        PlayersClient.friends.clear();
        PlayersClient.consented = false;
    }

    static boolean isSignedIn() {
        return signedIn && playerId != null;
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
        return new PlayersClient(activity);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
