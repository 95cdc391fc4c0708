/*
 * Implements the game services API on the Amazon GameCircle client. connect, called from onResume,
 * starts client initialization; mConnecting blocks a second start until a callback clears it.
 * isSignedIn reports whether the client is initialized, and the first time it finds it so it
 * fetches the local player, which sets mPlayerID and mConnected. Leaderboard queries are
 * asynchronous: retrievesScores returns an id, the callback files the response under that id in
 * mPendingResults or mFailedResults, and the caller polls getResultScoresResults and then reads
 * rows with getResultScoresRow. onCreate must run before any of this because it creates both
 * tables, and onPause empties them.
 */
package com.dorrovo.v3x.game.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.dorrovo.v3x.game.GameAPI;

import java.util.EnumSet;
import java.util.Hashtable;

public class GameCircleImpl extends GameAPI
{
	static final String TAG = "GameCircle";
	
	Context mContext;
	/**
	 * Set true only after the local player has been fetched, and false again in onDestroy.
	 */
	boolean mConnected = false;	
	/**
	 * Set when the local-player request is sent and never reset here, so the player is requested
	 * at most once per instance.
	 */
	boolean mQueryPlayer;
	/**
	 * True from initialize until either service callback runs.
	 */
	boolean mConnecting;
	/**
	 * Holds the reason from the last onServiceNotReady.
	 */
	AmazonGamesStatus mStatus;
	/**
	 * Successful query responses, keyed by the id from retrievesScores.
	 */
	Hashtable<Integer, GetScoresResponse> mPendingResults;
	/**
	 * Ids of queries that failed; the value is unused and always empty.
	 */
	Hashtable<Integer, String> mFailedResults;

	/**
	 * Incremented before use, so the first query id is 1.
	 */
	int queryID;

