// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a player is signed in (see
// PlayGames). It keeps each player's best submitted score on each leaderboard and answers a submission with it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** The best score submitted on each leaderboard, by leaderboard id, then player id. */
    public static final Map<String, Map<String, Long>> scores = new LinkedHashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")) : PlayGames.signInRequired();
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        Map<String, Long> board = scores.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
        Long best = board.get(PlayGames.playerId);
        boolean newBest = best == null || score > best;
        if (newBest) board.put(PlayGames.playerId, score);
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, PlayGames.playerId, board.get(PlayGames.playerId), newBest));
    }
}
