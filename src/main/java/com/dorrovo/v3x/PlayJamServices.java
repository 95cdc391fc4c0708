/*
 * Receives the asynchronous replies from the PlayJam GameStick database service and forwards each
 * one to the matching subsystem on AppActivity.mSingleton: leaderboard data to the game API,
 * save-state replies to the backup API and store replies to the in-app billing API. Create builds
 * one responder and one DatabaseInterfaceService bound to it, and the PlayJam implementations send
 * their requests through the static mService. Each forwarding method casts the activity's field to
 * its PlayJam type, so those fields must hold PlayJam implementations when replies arrive.
 * Analytics, score-save and achievement replies are not acted on.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.util.Log;

import com.playjam.gamestick.databaseinterfaceservice.Achievements;
import com.playjam.gamestick.databaseinterfaceservice.AppItems;
import com.playjam.gamestick.databaseinterfaceservice.DatabaseInterfaceService;
import com.playjam.gamestick.databaseinterfaceservice.LeaderboardData;
import com.dorrovo.v3x.cloud.playjam.PlayJamBackupData;
import com.dorrovo.v3x.game.playjam.PlayJamGameImpl;
import com.dorrovo.v3x.iab.playjam.BillingImplPlayJam;

import java.io.InputStream;

public class PlayJamServices implements DatabaseInterfaceService.IJavaDatabaseInterfaceResponse
{
	private static final String LOG_TAG = "JavaDatabaseInterfaceResponse";
	
	/**
	 * Shared by the PlayJam implementations for sending requests; it stays null until Create has
	 * run.
	 */
	public static DatabaseInterfaceService mService;
	public static PlayJamServices mSingleton;
	
	public static void Create( Context inContext )
	{
		// The responder is built first because the service constructor takes it as its callback
		// target.
		mSingleton = new PlayJamServices();
		mService = new DatabaseInterfaceService(inContext, mSingleton);
	}
	    
	//------------------------------------------------------
	// --- IJavaDatabaseInterfaceResponse ---
	//------------------------------------------------------
	public void DatabaseRequestFailed(DatabaseInterfaceService.Request in_Request, String in_Response)
	{
		// Only this two-argument failure overload logs anything; the four-argument one below does
		// nothing.
		Log.d(LOG_TAG, "Error : " + in_Response);
	}

	@Override
	public void DatabaseRequestFailed(DatabaseInterfaceService.Request in_Request, String in_ErrorMessage,
			String in_JsonBody, int in_StatusCode)
	{
		
	}
	
    public void Analytics_GameEvent_Response(int in_Result)
    {
    	
    }
	
	public void LeaderBoard_SaveScore_Response(int in_Result)
    {
		
    }
	
    public void LeaderBoard_GetRange_Response(LeaderboardData leaderboardData, int in_SaveScoreResult)
    {
    	// The integer result is dropped here and in the next two leaderboard replies; only the
    	// data reaches the game implementation.
    	PlayJamGameImpl lPlayJamGameImpl = (PlayJamGameImpl)AppActivity.mSingleton.mGameAPI;
    	lPlayJamGameImpl.LeaderBoard_GetRange_Response(leaderboardData);
    }

    public void LeaderBoard_GetNearest_Response(LeaderboardData leaderboardData, int in_SaveScoreResult)
    {
    	PlayJamGameImpl lPlayJamGameImpl = (PlayJamGameImpl) AppActivity.mSingleton.mGameAPI;
    	lPlayJamGameImpl.LeaderBoard_GetNearest_Response(leaderboardData);
    }

    public void LeaderBoard_GetTop50_Response(LeaderboardData leaderboardData, int in_SaveScoreResult)
    {
    	PlayJamGameImpl lPlayJamGameImpl = (PlayJamGameImpl) AppActivity.mSingleton.mGameAPI;
    	lPlayJamGameImpl.LeaderBoard_GetTop50_Response(leaderboardData);
    }
    
    
    public void Game_SaveState_Response(int in_SaveScoreResult)
    {
    	// The save result code is not forwarded; the backup implementation is only told that the
    	// save finished.
    	PlayJamBackupData lPlayJamBackupData = (PlayJamBackupData)AppActivity.mSingleton.mBackupAPI;
		lPlayJamBackupData.Game_SaveState_Response();
    }
    
    public void Game_LoadState_Response(InputStream in_InputStream, int in_SaveScoreResult)
    {
    	// The stream goes straight to the backup implementation, and the result code is dropped.
    	PlayJamBackupData lPlayJamBackupData = (PlayJamBackupData)AppActivity.mSingleton.mBackupAPI;
		lPlayJamBackupData.Game_LoadState_Response(in_InputStream);
    }

    
	
	// Achievement interface
	
    public void Achievement_GetAllAchievements_Response(Achievements in_Archievements, int in_AchievementResult)
    {

    }

    public void Achievement_SetAchievementComplete_Response(int in_Result)
    {

    }
    
    //------------------------------------------------------
    // --- InApp Billing ---
    //------------------------------------------------------
    // In App Billing Callbacks
    public void InAppPurchase_GetItemsForPurchase_Response(AppItems in_AppItems, int responseCode)
    {
    	BillingImplPlayJam lBillingImplPlyayJam = (BillingImplPlayJam)AppActivity.mSingleton.mInAppAPI;
    	lBillingImplPlyayJam.InAppPurchase_GetItemsForPurchase_Response(in_AppItems);
    }

    public void InAppPurchase_GetPurchasedItemURL_Response(String in_ZipFileUrl, int responseCode)
    {
    	BillingImplPlayJam lBillingImplPlyayJam = (BillingImplPlayJam)AppActivity.mSingleton.mInAppAPI;
    	// The reply is skipped when no billing implementation is set; this URL reply keeps its
    	// result code, while the next two drop it.
    	if ( lBillingImplPlyayJam != null )
    		lBillingImplPlyayJam.InAppPurchase_GetPurchasedItemURL_Response(in_ZipFileUrl, responseCode);
    }
    
    public void InAppPurchase_GetPurchasedItems_Response(AppItems in_AppItems, int responseCode)
    {
    	BillingImplPlayJam lBillingImplPlyayJam = (BillingImplPlayJam)AppActivity.mSingleton.mInAppAPI;
    	if ( lBillingImplPlyayJam != null )
    		lBillingImplPlyayJam.InAppPurchase_GetPurchasedItems_Response(in_AppItems );
    }
    
    public void InAppPurchase_PurchaseItem_Response(boolean in_Purchased, int responseCode)
    {
    	BillingImplPlayJam lBillingImplPlyayJam = (BillingImplPlayJam)AppActivity.mSingleton.mInAppAPI;
    	// Only the purchased flag is forwarded; the billing implementation keeps track of which
    	// sku was being bought.
    	if ( lBillingImplPlyayJam != null )
    		lBillingImplPlyayJam.InAppPurchase_PurchaseItem_Response(in_Purchased);
    }
}
