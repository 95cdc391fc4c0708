package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * Stand-in for a ranked Google Play games score. The stand-in keeps no player names or images:
 * the name is the player id and there are no image Uris.
 */
public class LeaderboardScore
{
    private final long rank;
    private final long rawScore;
    private final String scoreTag;
    private final long timestampMillis;
    private final Player scoreHolder;

    LeaderboardScore(long rank, long rawScore, String scoreTag, long timestampMillis, Player scoreHolder)
    {
        this.rank = rank;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.timestampMillis = timestampMillis;
        this.scoreHolder = scoreHolder;
    }

    public long getRank()
    {
        return rank;
    }

    public long getRawScore()
    {
        return rawScore;
    }

    public String getScoreTag()
    {
        return scoreTag;
    }

    public long getTimestampMillis()
    {
        return timestampMillis;
    }

    public Player getScoreHolder()
    {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName()
    {
        return scoreHolder.getPlayerId();
    }

    public Uri getScoreHolderHiResImageUri()
    {
        return null;
    }

    public Uri getScoreHolderIconImageUri()
    {
        return null;
    }
}
