package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play games' leaderboards, kept in memory. Each player ranks with the best
 * score submitted within the time span; the social collection holds only the signed-in player,
 * since the stand-in knows no friends.
 */
public class Leaderboards
{
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public static class LoadScoresResult
    {
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(LeaderboardScoreBuffer scores)
        {
            this.scores = scores;
        }

        /**
         * Always STATUS_OK here, while Play Games can answer with error statuses.
         */
        public Status getStatus()
        {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public LeaderboardScoreBuffer getScores()
        {
            return scores;
        }
    }

    private static class Submission
    {
        final String leaderboardId;
        final String playerId;
        final long score;
        final String tag;
        final long timestamp;

        Submission(String leaderboardId, String playerId, long score, String tag, long timestamp)
        {
            this.leaderboardId = leaderboardId;
            this.playerId = playerId;
            this.score = score;
            this.tag = tag;
            this.timestamp = timestamp;
        }
    }

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final List<Submission> submissions = new ArrayList<Submission>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag)
    {
        // The player is stored by account name, not by a Play Games player id.
        submissions.add(new Submission(leaderboardId, client.getAccountName(), score, scoreTag, System.currentTimeMillis()));
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
    {
        List<Submission> ranked = ranked(client, leaderboardId, span, leaderboardCollection);
        return result(ranked, 0, maxResults);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
    {
        List<Submission> ranked = ranked(client, leaderboardId, span, leaderboardCollection);
        int first = 0;
        for (int i = 0; i < ranked.size(); i++)
        {
            if (ranked.get(i).playerId.equals(client.getAccountName()))
                first = Math.max(0, Math.min(i - maxResults / 2, ranked.size() - maxResults));
        }
        return result(ranked, first, maxResults);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    private synchronized List<Submission> ranked(GoogleApiClient client, String leaderboardId, int span, int collection)
    {
        // Daily and weekly are rolling windows back from now, not Play Games' fixed reset times.
        long since = span == LeaderboardVariant.TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY_MILLIS
            : span == LeaderboardVariant.TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY_MILLIS : Long.MIN_VALUE;
        Map<String, Submission> best = new HashMap<String, Submission>();
        for (Submission s : submissions)
        {
            boolean inCollection = collection == LeaderboardVariant.COLLECTION_PUBLIC || s.playerId.equals(client.getAccountName());
            Submission previous = best.get(s.playerId);
            if (s.leaderboardId.equals(leaderboardId) && s.timestamp >= since && inCollection
                && (previous == null || s.score > previous.score))
                best.put(s.playerId, s);
        }
        List<Submission> ranked = new ArrayList<Submission>(best.values());
        Collections.sort(ranked, new Comparator<Submission>()
        {
            @Override
            public int compare(Submission a, Submission b)
            {
                return Long.compare(b.score, a.score);
            }
        });
        return ranked;
    }

    private static PendingResult<LoadScoresResult> result(List<Submission> ranked, int first, int maxResults)
    {
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        for (int i = first; i < ranked.size() && scores.size() < maxResults; i++)
        {
            Submission s = ranked.get(i);
            scores.add(new LeaderboardScore(i + 1, s.score, s.tag, s.timestamp, new Player(s.playerId)));
        }
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(scores)));
    }
}
