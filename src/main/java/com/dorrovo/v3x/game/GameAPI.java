package com.dorrovo.v3x.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.URLRequest;

import java.util.Hashtable;

/**
 * Base class of the game services: sign-in, scores, achievements and the dashboard. The
 * signed-in player's id and the players seen in score results are kept for the game.
 */
public abstract class GameAPI
{
    /**
     * A score holder's name and images.
     */
    public static class Player
    {
        public String holderDisplayName;
        public String holderHiResImageUri;
        public String holderIconImageUri;
    }

    /**
     * The signed-in player's id, "" when none.
     */
    public static String mPlayerID = "";

    /**
     * The players seen in score results, by player id.
     */
    public static Hashtable<String, Player> mPlayers = new Hashtable<String, Player>();

    public void addPlayer(String playerID, Player player)
    {
        mPlayers.put(playerID, player);
    }

    public abstract int onCreate(Context in_Context);

    public abstract int onDestroy();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onActivityResult(int requestCode, int responseCode, Intent data);

    public abstract int update();

    public abstract int connect();

    public abstract int isSignedIn();

    public abstract int reportScore(String leaderboardId, long score, long contextId);

    public abstract int challengeScore(String leaderboardId, long score, long contextId);

    public abstract int reportAchievement(String achievementId, boolean withBanner);

    /**
     * Starts a score query and returns its id, which getResultScoresResults and
     * getResultScoresRow take.
     */
    public abstract int retrievesScores(String leaderboardId, int collection, int timeFrame, int maxResults, int options);

    public abstract int getResultScoresResults(int queryIndex);

    public abstract String getResultScoresRow(int queryIndex, int row);

    public abstract int showDashboard(int scope);

    public abstract int getDashboardStatus();

    public abstract void downloadContentFile(URLRequest.URLDownload download, int type, Uri uri);
}
