// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        return PlayGames.isSignedIn() ? Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")) : PlayGames.signInRequired();
    }

    /** The stand-in has no achievements defined: a signed-in player gets an empty buffer. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new AnnotatedData<>(new AchievementBuffer())) : PlayGames.signInRequired();
    }

    public Task<Void> unlockImmediate(String id) {
        return PlayGames.isSignedIn() ? Tasks.forResult(null) : PlayGames.signInRequired();
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return PlayGames.isSignedIn() ? Tasks.forResult(false) : PlayGames.signInRequired();
    }
}
