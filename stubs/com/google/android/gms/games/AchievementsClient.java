// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a player is signed in (see
// PlayGames). The game's achievements are those a run defines (as the Play Console holds them); unlock and
// increment change the signed-in player's progress, load lists it, and an id not defined fails.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    /** The game's achievements by id, as the Play Console defines them; a run sets them. */
    public static final Map<String, Definition> defined = new LinkedHashMap<>();
    /** The signed-in player's steps by achievement id (a standard achievement has 1 once unlocked). */
    static final Map<String, Integer> steps = new LinkedHashMap<>();

    public static final class Definition {
        final String name;
        final int totalSteps;

        /** totalSteps 0: a standard achievement, unlocked at once; more: an incremental one. */
        public Definition(String name, int totalSteps) {
            this.name = name;
            this.totalSteps = totalSteps;
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.isSignedIn() ? Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")) : PlayGames.signInRequired();
    }

    /** The defined achievements with the player's progress as it is now (state 0 unlocked, 1 revealed). */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        List<Achievement> list = new ArrayList<>();
        for (Map.Entry<String, Definition> e : defined.entrySet()) {
            String id = e.getKey();
            Definition d = e.getValue();
            int done = steps.getOrDefault(id, 0);
            list.add(new Achievement() {
                public String getAchievementId() { return id; }
                public String getName() { return d.name; }
                public int getType() { return d.totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD; }
                public int getState() { return done >= Math.max(d.totalSteps, 1) ? 0 : 1; }
                public int getCurrentSteps() { return done; }
                public int getTotalSteps() { return d.totalSteps; }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public Task<Void> unlockImmediate(String id) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        if (!defined.containsKey(id)) return failed("Unknown achievement " + id);
        steps.put(id, Math.max(defined.get(id).totalSteps, 1));
        return Tasks.forResult(null);
    }

    /** Adds steps (up to the total); answers whether the achievement is now unlocked. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        Definition d = defined.get(id);
        if (d == null || d.totalSteps == 0) return failed(d == null ? "Unknown achievement " + id : "Not incremental: " + id);
        int done = Math.min(steps.getOrDefault(id, 0) + numSteps, d.totalSteps);
        steps.put(id, done);
        return Tasks.forResult(done == d.totalSteps);
    }

    private static <T> Task<T> failed(String message) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, message)));
    }
}