	/**
	 * Features requested when the client is initialized.
	 */
	EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards, AmazonGamesFeature.Whispersync);

	/**
	 * Converts an Amazon player into a Player entry for addPlayer. A missing alias becomes
	 * "Player", the avatar URL serves as both images or "" if absent, and players without an id
	 * are not cached.
	 */
	private void cachePlayer(com.amazon.ags.api.player.Player value)
	{
		Player entry = new Player();
		entry.holderDisplayName = value.getAlias() != null ? value.getAlias() : "Player";
		entry.holderHiResImageUri = value.getAvatarUrl() != null ? value.getAvatarUrl() : "";
		entry.holderIconImageUri = value.getAvatarUrl() != null ? value.getAvatarUrl() : "";
		if (value.getPlayerId() != null)
		{
			addPlayer(value.getPlayerId(), entry);
		}
	}
	
	/**
	 * Both callbacks clear mConnecting so connect can try again. Readiness itself is read from
	 * AmazonGamesClient.isInitialized, not from these callbacks.
	 */
	AmazonGamesCallback agsGameCallback = new AmazonGamesCallback()
	{
	    @Override
	    public void onServiceReady(AmazonGamesClient inNewClient)
	    {
			mConnecting = false;
	        Log.v(TAG, "onServiceReady");
	    }
	    @Override
	    public void onServiceNotReady(AmazonGamesStatus reason)
	    {
	        Log.v(TAG, "onServiceNotReady");
	        mStatus = reason;
			mConnecting = false;
	    }
	};
	private boolean isNetworkAvailable()
	{
		// true only when an active network exists and is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	/*---------------------------------------------------------------------------------*/
	// Override methods from GameAPI

	@Override
	public int onDestroy()
	{
		// mConnected becomes true only after isSignedIn has fetched the local player. An
		// initialized client is shut down without it too.
		if (mConnected || AmazonGamesClient.isInitialized())
		{
			AmazonGamesClient.shutdown();
			mConnected = false;
		}
		return 0;
	}
	@Override
	public int onCreate(Context in_Context)
	{
		// Shuts down any client left from an earlier instance before storing the context, which
		// connect later casts to Activity.
		AmazonGamesClient.shutdown();
		mContext = in_Context;

		mPendingResults = new Hashtable<Integer, GetScoresResponse>();
		mFailedResults = new Hashtable<Integer, String>();

		return 0;
	}
	@Override
	public void onStart()
	{
	}
	@Override
	public void onStop()
	{
	}
	@Override
	public void onResume()
	{
		connect();
	}
	@Override
	public void onPause()
	{
		if (mConnected)
		{
		}
		// Clearing drops results of open queries; polling those ids then returns -1.
		mFailedResults.clear();
		mPendingResults.clear();
	}
	@Override
	public void onActivityResult(int request, int response, Intent data)
	{
	}
	@Override
	public int update()
	{
		return 0;
	}
	@Override
	public int reportScore(String leaderboardId, long score, long context)
	{
        // Returns -1 before initialization; otherwise 0 right after submitting, and the result is
        // only logged.
        if (!AmazonGamesClient.isInitialized())
        {
            Log.v(TAG, "Not initialized.  Can't report to " + leaderboardId);
            return -1;
        }
        LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
        AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboardId, score, context);
        handle.setCallback(new AGResponseCallback<SubmitScoreResponse>()
        {
            @Override
            public void onComplete(SubmitScoreResponse result)
            {
                if(result.isError())
                {
                    Log.v(TAG, "Failed to report: " + result.getError().toString());
                }
                else
                {
                    Log.v(TAG, "Succesfully reported " + leaderboardId + " " + score);
                }
            }
        });
        return 0;
	}
	@Override
	public int reportAchievement(String achievementId, boolean withBanner)
	{
        // Progress of 100 reports the achievement as complete. Returns -1 before initialization or
        // when no achievements client exists.
        if(!AmazonGamesClient.isInitialized())
        {
            Log.v(TAG, "Not initialized. Can't report " + achievementId);
            return -1;
        }
        AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
        if(acClient == null)
        {
            return -1;
        }
        AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementId, 100.0f);
        handle.setCallback(new AGResponseCallback<UpdateProgressResponse>()
        {
            @Override
            public void onComplete(UpdateProgressResponse result)
            {
                if(result.isError())
                {
                    Log.v(TAG, "Can't report " + achievementId);
                }
                else
                {
                    Log.v(TAG, achievementId + "was reported.");
                }
            }
        });
		return 0;
	}
	@Override
    public int challengeScore(String in_leaderboardID, long in_score, long in_context)
    {
    	return 0;
    }
    @Override
    public int retrievesScores(String in_leaderboardID, int in_socialCollection, int in_timeSpan, int in_maxResult, int in_forceReload)
    {
    	queryID++;
    	// Results are stored under the id handed back to the caller
    	final int currentQueryID = queryID;
		Log.v(TAG, "RetrievesScores " + in_leaderboardID + ", " + in_socialCollection);
    	if (!AmazonGamesClient.isInitialized())
    	{
			Log.v(TAG, "Not connected");
			// A failure is recorded at once, so polling this id returns 0 rather than -1.
			mFailedResults.put(currentQueryID, "");
    	}
    	else
    	{
			LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
			// in_timeSpan 0 picks the day filter, 1 the week filter, and any other value all time,
			// so 2 gives GLOBAL_ALL_TIME.
			LeaderboardFilter lbFilter = in_timeSpan == 0 ? LeaderboardFilter.GLOBAL_DAY : (in_timeSpan == 1 ? LeaderboardFilter.GLOBAL_WEEK : LeaderboardFilter.GLOBAL_ALL_TIME);
			// The last two arguments are 1 and in_maxResult + 1, so in_maxResult 10 sends 1 and
			// 11.
			AGResponseHandle<GetScoresResponse> handle = lbClient.getScores(in_leaderboardID, lbFilter, 1, in_maxResult + 1);

			handle.setCallback(new AGResponseCallback<GetScoresResponse>()
			{
		        @Override
		        public void onComplete(GetScoresResponse result)
		        {
		            if(result.isError())
		            {
		    			Log.v(TAG, "Failed to query: " + result.getError().toString());
		    			mFailedResults.put(currentQueryID, "");
		            }
		            else
		            {
		    			Log.v(TAG, "Found " + result.getNumScores() + " scores");
		    			// Cache all the players from the results
		    			for (Score s: result.getScores())
		    			{
		    				// Caching each player lets later lookups by player id find the alias
		    				// and avatar.
		    				cachePlayer(s.getPlayer());
		    			}
		    			mPendingResults.put(currentQueryID, result);
		            }
		        }
			});
    	}
		// The id is returned even when the query failed, and the caller polls with it.
		return currentQueryID;
    }
    /**
     * Returns -1 while the id is still pending or unknown, including ids cleared by onPause, 0 for
     * a failed query, and the score count once a response is stored.
     */
    @Override
    public int getResultScoresResults(int in_index)
    {
    	if (mFailedResults.containsKey(in_index))
    	{
    		return 0;
    	}
    	else if (mPendingResults.containsKey(in_index))
    	{
        	GetScoresResponse res = mPendingResults.get(in_index);
        	if (res != null)
        	{
        		return res.getNumScores();
        	}
        	else
        	{
        		return 0;
        	}
    	}
    	else
    	{
    		return -1;
    	}
    }
    @Override
    public String getResultScoresRow(int in_index, int row)
    {
    	// Failed and unknown ids yield the empty string.
    	String value = "";
    	if (mFailedResults.containsKey(in_index))
    	{
    	}
    	else if (mPendingResults.containsKey(in_index))
    	{
        	GetScoresResponse res = mPendingResults.get(in_index);
        	Score v = res.getScores().get(row);		
        	String playerID = v.getPlayer().getPlayerId();
        	if (playerID == null)
        	{
        		// When the score carries no player id, the id is looked up from the alias instead.
        		playerID = reverseLookupFromAlias(v.getPlayer().getAlias());
        	}
        	// Row format is rank;score;0;playerId;0, so rank 3 with score 1500 for player "abc"
        	// gives "3;1500;0;abc;0".
        	value = "" + v.getRank() + ";" + v.getScoreValue() + ";0;" + playerID + ";0";
    		Log.v(TAG, "Row[" + row + "] = " + value);
    	}
    	return value;
    }
    @Override
    public int getDashboardStatus()
    {	
    	return 0;
    }
    @Override
    public int showDashboard(final int scope)
    {
        // Before initialization this opens the sign-in page instead, once a client exists, and
        // returns -1.
        if (!AmazonGamesClient.isInitialized())
        {
            if (AmazonGamesClient.getInstance() != null)
                AmazonGamesClient.getInstance().showSignInPage(this, null);
            return -1;
        }
        else
        {
			Log.v(TAG, "showDashboard: show scope " + scope);

			Activity activity = (Activity)mContext;            
			// Overlays are opened on the UI thread. Scope 1 shows achievements, and every other
			// value shows the leaderboards overlay.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					switch (scope)
					{
						case 0:	// show leaderboards scope
							{
								LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
								lbClient.showLeaderboardsOverlay();
							}
							break;
						case 1:	// show achievements scope
							{
								AchievementsClient lbClient = AmazonGamesClient.getInstance().getAchievementsClient();
								lbClient.showAchievementsOverlay();
							}
							break;
						case 2:	// show challenges scope
							{
								LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
								lbClient.showLeaderboardsOverlay();
							}
							break;
						default:
							{
								LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
								lbClient.showLeaderboardsOverlay();
							}
							break;
					}
				}
			});			
        }
    	return 0;
    }
	@Override
	public int isSignedIn()
	{
		// The first call after initialization sends the local-player request; later calls only
		// report initialization.
		if (AmazonGamesClient.isInitialized() && !mQueryPlayer)
		{
            mQueryPlayer = true;
            final AmazonGamesClient agsClient = AmazonGamesClient.getInstance();
            AGResponseHandle<RequestPlayerResponse> handle = agsClient.getPlayerClient().getLocalPlayer();
            handle.setCallback( new AGResponseCallback<RequestPlayerResponse>() {

                @Override
                public void onComplete(RequestPlayerResponse requestPlayerResponse) {
                    // A response without a player leaves mConnected false and mPlayerID unchanged.
                    if(requestPlayerResponse.getPlayer()!=null) {
                        mPlayerID = requestPlayerResponse.getPlayer().getPlayerId();
                        cachePlayer(requestPlayerResponse.getPlayer());
                        mConnected = true;
                        Log.v(TAG, "PlayedID: " + mPlayerID);
                    }
                }
            });
		}		
		// Returns 1 as soon as the client is initialized, even before the player request
		// completes.
		return AmazonGamesClient.isInitialized() ? 1 : 0;
	}
	@Override
	public int connect()
	{
		// Returns 0 when initialization was started or the client is already initialized, and -1
		// while an earlier initialize still awaits its callback.
		if (!mConnecting)
		{
            if(!AmazonGamesClient.isInitialized())
            {
                Log.v(TAG, "AmazonGamesClient.initialize");
                
                mConnecting = true;
                
        		Activity activity = (Activity)mContext;
            	AmazonGamesClient.initialize(activity, agsGameCallback, agsGameFeatures);
            }
            else
            {
                Log.v(TAG, "AmazonGamesClient already initialized");
            }

			return 0;
		}
		else
		{
			Log.v(TAG, "AmazonGamesClient is currently connecting");
		}
		
		return -1;
	}
}
