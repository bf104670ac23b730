// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a player is signed in (see
// PlayGames). loadFriends lists the friends a run gives, once the player has consented to share them; until then
// it fails with the resolution that shows Play's consent request (a test answers that request itself, setting
// consented when the player agrees).
package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayersClient {
    /** The signed-in player's Play Games friends, display name by player id; a run gives them. */
    public static final Map<String, String> friends = new LinkedHashMap<>();
    /** Whether the player has let the game see their friends list. */
    public static boolean consented = false;
    private static final int FRIEND = 4; // the friend status Play gives a player on the friends list

    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        if (!consented) {
            PendingIntent consent = PendingIntent.getActivity(activity, 0,
                    new Intent("com.google.android.gms.games.FRIENDS_CONSENT"), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new FriendsResolutionRequiredException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Friends list consent required", consent)));
        }
        List<Player> list = new ArrayList<>();
        for (Map.Entry<String, String> e : friends.entrySet()) {
            if (list.size() == pageSize) break;
            list.add(new Player() {
                public String getPlayerId() { return e.getKey(); }
                public String getDisplayName() { return e.getValue(); }
                public Uri getIconImageUri() { return null; }
                public Uri getHiResImageUri() { return null; }
                public PlayerRelationshipInfo getRelationshipInfo() { return () -> FRIEND; }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(list)));
    }
}
