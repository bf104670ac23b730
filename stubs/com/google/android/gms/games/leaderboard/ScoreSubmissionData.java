// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. The answer to a score submission: the player's best score on the
// leaderboard, and whether the submitted one became it.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String leaderboardId;
    private final String playerId;
    private final long bestScore;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, String playerId, long bestScore, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
        this.bestScore = bestScore;
        this.newBest = newBest;
    }

    @Override
    public String toString() {
        return "ScoreSubmissionData{leaderboardId=" + leaderboardId + ", playerId=" + playerId + ", bestScore=" + bestScore
                + ", newBest=" + newBest + "}";
    }
}
