/*
 * Bridges the engine's GameAPI to Google Play Games: sign-in through GameHelper, leaderboard
 * queries, score and achievement submission, dashboard screens and image loading. onCreate must
 * run first, because it sets mContext, checks Play services and creates the result tables. mHelper
 * stays null until connect() builds it on the UI thread, and most calls check for that.
 * Leaderboard reads are polled. retrievesScores returns a query id, and its callback stores the
 * result under that id in mPendingResults, or marks the id in mFailedResults. The caller polls
 * getResultScoresResults and then reads rows with getResultScoresRow.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.dorrovo.v3x.R;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

public class GooglePlayGamesImpl extends GameAPI implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public GameHelper mHelper;
	/**
	 * Request code for dashboard screens; onActivityResult copies their response code into
	 * mDashboardStatus.
	 */
	final int RC_DASHBOARD = 1932;
	/**
	 * 1 while a dashboard is being opened, -1 when it could not be shown or sign-in is needed,
	 * otherwise the last dashboard result code.
	 */
	private int mDashboardStatus;
	/**
	 * Keyed by query id; Hashtable's synchronized methods let callbacks store results while the
	 * game polls.
	 */
	Hashtable<Integer, Leaderboards.LoadScoresResult>	mPendingResults;
	Hashtable<Integer, String>		mFailedResults;
	Context mContext;
	
	/**
	 * Keeps the upgrade dialog to at most one showing per instance.
	 */
	boolean mAskServiceUpgrade;
	
	/**
	 * Static counter shared by all instances; the first query gets id 1, so a return of 0 from
	 * retrievesScores cannot be confused with a real id.
	 */
	static int queryID = 0;
	static final String TAG = "GooglePlayGames";
	
	public GooglePlayGamesImpl() {
	}
	
    boolean	m_Debug = false;
    // Listener
	GameHelper.GameHelperListener mListener = new GameHelper.GameHelperListener() {

        // Called when we are connected to the Google Play services
        @Override
        public void onSignInSucceeded() {
        	// The id goes into the shared static GameAPI.mPlayerID; any error while fetching it is
        	// swallowed so sign-in still completes.
        	if (mHelper.isSignedIn())
		    	try {
		    		GameAPI.mPlayerID = Games.Players.getCurrentPlayerId(GetClient());
		    	}
		    	catch(Throwable e){
		    		 
		    	}	
            Log.v(TAG, "GameHelperListener: sign in completed");
        }

        // Called when we are disconnected from Google Play services
        @Override
        public void onSignInFailed() {
        	Log.v(TAG, "GameHelperListener: sign in failed");
        }
	};
	
    /**
     * Caches the score holder's name and image URIs under its player id, using "" for any missing
     * URI.
     */
    private void cachePlayer(LeaderboardScore s) {
		GameAPI.Player p = new GameAPI.Player();
		p.holderDisplayName = s.getScoreHolderDisplayName();
		if (s.getScoreHolderHiResImageUri() != null)
			p.holderHiResImageUri = s.getScoreHolderHiResImageUri().toString();
		else
			p.holderHiResImageUri = "";
		if (s.getScoreHolderIconImageUri() != null)
			p.holderIconImageUri = s.getScoreHolderIconImageUri().toString();
		else
			p.holderIconImageUri = "";
    	
		addPlayer(s.getScoreHolder().getPlayerId(), p);
    }
	
	ImageManager mImageManager;
	
	/**
	 * Requires mHelper to be non-null, so callers check it first.
	 */
	GoogleApiClient GetClient() {
		return mHelper.getApiClient();
	}

	/**
	 * mContext must be an Activity for the UI-thread and activity-result calls.
	 */
	Activity GetAppActivity() {
		return (Activity)mContext;
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Logs each achievement's id and description as "id, // description" once the asynchronous
	 * load returns.
	 */
	private void dumpAchievementsIds() {
		PendingResult<Achievements.LoadAchievementsResult> p = Games.Achievements.load(GetClient(), false);
		p.setResultCallback(new AchievementsResults());
	}
	
	class AchievementsResults implements ResultCallback<Achievements.LoadAchievementsResult> {
		@Override
	    public void onResult(Achievements.LoadAchievementsResult achievementsResult) {
	        AchievementBuffer aBuffer = achievementsResult.getAchievements();
	        
	        Iterator<Achievement> aIterator = aBuffer.iterator();
	        while ( aIterator.hasNext() ) {
	        	Achievement ach = aIterator.next();
	        	Log.v(TAG, ach.getAchievementId() + ", // " + ach.getDescription());
	        }
	    }
	}
	
	/** Test if Google Play Services is available */
	private int checkAvailability() {
		
		int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		
		// Mapping: missing or outdated gives -2, disabled or invalid gives -1, and any other code,
		// SUCCESS included, gives 9; onCreate only checks whether the value is negative.
		switch(errCode) {
		case ConnectionResult.SERVICE_MISSING :
			return -2;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED :
			// The themed Builder constructor needs API 11, so older devices get no dialog but
			// still return -2.
			if (!mAskServiceUpgrade && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
				mAskServiceUpgrade = true;
				Log.v(TAG, "isGooglePlayServicesAvailable failed");		
				int themeId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK :
					AlertDialog.THEME_HOLO_DARK;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, themeId);
				builder.setMessage(mContext.getString(R.string.gamehelper_outdated_gms_body))
					.setTitle(mContext.getString(R.string.gamehelper_outdated_gms_title));
				builder.setPositiveButton(mContext.getString(R.string.gamehelper_outdated_update), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Dispatch to Google 
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.google.android.gms")) );
					// The dialog is dismissed after the store page is opened.
					dialog.dismiss();
				}
				});
				builder.show();
			}
			return -2;
			
		case ConnectionResult.SERVICE_DISABLED : 
		case ConnectionResult.SERVICE_INVALID :
			Log.v(TAG, "isGooglePlayServicesAvailable failed");		
			return -1;
			
		default :
			return 9;
		}
	}
	
	@Override
	public int onCreate(Context in_Context) {

		Log.v(TAG, "onCreate");
		
		mContext = in_Context;
		
		int avail = checkAvailability();
		
		// Negative codes mean the service is missing, outdated, disabled or invalid.
		if (avail < 0)
			return -1;

		// Runs in a background thread so onCreate does not wait for the lookup.
		queryAdvertisingId();
		
		mImageManager = ImageManager.create(in_Context);
		
		// The tables exist only when services were usable; the result and pause methods rely on
		// them.
		mPendingResults = new Hashtable<Integer, Leaderboards.LoadScoresResult>();
		mFailedResults = new Hashtable<Integer, String>();
		
		return 0;
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart");
		if (mHelper != null)
			mHelper.onStart(GetAppActivity());
	}

	@Override
	public void onStop() {
		Log.v(TAG, "onStop");
		if (mHelper != null)
			mHelper.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		if (mHelper != null) {
			// The helper sees every result first, so its own sign-in request codes are still
			// handled; the dashboard code is then recorded.
			mHelper.onActivityResult(requestCode, responseCode, data);
			
			switch(requestCode) {
				case RC_DASHBOARD :
					mDashboardStatus = responseCode;
					break;
			}
		}
	}

	@Override
	public void onPause() {
		if (mHelper != null) {
			// Dropping both tables on pause makes ids issued earlier read as -1, or pending, from
			// then on.
			mPendingResults.clear();
			mFailedResults.clear();
		}
	}

	@Override
	public void onResume() {
	}

	@Override 
	public int getResultScoresResults(int nQueryIndex) {
		// Returns -1 while the id is in neither table. It returns 0 if the query failed, its
		// status is not OK or it has no scores. Otherwise it returns the row count, so a failed
		// query 3 gives 0 and a pending one gives -1.
		int count = 0;
		if (mFailedResults.containsKey(nQueryIndex) == false) {
			
			if (mPendingResults.containsKey(nQueryIndex)) {
				Leaderboards.LoadScoresResult results = mPendingResults.get(nQueryIndex);
			
				if (results.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					if (results.getScores() != null)
						count = results.getScores().getCount();
				}
			}
			else {
				return -1;
			}				
		}
		
		return count;
	}

	@Override
	public String getResultScoresRow(int nQueryIndex, int row) {
		long rank = 0;
		long score = 0;
		String playerID = "";
		String contextId = "";
		long lStamp = 0;

		// Returned unchanged when the id has no stored result.
		String res = ";;;;;";

		if (mPendingResults.containsKey(nQueryIndex)) {
			
			Leaderboards.LoadScoresResult results = mPendingResults.get(nQueryIndex);
						
			// row must lie in 0..count-1 as reported by getResultScoresResults.
			LeaderboardScore c = results.getScores().get(row);
			// Milliseconds are cut to whole seconds, so 1500 becomes 1.
			lStamp = c.getTimestampMillis() / 1000;
			rank = c.getRank();
			score = c.getRawScore();    
			// A score with no tag reports "0", matching the decimal tag that reportScore sends.
			contextId = (c.getScoreTag() != null) ? c.getScoreTag() : "0";
			playerID = c.getScoreHolder().getPlayerId();
			// For leaderboard
			cachePlayer(c);
		
			// Rank 2, score 1500, tag "7", player "p1" and stamp 42 give "2;1500;7;p1;42".
			res = rank + ";" + score + ";" + contextId + ";" + playerID + ";" + lStamp; 			 
		}		
		
		return res;
	}

	@Override
	public int retrievesScores(final String leaderboardId, final int nCollection, final int nTimeFrame, final int res, final int options) {

		// Returns -1 with no helper, 0 when not signed in, and otherwise the new query id.
		if (mHelper == null)
			return -1;
			
		if (mHelper.isSignedIn()) {
				
			// The id is taken on the calling thread and copied into nCount, so the worker and its
			// callback store under this id even if later calls advance queryID.
			queryID++;
			final int nCount = queryID;
				
			Runnable r = new Runnable() {
				public void run() {
					// Bit value 2 selects scores centred on the player; nCollection non-zero picks
					// the social collection, else public; nTimeFrame is passed through as given.
					boolean nearby = ((options & 2) != 0);
					
		            // The count is clamped to 1..25, so 100 becomes 25 and 0 becomes 1.
		            int maxResults = res;
		
		            try {
		            	// Clamp to 1..25
		            	if (maxResults > 25)
		            		maxResults = 25;
		            	if (maxResults < 1)
		            		maxResults = 1;

			            if (nearby) { 
			                Games.Leaderboards.loadPlayerCenteredScores(GooglePlayGamesImpl.this.GetClient(), leaderboardId, nTimeFrame, nCollection != 0 ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC, maxResults)
			                    .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() { 
			                        @Override
			                        public void onResult(Leaderboards.LoadScoresResult result) {
			                        	mPendingResults.put(nCount, result);
			                        }
			                    });
			            } else {

			                Games.Leaderboards.loadTopScores(GooglePlayGamesImpl.this.GetClient(), leaderboardId, nTimeFrame, nCollection != 0 ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC, maxResults)
			                    .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() { 
			                        @Override 
			                        public void onResult(Leaderboards.LoadScoresResult result) {
			                        	mPendingResults.put(nCount, result);
			                        }
			                    });
			            }
		            }
		            catch(Exception e){
			        	// An exception while issuing the request marks the id as failed, so
			        	// polling returns 0 instead of -1.
			        	mFailedResults.put(nCount, "");
		            }
				}
			};
			
			Thread t = new Thread(r);
			t.start();
			
			return nCount;			
		}
			
		return 0;
	}

	@Override
	public int reportScore(final String leaderboardId, final long nScore, final long contextId) {

			// The submit runs on a worker thread with errors swallowed. The method returns the
			// current queryID, not a new id, or 0 when not signed in. contextId is sent as its
			// decimal text, so 7 becomes tag "7".
			if (mHelper != null && mHelper.isSignedIn()) {
			
				Runnable r = new Runnable() {
					public void run() {
						try {
								Games.Leaderboards.submitScore(GooglePlayGamesImpl.this.GetClient(), leaderboardId, nScore, Long.toString(contextId));
						}
						catch(Exception e) {
						}				
					}
				};
			
				Thread t = new Thread(r);
				t.start();
				return queryID;
			}
				
			return 0;
	}
		
	@Override
	public int challengeScore(final String leaderboardId, final long nScore, final long contextId) {
		if (mHelper != null && mHelper.isSignedIn()) {
			try {
					// Unlike reportScore, this submits on the calling thread and always returns 0.
					Games.Leaderboards.submitScore(GetClient(), leaderboardId, nScore, Long.toString(contextId));
			}
			catch(Exception e){
			}

		}
		return 0;
	}
		
	@Override
	public int reportAchievement(String sID, boolean bBanner) {

		// Stays -1 without a helper, when not signed in, or when the unlock call throws; 0 means
		// the request was issued.
		int res = -1;

		if (mHelper != null) {
			 boolean mbScopeOK = mHelper.isSignedIn();

			 try {
				 if (mbScopeOK) {
					 
					 // bBanner chooses unlock, else unlockImmediate.
					 if (bBanner)
						 Games.Achievements.unlock(GetClient(), sID);
					 else
						 Games.Achievements.unlockImmediate(GetClient(), sID);
					 res = 0;
				 }
			 }
			 catch(Exception e) {
			 } 
		}
			
		return res;
	}	
	
	@Override
	public int onDestroy() {

		
		return 0;
	
	}

	@Override
	public int update() {

		
		return 0;
	
	}
	//
	// Callback
	//


    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


	@Override
	public void onConnected(Bundle connectionHint) {
		 // Set to "" when the helper is not signed in.
		 mPlayerID = mHelper.isSignedIn() ? Games.Players.getCurrentPlayerId(GetClient()) : "";
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public int isSignedIn() {
		return (mHelper != null && mHelper.isSignedIn()) ? 1 : 0;
	}
	
	@Override
	public int connect() {
		// The first call only schedules helper creation on the UI thread and returns 0 at once, so
		// mHelper may still be null right after.
		if (mHelper == null) {
			
			Runnable r = new Runnable() {
				public void run() {
					 mHelper = new GameHelper(GooglePlayGamesImpl.this.GetAppActivity(), 5);
				        // enable debug logs (if applicable)
				     mHelper.enableDebugLog(m_Debug);
				     mHelper.setup(mListener);
				     mHelper.onStart(GooglePlayGamesImpl.this.GetAppActivity());
				}
			};
			
			GetAppActivity().runOnUiThread(r);
		}
		else if (mHelper.isConnecting() == false) {
			// Later calls reconnect only when no attempt is in progress and the player is not
			// signed in.
			if (mHelper.isSignedIn() == false) {
				mHelper.connect();
			}
		}
		
		return 0;
	}
		
	@Override
	public int getDashboardStatus() {
		return mDashboardStatus;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrovo.v3x.game.GameAPI#showDashboard(int)
	 */
	@Override
	public int showDashboard(final int scope) {
		int res = -1;
		
		if (mHelper != null && mHelper.isSignedIn()) {
			// Set before the screen is posted; replaced by the activity result, or by -1 if
			// launching fails.
			mDashboardStatus = 1;
	
			Runnable r = new Runnable() {
				public void run() {
			
					try {
						Intent it;
						
						// Scope 0 shows leaderboards, 1 achievements and 2 the invitation inbox;
						// any other value falls back to leaderboards.
						switch(scope) {
						case 0 :
							 it = Games.Leaderboards.getAllLeaderboardsIntent(GooglePlayGamesImpl.this.GetClient());
							 break;
						case 1 :
							 it = Games.Achievements.getAchievementsIntent(GooglePlayGamesImpl.this.GetClient());
							 break;
						case 2 :
							 it = Games.Invitations.getInvitationInboxIntent(GooglePlayGamesImpl.this.GetClient());
							 break;
						default:
							 it = Games.Leaderboards.getAllLeaderboardsIntent(GooglePlayGamesImpl.this.GetClient());
							 break;
						}
						
						GooglePlayGamesImpl.this.GetAppActivity().startActivityForResult(it, RC_DASHBOARD);
					} catch (Throwable e) {
						// Can't show UI
						mHelper.signOut();
						mHelper.beginUserInitiatedSignIn();
						mDashboardStatus = -1;
					}
				}};
				
				GetAppActivity().runOnUiThread(r);
				
				res = 0;
			}
			else {
				// Without a helper this starts connect(); with one it restarts an interactive
				// sign-in. Either way the status and the return are -1.
				if (mHelper == null) {
					connect();
				}
				else {
					mHelper.signOut();
					mHelper.beginUserInitiatedSignIn();
				}
					
				mDashboardStatus = -1;
			}
			
			return res;
	}

	
	// Query the advertising id info
	private void getIdThread() {
		try {
			// The result is discarded; the call blocks and must not run on the main thread, which
			// is why queryAdvertisingId starts a thread.
			AdvertisingIdClient.getAdvertisingIdInfo(mContext);   
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}
	
	private void queryAdvertisingId() {
		final Runnable r = new Runnable() {
	      @Override
	      public void run() {
			  getIdThread();
	      }
	    };
	  
	    Thread thr = new Thread(r);
	    thr.start();
	}	
	
	
	// Download Cloud Content 
	@Override
	public void downloadContentFile(URLRequest.URLDownload udown, int type, final Uri downUriMetaData) {
		Log.v(TAG, "downloadContentFile " + downUriMetaData);
		// With no image manager, which means onCreate did not succeed, the download is marked 500.
		if (mImageManager == null)
			udown.responseCode = 500;
		else {
			GetAppActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "loadImage " + downUriMetaData);
					// mContext must implement OnImageLoadedListener; the loaded image goes to that
					// listener, and udown is not updated here.
					mImageManager.loadImage((ImageManager.OnImageLoadedListener) mContext, downUriMetaData);
				}
			});
		}
	}
}
