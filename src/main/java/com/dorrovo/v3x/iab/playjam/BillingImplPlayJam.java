/*
 * Handles in-app purchases on the PlayJam GameStick store by sending requests through
 * PlayJamServices.mService and turning the replies, which PlayJamServices routes back here, into
 * IabListener calls. onCreate requests the store's item list so that each item's price can be
 * passed to the listener. Purchase and RestoreTransactions also only send requests, and their
 * results arrive later through the response methods. Item IDs are treated as decimal sku numbers
 * in both directions. Lifecycle hooks, consumption and activity results are not used.
 */
package com.dorrovo.v3x.iab.playjam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playjam.gamestick.databaseinterfaceservice.AppItems;
import com.dorrovo.v3x.PlayJamServices;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class BillingImplPlayJam extends PurchaseAPI
{
	private static final String TAG = "BillingImplPlayJam";
	
	Context mContext;
	IabListener mListener;
	Hashtable<String,String> lSkuPrices;

	int mCurrentSku;
	
	
	@Override
	public void onCreate(Context in_Context, IabListener in_Listener, List<String> in_skus, String in_PublicKey) 
	{
		// The sku list and public key are ignored; prices come from the item list that the server
		// returns.
		mContext  = in_Context;
		mListener = in_Listener;

	    // Get our InAppAplication Data from the server, as we need the local price
	    PlayJamServices.mService.InAppPurchase_GetItemsForPurchase(0);
	}

	@Override
	public Boolean IsSupported()
	{
		return true;
	}

	@Override
	public Boolean RestoreTransactions() 
	{
		Log.d(TAG, "RestoreTransactions ");
		
		// User hit restore purchases, so Get Purchased Items.
	    PlayJamServices.mService.InAppPurchase_GetPurchasedItems(0);
	    
		return true;
	}

	@Override
	public Boolean Consume(int in_Sku) 
	{
		return false;
	}
	
	@Override
	public Boolean Purchase(int in_Sku) 
	{
		// Kept until the purchase reply arrives, because that reply carries only a success flag; 0
		// means no purchase is pending.
		mCurrentSku = in_Sku;
		
		Log.d(TAG, "Purchase " + in_Sku );
		
		// Purchase an item
		PlayJamServices.mService.InAppPurchase_PurchaseItem(in_Sku + "", 0);
		
		return true;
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
	
	}

	@Override
	public void onDestroy() 
	{
	
	}

	@Override
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle out) 
	{

	}
	
	//------------------------------------------------------------------------
	// In App Purchase Calbacks
	//------------------------------------------------------------------------
	public void InAppPurchase_GetItemsForPurchase_Response(AppItems appItems)
    {
    	// We got the local price
    	Log.d(TAG, "InAppPurchase_GetItemsForPurchase_Response ");
    	
    	Iterator<AppItems.AppItem> iterator = appItems.GetItems().iterator();
        while(iterator.hasNext()) 
        {
              AppItems.AppItem appItem = iterator.next();
              
              try 
              {
            	  // An item whose ID is not a decimal integer throws here and is skipped by the
            	  // empty catch, as is any exception thrown by the listener.
            	  int sku = Integer.parseInt(appItem.ID());
            	  
            	  // Send price info to native
                  mListener.onReceivedPrice(sku, appItem.Cost());
              } 
              catch (Throwable t)
              {
              }
        }    	
    }

    public void InAppPurchase_GetPurchasedItemURL_Response(String in_ZipFileUrl, int in_Result)
    {
    	
    	Log.d(TAG, "InAppPurchase_GetPurchasedItemURL_Response");
    }

    public void InAppPurchase_GetPurchasedItems_Response(AppItems in_AppItems)
    {
    	Log.d(TAG, "InAppPurchase_GetPurchasedItems_Response ");
    	
    	Iterator<AppItems.AppItem> iterator = in_AppItems.GetItems().iterator();
        while(iterator.hasNext()) 
        {
              AppItems.AppItem appItem = iterator.next();
              
              try 
              {
            	  // Each item the server lists as purchased is reported as a successful purchase
            	  // (result 0), so a restore replays all past purchases to the listener.
            	  int sku = Integer.parseInt(appItem.ID());
            	  
            	  // Send purchase to native
                  mListener.onPurchaseResult(sku, 0);
              } 
              catch (Throwable t)
              {
              }
        }    	
    }

    public void InAppPurchase_PurchaseItem_Response(boolean in_Purchased)
    {
    	Log.d(TAG, "InAppPurchase_PurchaseItem_Response");
    	
        // Notify native
    	if ( mCurrentSku != 0 )
    		mListener.onPurchaseResult(mCurrentSku, in_Purchased ? 0 : -1002   );
    	
    	// Reset after reporting, so a later reply with no new Purchase call sends nothing. A
    	// success reports 0 for the stored sku and a failure reports -1002.
    	mCurrentSku = 0;
    }
}
