// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")) : PlayGames.signInRequired();
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new ScoreSubmissionData()) : PlayGames.signInRequired();
    }
}
